/*
 * Shows the app's about screen: a version line built from the installed version name and the app
 * description, a button that checks for updates, and a button that opens the privacy page in
 * BrowserActivity. onCreate must call initView before nightModel and addToastView, because both
 * use the views and rootView that initView looks up. The update button first asks PermissionUtils
 * for write-storage permission. The check runs at once when that permission is already held, or
 * later from onRequestPermissionsResult when request code 200 is granted. Each method first asks
 * PatchProxy and returns without running its own body when that call reports support.
 */
package com.galravia.android.ui.setting;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.appupdate.UpdateManager;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.BrowserActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomToast;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

/**
 * 关于
 */
public class AboutActivity extends BaseActivity implements View.OnClickListener{
    /**
     * Passed to every PatchProxy.proxy call in this class; each call also passes its own method
     * number and parameter types.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private TextView versionTv;
    private Button privacyBtn;
    private ScrollView mScrollView;
    private CustomToast mToast;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1290, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        initView();
        nightModel(false);
        // The toast is attached to rootView, which initView assigns. updateVersionService and the
        // permission-denied branch both show their messages through mToast, so it has to exist
        // before any click is handled.
        mToast = addToastView(rootView);
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1291, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        QueueName = "about_queue";
        rootView = (RelativeLayout) findViewById(R.id.about_layout);
        titleTv.setText("关于");
        setNavStyle(false,true);
        mScrollView = (ScrollView) findViewById(R.id.about_sv);
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        // Offsets the scroll view's top by MainActivity.navigationHeight by changing its existing
        // layout params object in place.
        rlp.topMargin = MainActivity.navigationHeight;
        //版本信息
        versionTv = (TextView) findViewById(R.id.about_versionTv);
        // The text is 'V', the version name, a newline, then the app description; for version name
        // 1.2.3 it starts with 'V1.2.3' followed by the newline.
        String versionName = "V"+ SystemConfiguration.getAppVersionName(this)+"\n"+getString(R.string.appDescription);
        SpannableString styledText = new SpannableString(versionName);
        int fontSize = (int) getResources().getDimension(R.dimen.textSize_middle);
        // Applies the middle text size to characters 0 to 11, so the whole string must be at least
        // 12 characters long or setSpan throws IndexOutOfBoundsException.
        styledText.setSpan(new AbsoluteSizeSpan(fontSize), 0, 12, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        Drawable drawable = getResources().getDrawable(R.drawable.shape_rectangle);
        // Gives the drawable a width of 1 pixel and a height of 25dp converted by dip2px, so it
        // draws as a thin vertical bar.
        drawable.setBounds(0,0,1, SystemConfiguration.dip2px(this,25));
        ImageSpan span = new ImageSpan(drawable);
        // The character at index 7 is drawn as that bar instead of its own glyph; which character
        // sits there depends on the length of the version name.
        styledText.setSpan(span,7,8,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        versionTv.setText(styledText);
        findViewById(R.id.about_versionBtn).setOnClickListener(this);
        privacyBtn = (Button) findViewById(R.id.about_privacyBtn);
        privacyBtn.setOnClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1292, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        // Each nightModelUtil call gets a pair of resources, one ending in _d and one in _n, and
        // applies one of them to the view.
        nightModelUtil.backgroundColor(mScrollView,R.color.item_normal_d,R.color.item_normal_n);
        LinearLayout bgLayout = (LinearLayout) findViewById(R.id.about_version_bg);
        nightModelUtil.backgroundColor(bgLayout,R.color.view_bg_d,R.color.view_bg_n);
        nightModelUtil.textColor(versionTv,R.color.word_color_d,R.color.word_color_n);
        TextView versionTipsTv = (TextView) findViewById(R.id.about_versionTipsTv);
        nightModelUtil.backgroundDrawable(versionTipsTv,R.drawable.layer_about_d,R.drawable.layer_about_n);
        nightModelUtil.textColor(versionTipsTv,R.color.word_color_d,R.color.word_color_n);
        TextView versionDesTv = (TextView) findViewById(R.id.about_versionDesTv);
        nightModelUtil.textColor(versionDesTv,R.color.color_6,R.color.color_9);
        nightModelUtil.backgroundColor(privacyBtn,R.color.item_normal_d,R.color.item_normal_n);
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1293, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Tapping the navigation bar scrolls the about page back to its top.
        mScrollView.smoothScrollTo(0,0);
    }

    private void updateVersionService(){
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1294, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // While MainActivity is marked as showing, no update starts here and the user is told to
        // update from the home page instead.
        if (UpdateManager.isMainActivityShow){
            mToast.setToastTitle("请往首页更新版本");
        }else{
            UpdateManager updateManager = new  UpdateManager(this,mToast);
            updateManager.aboutViewUpdate();
        }
    }

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1295, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (v.getId()){
            case R.id.about_versionBtn:
                PermissionUtils permissionUtils = new PermissionUtils(this);
                // A true result means the permission is already held, so the check runs now.
                // Otherwise a later grant can still start the check from
                // onRequestPermissionsResult.
                if (permissionUtils.activityRequestWriteSDCardPermissions()){
                    updateVersionService();
                }
                break;
            case R.id.about_privacyBtn:
                Intent intent = new Intent(this,BrowserActivity.class);
                RequestService requestService = new RequestService(this);
                // The privacy address from RequestService is passed under the linkUrl key.
                intent.putExtra("linkUrl", requestService.getPrivacyUrl());
                startActivity(intent);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (PatchProxy.proxy(new Object[]{requestCode, permissions, grantResults}, this, changeQuickRedirect, false, 1296, new Class[]{Integer.TYPE, String[].class, int[].class}, Void.TYPE).isSupported) {
            return;
        }
        // Only request code 200 is handled here; every other code goes to the base class.
        if(requestCode ==200){
            // An empty grantResults array means the request was cancelled, so it is treated like a
            // denial and shows the openReadSDCard message.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                updateVersionService();
            }else{
                mToast.setToastTitle(getString(R.string.openReadSDCard));
            }
        }else{
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }

    }
}
