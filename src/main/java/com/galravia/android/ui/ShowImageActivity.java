/*
 * Shows a list of image URLs from the Intent in a full-screen pager, starting at a given index,
 * with an optional button that saves the current image to external storage. The adapter reports
 * back through two callbacks: imageLoadResult reveals the button once an image loads, and
 * onTranslationYChanged hides it during a vertical drag. To save, the code takes the image's file
 * from Fresco's main disk cache, copies it to a timestamp-named file and asks the media scanner to
 * index it. The write permission is checked first, and a grant that arrives later restarts the
 * save from onRequestPermissionsResult.
 */
package com.galravia.android.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.facebook.binaryresource.BinaryResource;
import com.facebook.binaryresource.FileBinaryResource;
import com.facebook.cache.common.SimpleCacheKey;
import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.galravia.android.R;
import com.galravia.android.adapter.viewpage.ShowImageAdapter;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.CustomViewPager;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.List;

/**
 * 浏览大图
 */
public class ShowImageActivity extends Activity implements ShowImageAdapter.ShowImageAdapterListener{
    // 是否显示保存至相册按钮
    private boolean showSaveButton;
    // 保存至相册的按钮
    private ImageButton saveBtn;
    // 浏览大图页面
    private CustomViewPager mViewPage;
    // 图片地址列表
    private List<String> imageUrls;
    // 初始化的图片下标
    private int initPosition;
    // 图片是否下载成功了，下载成功后才显示保存按钮
    private boolean downloadImageSuccess;
    // 是否保存图片成功
    private boolean saveSuccess;
    // 提示
    private CustomToast mToast;

    /**
     * Sets up the window before the layout is inflated, then reads the extras and builds the
     * pager.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // 在调用super.onCreate(savedInstanceState)方法之前调用
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView, or Android throws, so the window
        // setup comes first.
        setWindowFullScreen();
        setContentView(R.layout.activity_show_image);

        // Both flags start false, so the save button stays hidden until the adapter reports a
        // successful load.
        downloadImageSuccess = false;
        saveSuccess = false;

        // 获取Intent对象
        Intent mIntent = getIntent();
        // If an extra is absent, the defaults are: save button enabled and first image shown.
        showSaveButton = mIntent.getBooleanExtra("showSaveButton", true);
        imageUrls = mIntent.getStringArrayListExtra("imageUrls");
        initPosition = mIntent.getIntExtra("initPosition", 0);

        initShowImageView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pairs with onPause so the analytics agent sees each visible session of this activity.
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * 全屏显示
     */
    private void setWindowFullScreen(){
        //去掉标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window mWindow = getWindow();
        //设置全屏显示
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        //半透明导航栏
        mWindow.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    public void initShowImageView() {
        RelativeLayout mLayout = findViewById(R.id.showImage_layout);

        mViewPage = findViewById(R.id.showImage_viewPage);
        ShowImageAdapter mAdapter = new ShowImageAdapter(getBaseContext(), imageUrls);
        mAdapter.setShowImageAdapterListener(this);
        mViewPage.setAdapter(mAdapter);
        // 设置初始图片下标
        if (initPosition != 0) {
            // Skipped for 0 because the pager already opens on the first page.
            mViewPage.setCurrentItem(initPosition);
        }

        // 保存至相册按钮
        saveBtn = findViewById(R.id.showImage_saveBtn);
        // When saving is disabled, the button is removed from the layout; both adapter callbacks
        // check showSaveButton, so they never touch the removed view.
        if (showSaveButton) {
            saveBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PermissionUtils permissionUtils = new PermissionUtils(ShowImageActivity.this);
                    // Saves at once only when the check returns true; otherwise the save waits for
                    // a grant in onRequestPermissionsResult.
                    if (permissionUtils.activityRequestWriteSDCardPermissions()) {
                        saveImageToGallery();
                    }
                }
            });

            } else {
            mLayout.removeView(saveBtn);
        }

        // 添加提示信息
        mToast = new CustomToast(this);
        int mSpaces = (int)getResources().getDimension(R.dimen.toast_height);
        // The toast is centred horizontally, with its top margin at 35% of the view height (for
        // example 2000 px gives 700 px), and toast_height used for the side and bottom margins.
        int mMarginHeight = (int)(SystemConfiguration.getViewHeight(this) * 0.35f);
        RelativeLayout.LayoutParams mLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        mLayoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        mLayoutParams.setMargins(mSpaces, mMarginHeight, mSpaces, mSpaces);
        mLayout.addView(mToast, mLayoutParams);
    }

    /**
     * 保存至相册
     */
    private void saveImageToGallery() {
        // 相册图片路径
        final String imageUrl = imageUrls.get(mViewPage.getCurrentItem());
        // The copy goes into the external storage root, named by the current milliseconds; the
        // extension is .gif when the URL's last four characters match ".gif" in any case (for
        // example "a.GIF"), and .jpg for anything else, including ".png".
        final long mTime = System.currentTimeMillis();
        String mDirectory = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + mTime;
        final String mCopyName = imageUrl.substring(imageUrl.length() - 4).toLowerCase().equals(".gif") ?
                mDirectory + ".gif" : mDirectory + ".jpg";

        // Runs on the UI thread, so the toast and the button can be updated directly from the
        // copy.
        UiThreadImmediateExecutorService.getInstance().execute(new Runnable() {
            @Override
            public void run() {
                // The cache is looked up with a key built from the raw URL; a miss gives null and
                // the failure toast.
                BinaryResource resource = Fresco.getImagePipelineFactory().getMainFileCache()
                        .getResource(new SimpleCacheKey(imageUrl));

                File mFile = resource == null ? null : ((FileBinaryResource) resource).getFile();
                if (null == mFile) {
                    mToast.setToastTitle(getString(R.string.imageSavedFail));
                } else {
                    copyFile(mFile, mCopyName);

                    // 最后通知图库更新
                    Intent mBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                    File file = new File(mCopyName);
                    Uri uri = Uri.fromFile(file);
                    mBroadcast.setData(uri);
                    sendBroadcast(mBroadcast);

                }
            }
        });
    }

    /**
     * Copies in fixed-size chunks until read returns -1. On success it sets saveSuccess and sets
     * the button to GONE, so the drag callback cannot show it again. On any exception it only
     * shows the failure toast and leaves the flags unchanged.
     */
    public void copyFile(File mSrcFile, String mDestName) {
        try {
            //读入原文件
            InputStream mFileInputStream = new FileInputStream(mSrcFile);
            FileOutputStream fs = new FileOutputStream(mDestName);
            byte[] buffer = new byte[1444];
            int byteRead;
            while ((byteRead = mFileInputStream.read(buffer)) != -1){
                fs.write(buffer, 0, byteRead);
            }
            mFileInputStream.close();
            fs.close();
            saveSuccess = true;
            mToast.setToastTitle(getString(R.string.imageSavedSuccess));
            saveBtn.setVisibility(View.GONE);
        } catch (Exception e) {
            mToast.setToastTitle(getString(R.string.imageSavedFail));
        }
    }

    /**
     * 监听当图片向下滑动时，保存至相册按钮是否显示和相关的图标设置
     * @param distance
     */
    @Override
    public void onTranslationYChanged(float distance) {
        if (showSaveButton) {
            // Any non-zero offset hides the button; back at zero it reappears only if an image has
            // loaded and nothing has been saved yet.
            if (Math.abs(distance) > 0f) {
                saveBtn.setVisibility(View.INVISIBLE);
            } else {
                if (downloadImageSuccess && !saveSuccess) {
                    saveBtn.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * 获取图片加载信息
     * @param type
     */
    @Override
    public void imageLoadResult(String type) {
        // A null type means the load succeeded; any other value is a message shown as a toast.
        if (null == type) {
            if (showSaveButton) {
                downloadImageSuccess = true;
                saveBtn.setVisibility(View.VISIBLE);
            }
        } else {
            mToast.setToastTitle(type);
        }
    }

    @Override
    public void finishView() {
        // Routed through finish so the fade transition also plays when the adapter closes the
        // view.
        finish();
    }

    @Override
    public void finish() {
        super.finish();
        // Applied after super.finish so the closing animation replaces the default one.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // 200: 写SD卡权限的请求码
        if (requestCode == 200) {
            // An empty result array, as from a cancelled request, is handled as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                saveImageToGallery();
            } else {
                mToast.setToastTitle(getString(R.string.openReadSDCard));
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
