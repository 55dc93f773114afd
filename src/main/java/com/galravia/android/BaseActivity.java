/*
 * Reports every pause and resume of any subclass to StatsTracker, each time after the framework's
 * own lifecycle call has run.
 */
package com.galravia.android;

import android.app.Activity;

import com.analytics.agent.StatsTracker;

/**
 * 
 * @brief 基础Activity,主要为其他的Activity实现统一的Stats Tracker代码
 */

public class BaseActivity extends Activity {
	@Override
	protected void onPause() {
		super.onPause();
		StatsTracker.onPause(this);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		StatsTracker.onResume(this);
	}
}
