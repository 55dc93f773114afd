/*
 * Handles callbacks from the push SDK's MessageReceiver; only a tapped notification and custom
 * notification building do work, and the other callbacks are empty. onNotificationOpened reads the
 * "u" value from the JSON extras and hands it to StartActivity. customNotificationUI turns the
 * extras into an SDK message and builds a Notification with the SDK's CustomNotificationBuilder or
 * with buildNotification. It then applies sound, vibration and flags under one of two rule sets.
 * Each non-empty method first asks PatchProxy.proxy whether a patch handles the call, and if so
 * returns the patch's result instead of running its body.
 */
package com.galravia.android.receivers;

import android.app.Activity;
import android.app.Notification;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;

import com.alibaba.sdk.android.push.MessageReceiver;
import com.alibaba.sdk.android.push.common.a.c;
import com.alibaba.sdk.android.push.notification.CPushMessage;
import com.alibaba.sdk.android.push.notification.CustomNotificationBuilder;
import com.alibaba.sdk.android.push.notification.a;
import com.alibaba.sdk.android.push.notification.b;
import com.alibaba.sdk.android.push.notification.d;
import com.galravia.android.CustomApplication;
import com.galravia.android.utils.StartActivity;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class CloudMessageReceiver extends MessageReceiver {
	/**
	 * Handed to each PatchProxy.proxy call in this class; when the returned result is marked
	 * supported, the method returns at once, using result.result where it has a return value.
	 */
	public static ChangeQuickRedirect changeQuickRedirect;
	
	/**
	 * Left empty, so custom in-app push messages are received and dropped.
	 */
	@Override
    public void onMessage(Context context, CPushMessage cPushMessage) {
    }

    /**
     * 参考{@link MessageReceiver#onNotification(Context, String, String, Map)}
     */
    @Override
    public void onNotification(Context context, String title, String summary, Map<String, String> extraMap) {
    }

    /**
     * 参考{@link MessageReceiver#onNotificationOpened(Context, String, String, String)}<br>
     * {@link MessageReceiver#onNotificationClickedWithNoAction(Context, String, String, String)}<br>
     */
    @Override
    public void onNotificationOpened(Context context, String title, String summary, String extraMap) {
    	if(PatchProxy.proxy(new Object[]{context, title, summary, extraMap}, this, changeQuickRedirect, false, 260, new Class[]{Context.class, String.class, String.class, String.class}, Void.TYPE).isSupported) {
    		return;
    	}
    	// Null or empty extras end the method without opening anything.
    	if(!TextUtils.isEmpty(extraMap)) {
    		try {
    			// A malformed JSON string, or any failure in the steps below, is caught and
    			// silently ignored.
    			JSONObject json = new JSONObject(extraMap);
    			// optString yields "" rather than null when "u" is missing, and that value is
    			// still passed on.
    			String jsonMsg = json.optString("u");
    			Activity topActivity = null;
    			CustomApplication mApp = CustomApplication.getInstance();
    			List<Activity> activitys = mApp.getActivities();
    			// Element 0 of the application's activity list is taken as the activity to launch
    			// from.
    			if (activitys.size() > 0) {
    				topActivity = activitys.get(0);
    			}
    			// With no tracked activity, topActivity is still null, so the receiver's context
    			// starts the main activity instead.
    			if(activitys.size() > 0) {
    				StartActivity.startSomeOneActivity(topActivity, jsonMsg, true, true);
    			} else {
    				new StartActivity().startMainActivity(context, jsonMsg);
    			}
    		} catch(Exception e) {}
    	}
    }
    
    /**
     * 参考{@link MessageReceiver#onNotificationReceivedInApp(Context, String, String, Map, int, String, String)}<br>
     * @param context
     * @param title
     * @param summary
     * @param extraMap
     * @param openType
     * @param openActivity
     * @param openUrl
     */
    @Override
    public void onNotificationReceivedInApp(Context context, String title, String summary, Map<String, String> extraMap, int openType, String openActivity, String openUrl) {
    }

    /**
     * This and onNotificationClickedWithNoAction are empty, so removals and clicks with no action
     * do nothing here.
     */
    @Override
    public void onNotificationRemoved(Context context, String messageId) {
    }

    @Override
    public void onNotificationClickedWithNoAction(Context context, String title, String summary, String extraMap) {
    }

    /**
     * {@inheritDoc}
     * 这里采用默认的方式定义通知栏布局
     */
    @Override
    public Notification customNotificationUI(Context context, Map<String, String> extraMap) {
    	PatchProxyResult result = PatchProxy.proxy(new Object[]{context, extraMap}, this, changeQuickRedirect, false, 259, new Class[]{Context.class, Map.class}, Notification.class);
    	if(result.isSupported) {
    		return (Notification)result.result;
    	}
    	d mMessageNotification = new d();
        // d.a converts the raw extras into the SDK message whose getters drive every choice below.
        b message = mMessageNotification.a(context, extraMap);
        Notification notification = null;
        try {
        	// Copies four values from message into notificationChannel, which buildNotification
        	// later reads for title, text, priority and channel id.
        	a notificationChannel = new a();
            notificationChannel.a(message.a());
            notificationChannel.b(message.b());
            notificationChannel.a(message.o());
            notificationChannel.c(message.p());

            // For any other value, the SDK builder is tried first, and buildNotification is used
            // only when that returns null.
            if (1 == message.f()) {
            	// When message.f() is 1, the SDK builder is never tried.
            	notification = buildNotification(context, notificationChannel);
            } else {
            	notification = CustomNotificationBuilder.getInstance().a(context, message);
            	if(notification == null) {
            		notification = buildNotification(context, notificationChannel);
            	}
            }
            
            //构建失败时给出一个最简单的通知
            if (null == notification) {
            	// Uses the deprecated three-argument constructor with an empty ticker and no title
            	// or text, only the chat icon and the current time.
            	notification = new Notification(android.R.drawable.stat_notify_chat, "", System.currentTimeMillis());
            }
            //根据消息设置决定是否震动和播放提示音
            if (1 == message.f() || message.n()) {
            	// In this branch flags are OR-ed onto those the builder set; in the other branch
            	// they are overwritten.
            	applySoundAndVibrationByLevel(context, message, notification);
            	// message.d() false makes the notification dismiss on tap; true makes it survive
            	// clear-all instead.
            	if (!message.d()) {
            		notification.flags |= Notification.FLAG_AUTO_CANCEL;
            	} else {
            		notification.flags |= Notification.FLAG_NO_CLEAR;
            	}
            } else {
            	applySoundAndVibrationByType(context, message, notification);
            	// Plain assignment discards any flags the builder set, so message.g() alone
            	// decides them.
            	notification.flags = message.g();
            }
        } catch (Throwable e) {
            // Any exception or error, including one from icon loading, turns into a null return.
            notification = null;
        }
        return notification;
    }
    
    //按提醒级别设置震动和提示音
    private void applySoundAndVibrationByLevel(Context context, b message, Notification notification) {
    	if(PatchProxy.proxy(new Object[]{context, message, notification}, this, changeQuickRedirect, false, 261, new Class[]{Context.class, b.class, Notification.class}, Void.TYPE).isSupported) {
    		return;
    	}
    	// Android reads this as off/on pairs in milliseconds: wait 100, vibrate 250, three times,
    	// about 1.05 seconds in all.
    	long[] vibrates = { 100, 250, 100, 250, 100, 250 };
        // Level 1 vibrates without sound, 2 plays sound without vibration, 3 does both, and any
        // other value leaves the notification silent.
        switch (message.c()) {
        case 1://普通
        	notification.vibrate = vibrates;
        	return;
        case 2://标准
        	break;
        case 3://高
        	notification.vibrate = vibrates;
        	break;
        default:
        	return;
        }
        Uri uri = Uri.EMPTY;
        // Sound lookup order: the URI string from c.a(), then a raw resource named
        // alicloud_notification_sound in this package, then the system notification sound.
        if (c.a() != null) {
            uri = Uri.parse(c.a());
        } else {
        	String mPackageName = context.getPackageName();
        	int rawId = context.getResources().getIdentifier("alicloud_notification_sound", "raw", mPackageName);
            if (rawId != 0) {
                uri = Uri.parse("android.resource://" + mPackageName + "/" + rawId);
            }
        }
        // Reference comparison works because uri remains the Uri.EMPTY instance unless one of the
        // branches above replaced it.
        if (uri == Uri.EMPTY) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        notification.sound = uri;
    }
    
    //按提醒类型设置提示音和震动
    private void applySoundAndVibrationByType(Context context, b message, Notification notification) {
    	if(PatchProxy.proxy(new Object[]{context, message, notification}, this, changeQuickRedirect, false, 262, new Class[]{Context.class, b.class, Notification.class}, Void.TYPE).isSupported) {
    		return;
    	}
    	long[] vibrates = { 100, 250, 100, 250, 100, 250 };
    	// message.h() of 0 leaves sound and vibration untouched; 1 vibrates, 2 plays sound, 3 does
    	// both, and any other value turns on all system defaults.
    	if (message.h() != 0) {
            if (2 == message.h()) {
            	notification.sound = notificationSound(context);
            } else if (1 == message.h()) {
            	notification.vibrate = vibrates;
            } else if (3 == message.h()){
            	notification.sound = notificationSound(context);
            	notification.vibrate = vibrates;
            } else {
            	notification.defaults = Notification.DEFAULT_ALL;
            }
        }
    }
    
    /**
     * This is the same sound lookup as in applySoundAndVibrationByLevel, so the two copies must be
     * changed together.
     */
    private Uri notificationSound(Context context) {
    	PatchProxyResult result = PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 263, new Class[]{Context.class}, Uri.class);
    	if(result.isSupported) {
    		return (Uri)result.result;
    	}
    	Uri uri = Uri.EMPTY;
        if (c.a() != null) {
            uri = Uri.parse(c.a());
        } else {
        	String mPackageName = context.getPackageName();
        	int rawId = context.getResources().getIdentifier("alicloud_notification_sound", "raw", mPackageName);
            if (rawId != 0) {
                uri = Uri.parse("android.resource://" + mPackageName + "/" + rawId);
            }
        }
        // Same reference check as above: only an unreplaced Uri.EMPTY falls through to the system
        // sound.
        if (uri == Uri.EMPTY) {
            uri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return uri;
    }
    
    /**
     * 定义一个Notification
     * @param context
     * @param notificationChannel
     * @return
     */
    private Notification buildNotification(Context context, a notificationChannel) {
    	PatchProxyResult result = PatchProxy.proxy(new Object[]{context, notificationChannel}, this, changeQuickRedirect, false, 264, new Class[]{Context.class, a.class}, Notification.class);
    	if(result.isSupported) {
    		return (Notification)result.result;
    	}
    	Notification notification = null;
        //新建builder对象
        Notification.Builder builder = null;
        
        String mPackageName = context.getPackageName();
        String notificationChannelId = null;
        Resources mResources = context.getResources();
        // Channel ids only exist from Android O, so on older versions notificationChannelId stays
        // null and no channel is set below.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            //notification channel
            notificationChannelId = notificationChannel.d();
        }
        //设置largeIcon
        Bitmap largeIcon = null;
        // Large icon order: the bitmap from c.b(), then a drawable named
        // alicloud_notification_largeicon, then the app icon further down.
        if(c.b() != null) {
        	largeIcon = c.b();
        } else {
        	int iconId = mResources.getIdentifier("alicloud_notification_largeicon", "drawable", mPackageName);
            if (iconId != 0) {
            	Drawable drawable = mResources.getDrawable(iconId);
            	largeIcon = drawableToBitmap(drawable);
            }
        }
        //设置smallIcon
        int smallIconId = 0;
        // Small icon order: the id from c.c(), then a drawable named
        // alicloud_notification_smallicon; 0 from either means not found.
        if (c.c() != 0) {
            smallIconId = c.c();
        } else {
            smallIconId = mResources.getIdentifier("alicloud_notification_smallicon", "drawable", mPackageName);
        }
        //如果没找到，用app icon代替
        int appIconId = android.R.drawable.stat_notify_chat;
        try {
            // If the package lookup fails, the built-in chat icon stays as the fallback for both
            // icons.
            appIconId = context.getPackageManager().getPackageInfo(mPackageName, 0).applicationInfo.icon;
        } catch (PackageManager.NameNotFoundException e) {}
        if (largeIcon == null) {
        	Drawable drawable = mResources.getDrawable(appIconId);
        	largeIcon = drawableToBitmap(drawable);
        }
        if (smallIconId == 0) {
            smallIconId = appIconId;
        }

        // The channel-less constructor is used on every version; the channel id, when present, is
        // attached separately below.
        builder = new Notification.Builder(context);
        builder.setContentTitle(notificationChannel.a())
        .setContentText(notificationChannel.b())
        .setSmallIcon(smallIconId)
        .setLargeIcon(largeIcon)
        .setPriority(notificationChannel.c());

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
            if(!TextUtils.isEmpty(notificationChannelId)) {
                builder.setChannelId(notificationChannelId);
            }
        }
        
        builder.setGroupSummary(true);

        builder.setWhen(System.currentTimeMillis());
        
        notification = builder.build();
        return notification;
    }
    
    private Bitmap drawableToBitmap(Drawable drawable) {
    	PatchProxyResult result = PatchProxy.proxy(new Object[]{drawable}, this, changeQuickRedirect, false, 265, new Class[]{Drawable.class}, Bitmap.class);
    	if(result.isSupported) {
    		return (Bitmap)result.result;
    	}
    	// Drawables with no intrinsic size report -1 here, which makes createBitmap throw;
    	// customNotificationUI's catch then returns null.
    	int width = drawable.getIntrinsicWidth();
        int height = drawable.getIntrinsicHeight();
        // Translucent drawables get ARGB_8888 to keep alpha; opaque ones get RGB_565, which uses
        // two bytes per pixel instead of four.
        Bitmap bitmap = Bitmap.createBitmap(width, height, drawable.getOpacity() != PixelFormat.OPAQUE ? Bitmap.Config.ARGB_8888 : Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(bitmap);
        // Bounds must match the bitmap so draw scales the drawable onto the whole canvas.
        drawable.setBounds(0, 0, width, height);
        drawable.draw(canvas);
        return bitmap;
    }
    
}
