/*
 * Asks the user to turn on notifications and, on confirmation, opens the system notification
 * settings for this app. The set button first schedules its own dismissal 250 ms ahead. It then
 * launches the notification-settings screen with the package extras each API level expects, and
 * falls back to the app details page if that launch throws. The close button dismisses at once;
 * the dialog cannot be cancelled any other way.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.galravia.android.R;

// ===================【设置打开系统推送弹窗】===================//

public class OpenSystemPushDialog extends Dialog {
    private Context mContext;

    public OpenSystemPushDialog(Context context) {
        super(context, R.style.dialog_normal);
        this.mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LayoutInflater mInflater = LayoutInflater.from(mContext);
        View mView = mInflater.inflate(R.layout.dialog_open_system_push, null, false);

        final Button publishBtn = (Button) mView.findViewById(R.id.dialog_open_system_push_set);
        publishBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Posted on the button's view before the launch is tried, so the dialog closes 250
                // ms later whichever settings screen opens.
                publishBtn.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismiss();
                    }
                }, 250);

                Intent mIntent = new Intent();
                try {
                    // API 26 and above read the package from the standard extra key. Older levels
                    // get the package name and uid under the plain keys shown. The action is the
                    // same in both branches.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                        mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        mIntent.putExtra("android.provider.extra.APP_PACKAGE", mContext.getPackageName());
                    } else {
                        mIntent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
                        mIntent.putExtra("app_package", mContext.getPackageName());
                        mIntent.putExtra("app_uid", mContext.getApplicationInfo().uid);
                    }
                    mContext.startActivity(mIntent);
                } catch (Exception e) {
                    // Any exception from the first launch, such as no activity handling that
                    // action, switches this same Intent to the app details page addressed by a
                    // package: URI. The extras added above stay on the Intent, and an exception
                    // here is not caught.
                    mIntent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    Uri uri = Uri.fromParts("package", mContext.getPackageName(), null);
                    mIntent.setData(uri);
                    mContext.startActivity(mIntent);
                }
            }
        });

        ImageButton closeBtn = (ImageButton) mView.findViewById(R.id.dialog_open_system_push_close);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        setContentView(mView);
        android.view.WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        // Only the two buttons close the dialog.
        setCancelable(false);
    }

}
