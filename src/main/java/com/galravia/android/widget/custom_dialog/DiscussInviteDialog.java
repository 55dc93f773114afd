/*
 * Shows a bottom sheet for inviting people to a discussion, with WeChat, WeChat moments, QQ,
 * copy-link and cancel buttons. onCreate inflates the layout, sets the spacing between the three
 * share buttons, applies day or night colours and anchors the window to the bottom. Every button
 * click goes to the dialog's own onClick. It turns the button id into a SHARE_MEDIA value for the
 * listener and then dismisses the dialog.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * 讨论邀请功能的对话框
 */
public class DiscussInviteDialog extends Dialog implements View.OnClickListener {

    /**
     * Static hook read by PatchProxy.proxy; when proxy reports a call as supported, the method
     * body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context mContext;
    private View rootView;
    private Button weChatBtn;
    private Button friendsBtn;
    private Button qqBtn;
    private Button copyBtn;
    private Button cancelBtn;

    private DiscussInviteListener discussInviteListener;


    /**
     * 构造方法
     * @param context
     */
    public DiscussInviteDialog(Context context) {
        // Uses the dialog_float_up style; onCreate assigns all view fields, so none of them exists
        // before the dialog is created.
        super(context, R.style.dialog_float_up);
        mContext = context;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2207, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_discuss_invite, null, false);

        //微信
        weChatBtn = (Button) rootView.findViewById(R.id.dialog_discuss_invite_weChat);
        int screenWidth = SystemConfiguration.getScreenWidth(mContext);
        int dPadding = SystemConfiguration.dip2px(mContext, 288);
        // The width left after a fixed 288dp block is split into thirds and used as the left
        // margin of the moments and QQ buttons. For example, with a width of 1080 and dip2px(288)
        // giving 864, each margin is (1080 - 864) / 3 = 72.
        int mMargin = (screenWidth - dPadding) / 3;
        weChatBtn.setOnClickListener(this);

        //微信朋友圈
        friendsBtn = (Button) rootView.findViewById(R.id.dialog_discuss_invite_friends);
        friendsBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) friendsBtn.getLayoutParams();
        mParams.setMargins(mMargin, 0, 0, 0);

        //QQ分享
        qqBtn = (Button) rootView.findViewById(R.id.dialog_discuss_invite_qq);
        qqBtn.setOnClickListener(this);
        mParams = (RelativeLayout.LayoutParams) qqBtn.getLayoutParams();
        mParams.setMargins(mMargin, 0, 0, 0);

        //复制链接
        copyBtn = (Button) rootView.findViewById(R.id.dialog_discuss_invite_copy);
        copyBtn.setOnClickListener(this);

        //取消
        cancelBtn = (Button) rootView.findViewById(R.id.dialog_discuss_invite_cancel);
        cancelBtn.setOnClickListener(this);

        // Called before setContentView but after every button is found, because it styles
        // cancelBtn and the four share buttons.
        discussInviteNightModel();
        setContentView(rootView);

        //设置显示的位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }


    /**
     * 自定义讨论邀请监听器
     */
    public interface DiscussInviteListener {
        /**
         * Copy-link is reported as SHARE_MEDIA.MORE; cancel never reaches the listener.
         */
        public void discussInviteAction(SHARE_MEDIA media);
    }
    public void setDiscussInviteListener(DiscussInviteListener listener) {
        discussInviteListener = listener;
    }


    /**
     * 讨论邀请夜间模式
     */
    public void discussInviteNightModel() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2208, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Reads the mode from NightModelUtil itself rather than taking a flag, so calling it again
        // re-applies whatever mode is current.
        Resources mResources = mContext.getResources();
        int bgId;
        float mAlpha;
        int bgColor;

        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        TextView titleTv = (TextView) rootView.findViewById(R.id.dialog_discuss_invite_title);
        View mLine = rootView.findViewById(R.id.dialog_discuss_invite_line);
        if (nightModelUtil.isNightModel()) {
            bgId = R.color.nav_bg_n;
            // At night the four icon buttons are drawn at 0.6 alpha, and in day mode at full
            // opacity.
            mAlpha = 0.6f;
            titleTv.setTextColor(mResources.getColor(R.color.color_c));
            mLine.setBackgroundColor(Color.rgb(50, 50, 50));
            cancelBtn.setBackgroundColor(Color.rgb(36, 36, 36));
            cancelBtn.setTextColor(mResources.getColor(R.color.color_c));
        }
        else {
            bgId = R.color.nav_bg_d;
            mAlpha = 1.0f;
            titleTv.setTextColor(mResources.getColor(R.color.color_3));
            mLine.setBackgroundColor(Color.rgb(248, 248, 248));
            cancelBtn.setBackgroundColor(Color.rgb(248, 248, 248));
            cancelBtn.setTextColor(mResources.getColor(R.color.color_3));
        }
        bgColor = mResources.getColor(bgId);
        rootView.setBackgroundColor(bgColor);


        //设置各分享图标
        nightModelUtil.setCompoundDrawables(weChatBtn, R.mipmap.share_wechat_d, R.mipmap.share_wechat_n, Gravity.TOP);
        nightModelUtil.setCompoundDrawables(friendsBtn, R.mipmap.share_friends_d, R.mipmap.share_friends_n, Gravity.TOP);
        nightModelUtil.setCompoundDrawables(qqBtn, R.mipmap.share_qq_d, R.mipmap.share_qq_n, Gravity.TOP);
        nightModelUtil.setCompoundDrawables(copyBtn, R.mipmap.invite_copy_d, R.mipmap.invite_copy_n, Gravity.TOP);
        weChatBtn.setAlpha(mAlpha);
        friendsBtn.setAlpha(mAlpha);
        qqBtn.setAlpha(mAlpha);
        copyBtn.setAlpha(mAlpha);
    }


    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2209, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        int mId = v.getId();
        // The listener must be set before a share or copy button is clicked. The cancel button
        // matches no branch and only dismisses the dialog.
        if (mId == R.id.dialog_discuss_invite_weChat) {
            discussInviteListener.discussInviteAction(SHARE_MEDIA.WEIXIN);
        }
        else if (mId == R.id.dialog_discuss_invite_friends) {
            discussInviteListener.discussInviteAction(SHARE_MEDIA.WEIXIN_CIRCLE);
        }
        else if (mId == R.id.dialog_discuss_invite_qq) {
            discussInviteListener.discussInviteAction(SHARE_MEDIA.QQ);
        }
        else if (mId == R.id.dialog_discuss_invite_copy) {
            discussInviteListener.discussInviteAction(SHARE_MEDIA.MORE);
        }
        // Runs after every click, so the sheet always closes, whether or not a share target was
        // chosen.
        this.dismiss();
    }

}
