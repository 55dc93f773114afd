/*
 * Builds a bottom-anchored "more" sheet for a detail page: a share row at the top, four function
 * buttons and a cancel button. onCreate inflates the layout, initDetailMoreView fills the share
 * row and wires the buttons, then detailMoreNightModel sets icons and colours. The share row is
 * built from the share targets whose apps are installed. Three lists kept in step by index
 * (displayList, shareImgList, titleList) feed it, and each button's tag is its index into them.
 * detailMoreNightModel and initDetailMoreBtnValue use the views found in onCreate, so they must
 * only be called after the dialog has been created.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.List;

/**
 * 详情的更多分享对话框
 */
public class DetailMoreDialog extends Dialog {

    /**
     * Static hook that PatchProxy.proxy checks at the top of each method; when proxy reports the
     * call as supported, the method returns without running its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    private Context mContext;
    private View rootView;
    /**
     * Layout mode: 3 drops the poster option and the header image, and 1 together with isSelf
     * shows the discuss button.
     */
    private int viewType;
    private boolean isSelf;

    //分享相关控件(header)
    private LinearLayout shareLl;
    /**
     * Pairs of drawable ids for the share buttons, in the same order as the buttons; index 0 is
     * used in day mode and index 1 at night.
     */
    private List<int[]> shareImgList;
    private ImageView shareIv;

    //功能相关控件(footer)
    private List<int[]> functionImgList;
    private Button discussBtn;
    private Button readSetBtn;
    private Button copyBtn;
    private Button reportBtn;

    //取消相关控件
    private Button cancelBtn;

    //相关监听器
    private DetailMoreShareListener detailMoreShareListener;
    /**
     * Outside click handler shared by the discuss, read-settings, copy and report buttons; the
     * caller tells them apart by view.
     */
    private View.OnClickListener mListener;


    /**
     * 构造方法
     * @param context
     */
    public DetailMoreDialog(Context context, int viewType, boolean isSelf, View.OnClickListener listener) {
        super(context, R.style.dialog_float_up);
        mContext = context;
        this.viewType = viewType;
        this.isSelf = isSelf;
        shareImgList = new ArrayList<>();
        functionImgList = new ArrayList<>();
        // Function icon pairs follow the child order of the function row (discuss, read settings,
        // copy). The fourth pair, report or delete, is added later in initDetailMoreView, so index
        // 3 always refers to it.
        functionImgList.add(new int[] {R.mipmap.detail_discuss_d, R.mipmap.detail_discuss_n});
        functionImgList.add(new int[] {R.mipmap.detail_readset_d, R.mipmap.detail_readset_n});
        functionImgList.add(new int[] {R.mipmap.detail_copy_d, R.mipmap.detail_copy_n});
        mListener = listener;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2200, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        // Inflated without a parent, so the root's own layout params are not applied until
        // setContentView.
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_detail_more, null, false);
        initDetailMoreView();
        // Icons are only assigned here, after initDetailMoreView has created the share buttons and
        // filled both image lists; called earlier, the loops would find no children.
        detailMoreNightModel(NightModelUtil.getInstance().isNightModel());
        setContentView(rootView);

        //设置显示的位置
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        // The window sits at the bottom of the screen and is only as tall as its content; a touch
        // outside the window cancels it.
        lp.gravity = Gravity.BOTTOM;
        lp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }


    /**
     * 自定义详情分享监听器
     */
    public interface DetailMoreShareListener {
        /**
         * media is the chosen target; toastMsg is null unless the target's app was not found at
         * click time, in which case it holds an install prompt.
         */
        public void detailShareAction(SHARE_MEDIA media, String toastMsg);
    }

    public void setDetailMoreShareListener(DetailMoreShareListener listener) {
        detailMoreShareListener = listener;
    }


    /**
     * 初始化分享模块
     */
    private void initDetailMoreView() {

        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2201, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        final Resources mResources = mContext.getResources();

        // The share row and the header image are looked up first because the viewType branch below
        // may remove the header.
        shareLl = (LinearLayout) rootView.findViewById(R.id.dialog_detail_more_share_ll);
        shareIv = (ImageView) rootView.findViewById(R.id.dialog_detail_more_iv);

        //根据已安装的应用, 添加对应的分享项
        final List<SHARE_MEDIA> displayList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        //生成海报分享
        if (viewType != 3) {
            // Poster sharing is sent to the listener as SHARE_MEDIA.MORE, and it always takes
            // index 0 when present.
            displayList.add(SHARE_MEDIA.MORE);
            shareImgList.add(new int[] {R.mipmap.share_poster_d, R.mipmap.share_poster_n});
            titleList.add("生成海报");
        }
        else {
            // For viewType 3 the header RelativeLayout is taken out of the root, and shareIv is
            // set to null so that night mode skips the header image and background.
            RelativeLayout topRl = (RelativeLayout) shareIv.getParent();
            topRl.removeAllViews();
            shareIv = null;
            ((LinearLayout) rootView).removeView(topRl);
            // Without the header, the share row gets a fixed height of dip2px(90) with its buttons
            // aligned to the bottom.
            shareLl.getLayoutParams().height = SystemConfiguration.dip2px(mContext, 90);
            shareLl.setGravity(Gravity.BOTTOM);
        }

        UMShareAPI umShareAPI = UMShareAPI.get(mContext);
        final Context atContext = this.mContext;
        // The context must be an Activity, because both the install checks and PermissionUtils
        // take an Activity.
        final Activity mActivity = (Activity) atContext;

        //微信(包含朋友圈分享)
        String[] titleArr = mResources.getStringArray(R.array.shareTitles);
        // WeChat adds two entries (chat and moments), and QQ adds two as well (QQ and QZone). For
        // example, with viewType 1 and only WeChat and Weibo installed, displayList is [MORE,
        // WEIXIN, WEIXIN_CIRCLE, SINA] with tags 0 to 3. The titles come from shareTitles
        // positions 0 to 4.
        if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
            displayList.add(SHARE_MEDIA.WEIXIN);
            shareImgList.add(new int[] {R.mipmap.share_wechat_d, R.mipmap.share_wechat_n});
            titleList.add(titleArr[0]);
            displayList.add(SHARE_MEDIA.WEIXIN_CIRCLE);
            shareImgList.add(new int[] {R.mipmap.share_friends_d, R.mipmap.share_friends_n});
            titleList.add(titleArr[1]);
        }
        if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
            displayList.add(SHARE_MEDIA.QQ);
            shareImgList.add(new int[] {R.mipmap.share_qq_d, R.mipmap.share_qq_n});
            titleList.add(titleArr[2]);
            displayList.add(SHARE_MEDIA.QZONE);
            shareImgList.add(new int[] {R.mipmap.share_qzone_d, R.mipmap.share_qzone_n});
            titleList.add(titleArr[3]);
        }
        if (umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
            displayList.add(SHARE_MEDIA.SINA);
            shareImgList.add(new int[] {R.mipmap.share_weibo_d, R.mipmap.share_weibo_n});
            titleList.add(titleArr[4]);
        }

        //设置布局参数
        int btnWidth = (int) mResources.getDimension(R.dimen.share_btn_width);
        LinearLayout.LayoutParams mParams = new LinearLayout.LayoutParams(btnWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
        int mColor = mResources.getColor(R.color.color_6);
        int textSize = SystemConfiguration.px2dip(mContext, mResources.getDimension(R.dimen.textSize_12));
        // A negative compound-drawable padding pulls each label up towards its top icon.
        int mPadding = SystemConfiguration.dip2px(mContext, -18);

        //添加各个btn布局
        Button mBtn;
        for (int i = 0; i < displayList.size(); i++) {
            mBtn = new Button(mContext);
            mBtn.setBackgroundColor(Color.TRANSPARENT);
            // The tag is the button's index into displayList; the click handler uses it to look up
            // the share target.
            mBtn.setTag(i);
            mBtn.setText(titleList.get(i));
            mBtn.setTextSize(textSize);
            mBtn.setTextColor(mColor);
            mBtn.setTextAppearance(mContext, 0);
            mBtn.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
            mBtn.setPadding(0, 0, 0, 0);
            mBtn.setCompoundDrawablePadding(mPadding);
            // Removing the state-list animator stops the default raised-button press animation on
            // these flat buttons.
            mBtn.setStateListAnimator(null);

            mBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2205, new Class[]{View.class}, Void.TYPE).isSupported) {
                        return;
                    }
                    // If write-storage permission is not granted yet, the dialog just closes and
                    // the listener is not called.
                    PermissionUtils pUtils = new PermissionUtils((Activity) atContext);
                    //判断存储读写权限是否成功获取
                    if (!pUtils.activityRequestWriteSDCardPermissions()) {
                        dismiss();
                        return;
                    }
                    //判断是否安装(微信)
                    int index = (int) v.getTag();
                    // The list was built once in onCreate, so whether the target app is installed
                    // is checked again on each click.
                    SHARE_MEDIA media = displayList.get(index);
                    // This stays null for MORE and for installed apps. Otherwise it becomes an
                    // install prompt; for example, QZone without QQ gives "请安装QQ后, 再分享".
                    String mStr = null;
                    if (media == SHARE_MEDIA.WEIXIN || media == SHARE_MEDIA.WEIXIN_CIRCLE) {
                        if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.WEIXIN)) {
                            mStr = "微信";
                        }
                    }
                    else if (media == SHARE_MEDIA.QQ || media == SHARE_MEDIA.QZONE) {
                        //判断是否安装(qq)
                        if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.QQ)) {
                            mStr = "QQ";
                        }
                    }
                    else if (media == SHARE_MEDIA.SINA) {
                        //判断是否安装(新浪)
                        if (!umShareAPI.isInstall(mActivity, SHARE_MEDIA.SINA)) {
                            mStr = "微博";
                        }
                    }
                    if (mStr != null) {
                        mStr = "请安装" + mStr + "后, 再分享";
                    }

                    // The listener must be set before any share button is clicked; it receives the
                    // message and decides how to report it.
                    detailMoreShareListener.detailShareAction(media, mStr);
                    dismiss();
                }
            });

            shareLl.addView(mBtn, mParams);
        }

        discussBtn = (Button) rootView.findViewById(R.id.dialog_detail_more_discuss);
        discussBtn.setOnClickListener(mListener);
        // The discuss button is only made visible here, for viewType 1 on the user's own content;
        // otherwise it keeps whatever visibility the layout gives it.
        if (viewType == 1 && isSelf) {
            discussBtn.setVisibility(View.VISIBLE);
        }

        readSetBtn = (Button) rootView.findViewById(R.id.dialog_detail_more_readSet);
        readSetBtn.setOnClickListener(mListener);

        copyBtn = (Button) rootView.findViewById(R.id.dialog_detail_more_copy);
        copyBtn.setOnClickListener(mListener);

        reportBtn = (Button) rootView.findViewById(R.id.dialog_detail_more_report);
        reportBtn.setOnClickListener(mListener);
        int[] arr;
        int tipId;
        // The fourth button shows delete on the user's own content and report otherwise. Its icon
        // pair becomes functionImgList entry 3.
        if (isSelf) {
            arr = new int[] {R.mipmap.detail_delete_d, R.mipmap.detail_delete_n};
            tipId = R.string.delete;
        }
        else {
            arr = new int[] {R.mipmap.detail_report_d, R.mipmap.detail_report_n};
            tipId = R.string.report;
        }
        functionImgList.add(arr);
        reportBtn.setText(mResources.getString(tipId));

        cancelBtn = (Button) rootView.findViewById(R.id.dialog_detail_more_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 2206, new Class[]{View.class}, Void.TYPE).isSupported) {
                    return;
                }
                dismiss();
            }
        });
    }


    /**
     * 详情的更多对话框夜间模式
     * @param isNightModel
     */
    public void detailMoreNightModel(boolean isNightModel) {
        // Must run after initDetailMoreView, because it uses cancelBtn, shareLl and both image
        // lists; it can be called again later to switch modes.
        if (PatchProxy.proxy(new Object[]{new Byte(isNightModel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2202, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        final Resources mResources = mContext.getResources();
        int bgColor;
        int index;
        View mLine = rootView.findViewById(R.id.dialog_detail_more_line);
        if (isNightModel) {
            bgColor = R.color.nav_bg_n;
            // shareIv is null in viewType 3, so the header image and its rounded background are
            // only updated when the header exists.
            if (shareIv != null) {
                shareIv.setImageDrawable(mResources.getDrawable(R.mipmap.detail_share_n));
                int mDrawableId = R.drawable.corner_detail_share_n;
                rootView.findViewById(R.id.dialog_detail_more_bg).setBackground(mResources.getDrawable(mDrawableId));
            }

            // index picks the night (1) or day (0) drawable from each id pair in the loops below.
            index = 1;
            mLine.setBackgroundColor(Color.rgb(50, 50, 50));
            cancelBtn.setBackgroundColor(Color.rgb(36, 36, 36));
            cancelBtn.setTextColor(mResources.getColor(R.color.color_c));
        }
        else {
            bgColor = R.color.item_press_d;
            if (shareIv != null) {
                shareIv.setImageDrawable(mResources.getDrawable(R.mipmap.detail_share_d));
                int mDrawableId = R.drawable.corner_detail_share_d;
                rootView.findViewById(R.id.dialog_detail_more_bg).setBackground(mResources.getDrawable(mDrawableId));
            }

            index = 0;
            mLine.setBackgroundColor(Color.rgb(221, 221, 221));
            cancelBtn.setBackgroundColor(Color.rgb(248, 248, 248));
            cancelBtn.setTextColor(mResources.getColor(R.color.color_3));
        }
        ((FrameLayout) shareLl.getParent()).setBackgroundColor(mResources.getColor(bgColor));
        LinearLayout mLl = (LinearLayout) rootView.findViewById(R.id.dialog_detail_more_function_ll);
        mLl.setBackgroundColor(mResources.getColor(bgColor));

        Button mBtn;
        int[] mArr;
        Drawable mDrawable;
        // Child i of the share row was created for index i, so shareImgList.get(i) is its icon
        // pair. Bounds are set explicitly because setCompoundDrawables does not size the drawable.
        for (int i = 0; i < shareLl.getChildCount(); i++) {
            mBtn = (Button) shareLl.getChildAt(i);
            mArr = shareImgList.get(i);
            mDrawable = mResources.getDrawable(mArr[index]);
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            mBtn.setCompoundDrawables(null, mDrawable, null, null);
        }
        // Maps child i of the function row to functionImgList.get(i), so the layout's child order
        // must match the list: discuss, read settings, copy, report.
        for (int i = 0; i < mLl.getChildCount(); i++) {
            mBtn = (Button) mLl.getChildAt(i);
            mArr = functionImgList.get(i);
            mDrawable = mResources.getDrawable(mArr[index]);
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            mBtn.setCompoundDrawables(null, mDrawable, null, null);
        }
    }


    /**
     * 设置详情分享列表靠左
     */
    public void setDetailShareScrollToLeft() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2203, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Scrolls the share row back to its first item, for example before the dialog is shown
        // again.
        HorizontalScrollView mSV = (HorizontalScrollView) shareLl.getParent();
        mSV.scrollTo(0, 0);
    }


    /**
     * 初始化各按钮的显示
     * @param isSelf
     * @param isNightModel
     */
    public void initDetailMoreBtnValue(boolean isSelf, boolean isNightModel) {
        if (PatchProxy.proxy(new Object[]{new Byte(isSelf ? (byte) 1 : (byte) 0), new Byte(isNightModel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2204, new Class[]{boolean.class, boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        // The scroll reset runs on every call, but if isSelf has not changed the method stops here
        // and the night-mode flag is not applied.
        setDetailShareScrollToLeft();
        if (this.isSelf == isSelf) {
            return;
        }
        this.isSelf = isSelf;

        boolean isVisible = (viewType == 1 && this.isSelf);
        int mVisibility = isVisible?View.VISIBLE: View.GONE;
        // Unlike onCreate, this sets the discuss button to GONE when the condition fails, so
        // switching back from own content hides it.
        if (discussBtn.getVisibility() != mVisibility) {
            discussBtn.setVisibility(mVisibility);
        }

        //修改举报为删除
        int[] arr = functionImgList.get(3);
        int tipId;
        if (this.isSelf) {
            // The pair is changed in place inside functionImgList, so a later detailMoreNightModel
            // call picks up the delete or report icons.
            arr[0] = R.mipmap.detail_delete_d;
            arr[1] = R.mipmap.detail_delete_n;
            tipId = R.string.delete;
        }
        else {
            arr[0] = R.mipmap.detail_report_d;
            arr[1] = R.mipmap.detail_report_n;
            tipId = R.string.report;
        }
        // Only the report button's icon is redrawn here, using the night (1) or day (0) entry of
        // the updated pair.
        int mIndex = (isNightModel)? 1: 0;
        Resources mResources = mContext.getResources();
        Drawable mDrawable = mResources.getDrawable(arr[mIndex]);
        mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
        reportBtn.setCompoundDrawables(null, mDrawable, null, null);
        reportBtn.setText(mResources.getString(tipId));
    }

}
