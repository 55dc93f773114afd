/*
 * Shows one shared popup banner at the top of an activity's window with a count of new messages,
 * and hides it after five seconds or when tapped. The popup is built on the first call and reused
 * afterwards, so each call only refreshes its text, tap action and timer. A tap refreshes the
 * message screen in place, or else opens it with "viewType" set to 1.
 */
package com.galravia.android.widget.topsnackbarlibrary;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.ui.message.MessageActivity;

public class TopWindowUtils {

    /**
     * Built lazily by show from the first activity passed in, then kept and reused on later calls.
     */
    private static PopupWindow popupWindow;

    /**
     * Dismisses the popup for any message; show only posts what 1, which removeMessages(1)
     * cancels.
     */
    private static Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            popupWindow.dismiss();
        }
    };

    public static void show(final Activity mActivity, int newCount){
        if (popupWindow == null) {
            popupWindow = new PopupWindow();
            LayoutInflater inflater = (LayoutInflater) mActivity
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            popupWindow.setContentView(inflater.inflate(
                    R.layout.item_msg, new LinearLayout(mActivity)));
            popupWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
            popupWindow.setAnimationStyle(R.style.PopupTopAnim);
        }
        popupWindow.showAtLocation(mActivity.getWindow().getDecorView(),
                Gravity.TOP, 0, 0);

        View view = popupWindow.getContentView();
        String tvContent = "您有" + newCount + "条新咨询";
        ((TextView) view.findViewById(R.id.item_msg_tv)).setText(tvContent);

        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mActivity instanceof MessageActivity) {
                    ((MessageActivity)mActivity).refreshMsgView();
                }else {
                    Intent intent = new Intent(mActivity, MessageActivity.class);
                    intent.putExtra("viewType", 1);
                    mActivity.startActivity(intent);
                }
                // Cancel the pending auto-hide so it cannot fire later against a popup shown again
                // meanwhile.
                handler.removeMessages(1);
                popupWindow.dismiss();
            }
        });

        // Dismiss the popup automatically after 5 seconds
        handler.removeMessages(1);
        // Because the old message is removed first, repeated calls restart the timer: calls three
        // seconds apart hide the popup five seconds after the second call, not two.
        handler.sendEmptyMessageDelayed(1,5000);
    }
}
