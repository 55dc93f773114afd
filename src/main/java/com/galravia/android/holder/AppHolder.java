/*
 * Plain holder of public view references for one app row: two texts, icon, divider and install
 * button.
 */
package com.galravia.android.holder;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

public class AppHolder {
	public TextView mAppName;
	public TextView mAppAbout;
	public ImageView mAppIcon;
	public View mDivider;
	public ImageButton mAppInstall;
}
