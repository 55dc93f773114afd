/*
 * Plain holder for one forum row: name text and remove button.
 */
package com.galravia.android.holder;

import android.widget.ImageButton;
import android.widget.TextView;

public class ForumHolder {
	public TextView mForumName;
	public ImageButton mRemove;
}
