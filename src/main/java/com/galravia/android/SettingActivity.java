/*
 * Hosts the preference screen defined in the setting XML, opens other screens when certain
 * preference keys are clicked, and reports pause and resume to a stats tracker. When the activity
 * stops, it reads six values from the default shared preferences and copies them into a separate
 * private preferences file named "setting_infostest". Keys that were never set are written with
 * fallback values such as "10", "12", "default" or false.
 */
package com.galravia.android;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;

public class SettingActivity extends PreferenceActivity {
	/**
	 * These are scratch copies filled and written within onStop; no other method reads them.
	 */
	private String pageSize;
	private String reversionPage;
	private boolean showPic;
	private boolean showHead;
	private String fontSize;
	private String theme;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.setting);
		
	}

	@Override
	public void onPause() {
		
		super.onPause();
		com.analytics.agent.StatsTracker.onPause(this);
	}

	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			android.preference.Preference preference) {
		// Only the "feedback" key reports the click as handled. The other known keys start their
		// screen but still return false, so the framework's default handling also runs. A
		// preference with a null key returns false and launches nothing.
		boolean returnValue = false;
		if (preference.getKey() != null) {
			
			if (preference.getKey().equals("feedback")) {
				Intent intent = new Intent(this, FeedBackActivity.class);
				startActivity(intent);
				returnValue = true;
			} else {
				
				// These are separate ifs rather than else-if, but the keys differ, so at most one
				// of them matches.
				if ((preference.getKey().equals("serviceterm"))) {
					Intent intent = new Intent(this, ServiceTermsActivity.class);
					startActivity(intent);
				} 
				if ((preference.getKey().equals("help"))) {
					Intent intent = new Intent(this, HelpActivity.class);
					startActivity(intent);
				} 
				
				if ((preference.getKey().equals("about"))) {
					Intent intent = new Intent(this, AboutActivity.class);
					startActivity(intent);
				}
			}
		}
		return returnValue;
	}

	@Override
	public void onResume() {
		super.onResume();
		com.analytics.agent.StatsTracker.onResume(this);
	}
	
	protected void onStop(){
		
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SettingActivity.this);
		pageSize = pref.getString("pagesize", "10");
		reversionPage = pref.getString("reversionpage", "10");
		showPic = pref.getBoolean("ispic", false);
		showHead = pref.getBoolean("ishead", false);
		fontSize = pref.getString("fontsize", "12");
		theme = pref.getString("theme", "default");
		
		
		// The destination file uses the same key names as the default preferences, so readers of
		// either file see the same keys.
		SharedPreferences settings = SettingActivity.this.getSharedPreferences("setting_infostest", MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putString("pagesize", pageSize);
		editor.putString("reversionpage", reversionPage);
		editor.putBoolean("ispic",showPic);
		editor.putBoolean("ishead",showHead);
		editor.putString("fontsize", fontSize);
		editor.putString("theme", theme);
		// commit() writes synchronously before super.onStop() runs; its boolean result is ignored.
		editor.commit();
	
		super.onStop();
	}
}
