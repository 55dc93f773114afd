/*
 * Plain holder for one menu row: an icon and a title.
 */
package com.galravia.android.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class MenuHolder {
	public ImageView mIcon;
	public TextView mTitle;
}
