/*
 * Runs the QR-code scanner screen on top of the CaptureActivity base class and also decodes codes
 * from a picture picked from the gallery. Both sources reach the same decision. A result that
 * Tools.judgeIsLiBaUrl accepts opens in-app through StartActivity.startSomeOneActivity, and the
 * screen finishes half a second later. Any other text is held in a CustomDialog that warns the
 * next page is outside the app: its positive button opens the text in a browser, its negative
 * button closes the scanner. The album button asks for storage permission, opens a picture picker
 * and gets the pick back in onActivityResult, which passes the path to parsePhotoScanCode.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.gyf.immersionbar.ImmersionBar;
import com.king.zxing.CaptureActivity;
import com.king.zxing.util.CodeUtils;
import com.galravia.android.R;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.List;

public class ScanCodeActivity extends CaptureActivity implements CustomDialog.CustomDialogListener{
    /**
     * Patch hook read by the PatchProxy.proxy calls here; a call the patch reports as supported
     * returns before its own body runs.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Most recent outside-link dialog; positiveListener reads the scanned text back from its extra
     * info, so it holds a value only after a non-matching result has been shown.
     */
    private CustomDialog mDialog;

    @Override
    public int getLayoutId() {
        // Supplies this screen's layout to the CaptureActivity base class.
        return R.layout.activity_scancode;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        if(PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 682, new Class[]{Bundle.class}, Void.TYPE).isSupported){
            return;
        }
        // Set before super.onCreate so the scan_in enter animation replaces the default; finish
        // pairs it with a fade_out exit.
        overridePendingTransition(R.anim.scan_in,0);
        super.onCreate(savedInstanceState);

        // Both setup steps look views up by id, so they run only after super.onCreate.
        initNavigation();
        initView();
    }

    @Override
    public void finish() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 683, new Class[0], Void.TYPE).isSupported){
            return;
        }
        super.finish();
        // Runs after super.finish so fade_out replaces the default exit animation, for every
        // finish: the back button, a dialog button or a handled scan.
        overridePendingTransition(0,R.anim.fade_out);
    }

    private void initNavigation(){
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 684, new Class[0], Void.TYPE).isSupported){
            return;
        }
        // Light status-bar text suits the dark bar; the navigation bar is made transparent only on
        // devices that report having none.
        ImmersionBar mImmersionBar = ImmersionBar.with(this).statusBarDarkFont(false);
        if(!ImmersionBar.hasNavigationBar(this))
            mImmersionBar.transparentNavigationBar();
        mImmersionBar.init();

        //nav设置
        RelativeLayout navLayout = (RelativeLayout) findViewById(R.id.nav_layout);
        RelativeLayout.LayoutParams navParams = (RelativeLayout.LayoutParams) navLayout.getLayoutParams();
        // The shared navigation layout gets MainActivity's navigation height and a near-black
        // background so it matches the dark scanner screen.
        navParams.height = MainActivity.navigationHeight;
        navLayout.setBackgroundColor(Color.rgb(0,15,30));
        ImageButton backBtn = (ImageButton) navLayout.findViewById(R.id.nav_backBtn);
        backBtn.setImageDrawable(getResources().getDrawable(R.mipmap.nav_back_n));
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 692, new Class[]{View.class}, Void.TYPE).isSupported){
                    return;
                }
                finish();
            }
        });
        TextView navTitle = (TextView) navLayout.findViewById(R.id.nav_titleTv);
        navTitle.setText("扫一扫");
        navTitle.setTextColor(Color.WHITE);
        //nav右侧按钮
        Button albumBtn = new Button(this);
        albumBtn.setBackgroundColor(Color.TRANSPARENT);
        albumBtn.setText("相册");
        albumBtn.setTextColor(Color.WHITE);
        float mSize = getResources().getDimension(R.dimen.textSize_middle);
        // setTextSize(float) reads its argument as scaled pixels, so the pixel dimension is
        // converted back to density-independent units first.
        albumBtn.setTextSize(SystemConfiguration.px2dip(this, mSize));
        // The album button is 60 dp wide, as tall as the button_width dimension, and pinned to the
        // right edge, level with the back button.
        int btnWidth = SystemConfiguration.dip2px(this,60f);
        int btnHeight = (int) getResources().getDimension(R.dimen.button_width);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        mParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        mParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        navLayout.addView(albumBtn, mParams);
        albumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 693, new Class[]{View.class}, Void.TYPE).isSupported){
                    return;
                }
                //图片选择
                RxPermissions rxPermissions = new RxPermissions(ScanCodeActivity.this); //当前activity实例
                // The picker opens only when onNext reports the permission granted; a refusal
                // shows the openReadSDCard toast, and errors and completion are ignored.
                rxPermissions.request("android.permission.WRITE_EXTERNAL_STORAGE")
                        .subscribe(new Observer<Boolean>() {
                            @Override
                            public void onSubscribe(Disposable d) {}
                            @Override
                            public void onNext(Boolean aBoolean) {
                                if(PatchProxy.proxy(new Object[]{aBoolean}, this, changeQuickRedirect, false, 694, new Class[]{Boolean.class}, Void.TYPE).isSupported){
                                    return;
                                }
                                if (aBoolean) {
                                    // The picker's cache directory is cleared before each new
                                    // pick.
                                    PictureFileUtils.deleteCacheDirFile(ScanCodeActivity.this);
                                    selectScanCodeImage();
                                } else {
                                    String tips = getString(R.string.openReadSDCard);
                                    Toast.makeText(ScanCodeActivity.this, tips, Toast.LENGTH_SHORT).show();
                                }
                            }
                            @Override
                            public void onError(Throwable e) {}
                            @Override
                            public void onComplete() {}
                        });
            }
        });
        // The layout's own right button and shadow are removed, so the album button is the only
        // right-hand control.
        navLayout.removeView(navLayout.findViewById(R.id.nav_rightBtn));
        navLayout.removeView(navLayout.findViewById(R.id.nav_shadow));
    }

    private void initView(){
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 685, new Class[0], Void.TYPE).isSupported){
            return;
        }
        //控制是否播放声音
        getCaptureHelper().playBeep(true);
        //扫码框周围字体高亮
        int screenWidth = SystemConfiguration.getScreenWidth(this);
        int screenHeight = SystemConfiguration.getScreenHeight(this);
        // The hint is as wide as 65% of the screen and starts 8 dp below the bottom edge of a
        // square of that width centred vertically: on a 1080x1920 screen the width is 702 and the
        // top margin is (1920 + 702) / 2 = 1311 px plus 8 dp.
        int scanCodeWidth = (int) (0.65 * screenWidth);
        int topMargin = (screenHeight + scanCodeWidth) / 2 + SystemConfiguration.dip2px(this,8f);

        TextView scanCodeTv = (TextView) findViewById(R.id.scanCode_tv);
        RelativeLayout.LayoutParams tvParams = (RelativeLayout.LayoutParams) scanCodeTv.getLayoutParams();
        tvParams.width = scanCodeWidth;
        tvParams.topMargin = topMargin;
        SpannableStringBuilder spannableStr = new SpannableStringBuilder("扫一扫功能暂时只支持forum.example或board.example的二维码链接");
        // Indexes count characters: the ten-character Chinese prefix puts forum.example at 10 to
        // 23, one separator character follows, and board.example sits at 24 to 37, with both
        // domains coloured blue.
        spannableStr.setSpan(new ForegroundColorSpan(0xff399eff), 10, 23, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableStr.setSpan(new ForegroundColorSpan(0xff399eff), 24, 37, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        scanCodeTv.setText(spannableStr);
    }

    /**
     * Opens the picker for still images only, with GIFs and the camera button hidden and preview
     * on; the pick comes back to onActivityResult under PictureConfig.CHOOSE_REQUEST.
     */
    private void selectScanCodeImage() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 686, new Class[0], Void.TYPE).isSupported){
            return;
        }
        //黑色主题风格
        PictureSelector.create(ScanCodeActivity.this)
                .openGallery(PictureMimeType.ofImage())//全部.PictureMimeType.ofAll()、图片.ofImage()、视频.ofVideo()、音频.ofAudio()
                .isGif(false)//是否显示gif图片
                .theme(R.style.picture_black_style) //黑色主题
                .selectionMode(1)
                .previewImage(true)// 是否可预览图片
                .isCamera(false) //是否显示拍照按钮
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    private void parsePhotoScanCode(String sourcePath){
        if(PatchProxy.proxy(new Object[]{sourcePath}, this, changeQuickRedirect, false, 687, new Class[]{String.class}, Void.TYPE).isSupported){
            return;
        }
        // The image file at sourcePath is decoded; null means no code was found and shows a toast
        // saying no QR code was recognised in the photo.
        String result = CodeUtils.parseCode(sourcePath);
        if (result != null) {
            Tools mTools = new Tools();
            if (mTools.judgeIsLiBaUrl(result)) {
                StartActivity.startSomeOneActivity(this, result, false, true);
                // finish is posted 500 ms later rather than called at once, so this screen stays
                // up while the next activity starts.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 695, new Class[0], Void.TYPE).isSupported){
                            return;
                        }
                        finish();
                    }
                },500);
            } else {
                String dialogMsg = "下个页面不受我们控制哦,使用时请注意安全";
                // The scanned text is stored on the dialog so positiveListener can build the
                // browser intent from it after the user confirms.
                mDialog = new CustomDialog(this,4,"提示",dialogMsg);
                mDialog.setCustomDialogListener(this);
                mDialog.setExtraInfo(result);
                mDialog.show();
            }
        } else {
            String tips = "照片中未识别到二维码";
            Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onResultCallback(String scanResult) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{scanResult}, this, changeQuickRedirect, false, 688, new Class[]{String.class}, Boolean.TYPE);
        if(proxyResult.isSupported){
            return (Boolean) proxyResult.result;
        }
        if (scanResult != null) {
            Tools mTools = new Tools();
            if (mTools.judgeIsLiBaUrl(scanResult)) {
                StartActivity.startSomeOneActivity(this, scanResult, false, true);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 696, new Class[0], Void.TYPE).isSupported){
                            return;
                        }
                        finish();
                    }
                },500);
            } else {
                String dialogMsg = "下个页面不受我们控制哦,使用时请注意安全";
                mDialog = new CustomDialog(this,4,"提示",dialogMsg);
                mDialog.setCustomDialogListener(this);
                mDialog.setExtraInfo(scanResult);
                mDialog.show();
            }
        } else {
            finish();
            Toast.makeText(this, "扫码出错，请重扫!", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void positiveListener() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 689, new Class[0], Void.TYPE).isSupported){
            return;
        }
        // The scanner closes first, and FLAG_ACTIVITY_NEW_TASK is added to the VIEW intent built
        // from the stored text.
        finish();
        Intent mIntent = new Intent();
        mIntent.setAction("android.intent.action.VIEW");
        mIntent.setData(Uri.parse(mDialog.getExtraInfo()));
        mIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The named browser activity is tried first; if it does not resolve on this device, the
        // component is cleared so the system picks any app that can view the URI.
        mIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");
        if (mIntent.resolveActivity(getPackageManager()) == null) {
            mIntent.setComponent(null);
        }
        startActivity(mIntent);
    }

    @Override
    public void negativeListener() {
        if(PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 690, new Class[0], Void.TYPE).isSupported){
            return;
        }
        // Declining the warning simply closes the scanner without opening the link.
        finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if(PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 691, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported){
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful pick for CHOOSE_REQUEST is handled; cancelled picks and other request
        // codes stop after the base class sees them.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {// 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Only the first selected item is used; an empty list, or an item with an empty
                // path, ends in the selectImageFail toast.
                String imagePath = selectList.get(0).getPath();
                if (TextUtils.isEmpty(imagePath)){
                    String tips = getString(R.string.selectImageFail);
                    Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
                } else {
                    parsePhotoScanCode(imagePath);
                }
            } else {
                String tips = getString(R.string.selectImageFail);
                Toast.makeText(this, tips, Toast.LENGTH_SHORT).show();
            }
        }
    }
}
