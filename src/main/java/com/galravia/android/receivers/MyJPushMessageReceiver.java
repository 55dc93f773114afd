/*
 * Receives the results of JPush tag, tag-check, alias and mobile-number operations. Each result
 * goes to the shared TagAliasOperatorHelper singleton before the JPushMessageReceiver base class
 * also gets it. Every callback first asks PatchProxy whether a patch takes the call over. If it
 * does, the body is skipped entirely, including both the helper call and the super call.
 */
package com.galravia.android.receivers;

import android.content.Context;

import cn.jpush.android.api.JPushMessage;
import cn.jpush.android.service.JPushMessageReceiver;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 极光推送结果接收器
 *
 */
public class MyJPushMessageReceiver extends JPushMessageReceiver {
	/**
	 * Static hook read by every PatchProxy.proxy check in this receiver.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	
	@Override
	public void onTagOperatorResult(Context context, JPushMessage jPushMessage) {
		if (PatchProxy.proxy(new Object[]{context, jPushMessage}, this, changeQuickRedirect, false, 188, new Class[]{Context.class, JPushMessage.class}, Void.TYPE).isSupported) {
			return;
		}
		// The helper sees the result before the base class does; the other three callbacks keep
		// this same order.
		TagAliasOperatorHelper.getInstance().onTagOperatorResult(context, jPushMessage);
        super.onTagOperatorResult(context, jPushMessage);
	}
	
	@Override
	public void onCheckTagOperatorResult(Context context, JPushMessage jPushMessage) {
		if (PatchProxy.proxy(new Object[]{context, jPushMessage}, this, changeQuickRedirect, false, 189, new Class[]{Context.class, JPushMessage.class}, Void.TYPE).isSupported) {
			return;
		}
		TagAliasOperatorHelper.getInstance().onCheckTagOperatorResult(context, jPushMessage);
        super.onCheckTagOperatorResult(context, jPushMessage);
	}
	
	@Override
	public void onAliasOperatorResult(Context context, JPushMessage jPushMessage) {
		if (PatchProxy.proxy(new Object[]{context, jPushMessage}, this, changeQuickRedirect, false, 190, new Class[]{Context.class, JPushMessage.class}, Void.TYPE).isSupported) {
			return;
		}
		TagAliasOperatorHelper.getInstance().onAliasOperatorResult(context, jPushMessage);
        super.onAliasOperatorResult(context, jPushMessage);
	}

	@Override
	public void onMobileNumberOperatorResult(Context context, JPushMessage jPushMessage) {
		if (PatchProxy.proxy(new Object[]{context, jPushMessage}, this, changeQuickRedirect, false, 191, new Class[]{Context.class, JPushMessage.class}, Void.TYPE).isSupported) {
			return;
		}
		TagAliasOperatorHelper.getInstance().onMobileNumberOperatorResult(context, jPushMessage);
        super.onMobileNumberOperatorResult(context, jPushMessage);
	}

}
