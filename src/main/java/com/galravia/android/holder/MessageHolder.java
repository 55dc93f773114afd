/*
 * Plain holder of a message row's five TextViews and one avatar ImageView, without behaviour.
 */
package com.galravia.android.holder;

import android.widget.ImageView;
import android.widget.TextView;

public class MessageHolder {
	public TextView mSendTime;
	public TextView mBody;
	public TextView mSimpleBody;
	public TextView mAvatarName;
	public ImageView mAvatar;
	public TextView mUnReadNum;
}
