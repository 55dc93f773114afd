/*
 * Shows one web page in a WebView, starting from the "linkUrl" intent extra, under a navigation
 * bar with back, close, refresh and share buttons. BrowserWebViewClient reports page start,
 * finish, error and link taps back through the listener methods here. Those methods toggle the
 * progress bar and buttons and keep linkUrl set to the current page. Long-pressing an image offers
 * to save its bytes through the Fresco image pipeline or to copy its address. The share dialog
 * calls browserShareAction, which builds a Umeng web share from the current URL and title, and
 * file-chooser requests from the chrome client are held until onActivityResult answers them.
 * onCreate must run initView before initWebView and nightModel, because both use the views and
 * buttons initView creates.
 */
package com.galravia.android.ui;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.NonNull;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.URLUtil;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.facebook.common.executors.UiThreadImmediateExecutorService;
import com.facebook.common.references.CloseableReference;
import com.facebook.datasource.BaseDataSubscriber;
import com.facebook.datasource.DataSource;
import com.facebook.datasource.DataSubscriber;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imageformat.ImageFormat;
import com.facebook.imageformat.ImageFormatChecker;
import com.facebook.imagepipeline.memory.PooledByteBuffer;
import com.facebook.imagepipeline.memory.PooledByteBufferInputStream;
import com.facebook.imagepipeline.request.ImageRequest;
import com.facebook.imagepipeline.request.ImageRequestBuilder;
import com.galravia.android.R;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.BrowserShareDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.android.widget.custom_webview.BrowserWebViewClient;
import com.galravia.android.widget.custom_webview.CustomWebChromeClient;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/*
*	WebView浏览器页
*/
public class BrowserActivity extends BaseActivity implements BrowserWebViewClient.BrowserWebViewClientListener, BrowserShareDialog.BrowserShareListener {
    /**
     * Shown while a page loads and hidden on finish or error; nightModel keeps its alpha equal to
     * the back button's.
     */
    private ProgressBar mBar;

    /**
     * closeBtn stays hidden until the user steps back in WebView history. shareBtn stays null on
     * the privacy page, so every use of it is null-checked.
     */
    private ImageButton closeBtn, shareBtn;

    /**
     * Created on the first share tap and reused after that; nightModel restyles it only once it
     * exists.
     */
    private BrowserShareDialog mDialog;

    private CustomToast mToast;

    /**
     * Cleared to null in onDestroy, which is why the delayed scroll runnable in
     * navigationClickListener checks it again before use.
     */
    private WebView mWebView;
    /**
     * linkUrl starts as the intent extra and is replaced by browserWebViewStarted with each new
     * page, so refresh reloads the page currently shown. imageUrl holds the last long-pressed
     * image address and is used by both the save action and the copy action.
     */
    private String linkUrl, imageUrl;

    /**
     * Built on the first valid image long press, then shown again on each later one.
     */
    private MainMoreDialog saveImageDialog;

    /**
     * Pending file-chooser callbacks from the chrome client, in single-Uri and Uri-array form;
     * onActivityResult answers the one that is set and then nulls it so it is never answered
     * twice.
     */
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mValueCallback;

    /**
     * Kept so that onDestroy can close an image fetch that is still running.
     */
    private DataSource<CloseableReference<PooledByteBuffer>> mDataSource;
    /**
     * Matched in onActivityResult to tell a file-chooser result apart from share results.
     */
    private static final int REQUEST_CODE_PICK_IMAGE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        // The extra is required, because initNavigation calls linkUrl.startsWith during initView.
        linkUrl = getIntent().getStringExtra("linkUrl");

        initView();

        initWebView();

        // Runs after initView so that closeBtn, mBar and the back button alpha it copies already
        // exist.
        nightModel(false);

        //	渐变效果Toast
        mToast = addToastView(rootView);

        // Loads linkUrl when the network is up, or otherwise calls browserWebViewError(1) to show
        // the no-network toast, so mToast has to be assigned before this call.
        loadBrowserWebView();
    }

    @Override
    public void onRestart() {
        super.onRestart();

        // Hides the soft keyboard when the user comes back from another activity.
        Tools mTool = new Tools();
        mTool.closeActivityKeyboard(this);
    }

    @Override
    public void onResume() {
        super.onResume();

        // Forwards the activity lifecycle so the WebView resumes along with the page.
        mWebView.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();

        // Pauses the WebView together with the activity.
        mWebView.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Releases the Umeng share SDK resources held for this activity.
        UMShareAPI.get(this).release();

        // Any exception during teardown is swallowed so that destroy still completes.
        try{

            if (mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }

            // Only a fetch still in progress is closed; a finished one has already delivered its
            // result.
            if(mDataSource != null && !mDataSource.isFinished()){
                mDataSource.close();
            }

        }catch(Exception ignored){}

    }

    @Override
    public void initView() {
        super.initView();

        // rootView must be set before initNavigation and before nightModel and addToastView use
        // it.
        rootView = (RelativeLayout)findViewById(R.id.browser_layout);
        initNavigation();

        mBar = (ProgressBar)findViewById(R.id.browser_bar);
        RelativeLayout.LayoutParams barParams = (RelativeLayout.LayoutParams)mBar.getLayoutParams();
        // Pushes the bar below the status bar by the status height stored in MainActivity.
        barParams.setMargins(0, MainActivity.statusHeight, 0, 0);

        // Keeps the progress bar drawn above the WebView, which shares the same parent.
        rootView.bringChildToFront(mBar);

        mWebView = (WebView)findViewById(R.id.browser_webView);

        // Downloads are handed to an outside app as a browsable VIEW intent; when no app can take
        // the URL, nothing happens.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLength) {

                Intent mIntent = new Intent(Intent.ACTION_VIEW);
                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                mIntent.setData(Uri.parse(url));

                try{
                    startActivity(mIntent);
                }catch(ActivityNotFoundException ignored){}
            }
        });

        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams)mWebView.getLayoutParams();
        // Starts the page below the navigation bar by the navigation height stored in
        // MainActivity.
        webParams.topMargin = MainActivity.navigationHeight;
    }

    private void initNavigation(){

        // Each listener carries a tag: 100 for back, 101 for close, 102 for refresh and 103 for
        // share, as handled in onBrowserActivityListener.
        backBtn.setOnClickListener(new onBrowserActivityListener(100));
        setNavStyle(true, true);

        int btnWidth = (int)getResources().getDimension(R.dimen.button_width);

        //	关闭按钮
        closeBtn = new ImageButton(this);
        // The close button takes the back button's width, sits right next to it and aligns with
        // its top edge.
        closeBtn.setBackgroundColor(Color.TRANSPARENT);
        closeBtn.setVisibility(View.GONE);

        closeBtn.setOnClickListener(new onBrowserActivityListener(101));

        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(btnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        closeBtnParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_backBtn);
        closeBtnParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);

        navLayout.addView(closeBtn, closeBtnParams);

        //	刷新按钮
        rightBtn.setOnClickListener(new onBrowserActivityListener(102));
        // Refresh stays hidden while a page loads; browserWebViewFinish and browserWebViewError
        // show it.
        rightBtn.setVisibility(View.GONE);
        rightBtn.setImageDrawable(getResources().getDrawable(R.mipmap.browser_refresh));

        //	隐私条款页不显示分享按钮
        String privacyStr = "https://m.portal.example/newService/module.php?act=privacy&version=android_";
        // Pages whose URL begins with the privacy prefix never get a share button, which leaves
        // shareBtn null for the whole activity.
        if(!linkUrl.startsWith(privacyStr)){

            //	分享按钮
            shareBtn = new ImageButton(this);
            shareBtn.setBackgroundColor(Color.TRANSPARENT);
            shareBtn.setVisibility(View.GONE);

            shareBtn.setOnClickListener(new onBrowserActivityListener(103));

            RelativeLayout.LayoutParams shareParams = new RelativeLayout.LayoutParams(btnWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
            shareParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            shareParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
            // Matches the parent's right edge but keeps one button width free to its right.
            shareParams.setMargins(0, 0, btnWidth, 0);

            shareBtn.setImageDrawable(getResources().getDrawable(R.mipmap.browser_share));
            navLayout.addView(shareBtn, shareParams);

        }
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        // Chooses the close icon that fits the current day or night mode.
        nightModelUtil.setImageDrawable(closeBtn, R.mipmap.brower_close_d, R.mipmap.brower_close_n);

        // The close button, progress bar and share button all copy the back button's alpha.
        float mAlpha = backBtn.getAlpha();
        closeBtn.setAlpha(mAlpha);

        mBar.setAlpha(mAlpha);

        if(shareBtn != null){

            shareBtn.setAlpha(mAlpha);

            //	用户是否切换黑夜模式
            if(shareBtn.getVisibility() == View.VISIBLE){
                // Runs only while the share button is visible, which browserWebViewStarted ties to
                // judgeIsLiBaUrl. The page is called with change.modNight() or change.modDay(),
                // and the script result is ignored.
                String script = nightModelUtil.isNightModel() ? "change.modNight()" : "change.modDay()";

                //	执行JavaScript
                mWebView.evaluateJavascript(script, null);
            }
        }

        if(mDialog != null){
            mDialog.browserShareDialogNightModel();
        }
    }

    //	导航器点击事件
    @Override
    public void navigationClickListener() {

        if(mWebView != null){
            // Scrolls to the top after a 200 ms delay; the runnable checks for null because
            // onDestroy may have cleared the WebView by then.
            mWebView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (mWebView != null) mWebView.setScrollY(0);
                }
            }, 200);

        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initWebView(){

        //	设置背景颜色透明
        mWebView.setBackgroundColor(Color.TRANSPARENT);

        // The app marker is appended to the default user agent, so pages can still see the stock
        // browser string.
        WebSettings webSettings = mWebView.getSettings();

        String userAgentStr = webSettings.getUserAgentString();
        userAgentStr += " liba/1.0";
        webSettings.setUserAgentString(userAgentStr);

        //	设置WebView属性,允许执行JS脚本
        webSettings.setJavaScriptEnabled(true);

        //	允许访问本地文件
        webSettings.setAllowFileAccess(true);

        //	本地文件页面不可访问其他文件或跨域内容
        webSettings.setAllowFileAccessFromFileURLs(false);
        // File URLs stay enabled, but a file page may not read other files or reach other origins.
        webSettings.setAllowUniversalAccessFromFileURLs(false);

        //	设置支持缩放(必须设置，否则Zoom不生效)
        webSettings.setBuiltInZoomControls(true);

        //	设置支持缩放
        webSettings.setSupportZoom(true);

        //	隐藏原生缩放控件
        webSettings.setDisplayZoomControls(false);

        //	自适应屏幕
        webSettings.setUseWideViewPort(true);

        //	设置cache模式
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);

        // Together with the wide viewport, this zooms the page out so its content width fits the
        // screen.
        webSettings.setLoadWithOverviewMode(true);

        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);

        //	设置初始焦点
        webSettings.setNeedInitialFocus(true);

        //	保存表单数据
        webSettings.setSaveFormData(true);

        //	开启地理位置
        webSettings.setGeolocationEnabled(true);

        //	支持JS对象类型的存储
        webSettings.setDomStorageEnabled(true);

        //	Https页面只加载Http的图片等被动内容，不加载Http脚本
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);

        //	允许媒体无需用户操作即可播放
        webSettings.setMediaPlaybackRequiresUserGesture(false);

        // Registers this activity as the listener, so page start, finish, error and link taps
        // arrive at the methods below.
        BrowserWebViewClient mClient = new BrowserWebViewClient();
        mWebView.setWebViewClient(mClient);
        mClient.setBrowserWebViewClientListener(this);


        //	视频播放问题
        FrameLayout videoFullView = (FrameLayout)findViewById(R.id.browser_video);
        // The chrome client gets the browser_video FrameLayout as its place for full-screen video.
        CustomWebChromeClient mChromeClient = new CustomWebChromeClient(mWebView, videoFullView);
        mWebView.setWebChromeClient(mChromeClient);
        mChromeClient.setCustomWebChromeClientListener(new CustomWebChromeClient.CustomWebChromeClientListener() {
            @Override
            public void goToPhotos(ValueCallback<Uri> uploadMsg, ValueCallback<Uri[]> valueCallback) {

                // Both callbacks are held until onActivityResult receives the picker result for
                // REQUEST_CODE_PICK_IMAGE.
                mUploadMessage = uploadMsg;
                mValueCallback = valueCallback;

                Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                intent.addCategory(Intent.CATEGORY_OPENABLE);
                intent.setType("image/*");

                startActivityForResult(Intent.createChooser(intent, "File Chooser"), REQUEST_CODE_PICK_IMAGE);
            }
        });

        mWebView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {

                // The hit test describes the element under the last touch; for image types,
                // getExtra gives the image URL.
                WebView.HitTestResult result = mWebView.getHitTestResult();

                if(result != null){
                    int mType = result.getType();

                    switch (mType){

                        // Plain images and images inside links are handled the same way.
                        case WebView.HitTestResult.IMAGE_TYPE:
                        case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                            {
                                imageUrl = result.getExtra();

                                // A null or invalid URL still consumes the long press by returning
                                // true, but no dialog appears.
                                if(imageUrl != null && URLUtil.isValidUrl(imageUrl)){

                                    //	弹出保存图片弹框
                                    if(saveImageDialog == null){

                                        // The order of the items matters: saveImageListener treats
                                        // position 0 as save and every other position as copy.
                                        List<String> mList = new ArrayList<>(2);
                                        mList.add(getString(R.string.saveImage));
                                        mList.add(getString(R.string.copyUrl));

                                        saveImageDialog = new MainMoreDialog(BrowserActivity.this, mList, saveImageListener);
                                    }

                                    saveImageDialog.show();
                                }

                                return true;

                            }

                    }
                }

                // Any other hit type returns false, so the WebView's default long-press handling
                // still runs.
                return false;
            }
        });
    }

    //	请求WebView数据
    private void loadBrowserWebView(){

        //	判断网络是否可用
        if (SystemConfiguration.isNetworkAvailable(this)){

            //	获取Html
            mWebView.loadUrl(linkUrl);

        }else{

            //	无网络
            browserWebViewError(1);

        }

    }

    //	保存图片
    private void saveBrowserImage(){

        // fetchEncodedImage returns the image's original bytes rather than a decoded bitmap, so
        // the saved file keeps its source format.
        Uri imageUri = Uri.parse(imageUrl);
        ImageRequest imageRequest = ImageRequestBuilder.newBuilderWithSource(imageUri).build();
        mDataSource = Fresco.getImagePipeline().fetchEncodedImage(imageRequest, this);

        DataSubscriber<CloseableReference<PooledByteBuffer>> dataSubscriber = new BaseDataSubscriber<CloseableReference<PooledByteBuffer>>() {
            @Override
            public void onNewResultImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource){

                // Only the final result is written; earlier results are skipped.
                if(dataSource.isFinished()){

                    CloseableReference<PooledByteBuffer> ref = dataSource.getResult();

                    if(ref != null){

                        InputStream inStream = new PooledByteBufferInputStream(ref.get());

                        try{

                            ImageFormat imageFormat = ImageFormatChecker.getImageFormat(inStream);

                            long currentTime = System.currentTimeMillis();

                            // The file is named by the current millisecond time in the root of
                            // external storage, for example <millis>.gif.
                            String imagePathPrefix = Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + currentTime;
                            String imagePath;

                            //	判断GIF图片
                            if(imageFormat == ImageFormat.GIF){
                                // Only GIF keeps its own extension; every other detected format is
                                // saved as .jpg.
                                imagePath = imagePathPrefix + ".gif";
                            }else{
                                imagePath = imagePathPrefix + ".jpg";
                            }

                            FileOutputStream outStream = new FileOutputStream(imagePath);

                            byte[] buffer = new byte[1444];

                            int byteRead;

                            // Copies the pooled bytes to the file one buffer at a time until read
                            // returns -1.
                            while((byteRead = inStream.read(buffer)) != -1){
                                outStream.write(buffer, 0, byteRead);
                            }

                            outStream.close();
                            inStream.close();

                            File file = new File(imagePath);

                            if(file.exists()){

                                // Asks the media scanner to index the new file so it appears in
                                // the gallery.
                                Intent mBroadcast = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
                                mBroadcast.setData(Uri.fromFile(file));
                                sendBroadcast(mBroadcast);

                                mToast.setToastTitle(getString(R.string.imageSavedSuccess));

                            }else{

                                mToast.setToastTitle(getString(R.string.imageSavedFail));
                            }

                        }catch(Exception e){

                            //	图片保存失败
                            mToast.setToastTitle(getString(R.string.imageSavedFail));

                        }finally{
                            // Releases the pooled buffer reference whether the write succeeded or
                            // failed.
                            CloseableReference.closeSafely(ref);
                        }

                    }

                }

            }

            @Override
            public void onFailureImpl(DataSource<CloseableReference<PooledByteBuffer>> dataSource){

                String failMsg = getString(R.string.imageSavedFail);

                Throwable t = dataSource.getFailureCause();

                // A host-resolution failure is reported with the no-network message; any other
                // failure gets the generic save-failed text.
                if(t != null && t.getMessage() != null
                        && t.getMessage().startsWith("Unable to resolve host")){

                    failMsg = getString(R.string.volley_error_internet);
                }

                mToast.setToastTitle(failMsg);
            }
        };

        // Callbacks run on the UI thread, so they can update the toast directly.
        mDataSource.subscribe(dataSubscriber, UiThreadImmediateExecutorService.getInstance());
    }

    //	保存图片Listener
    private AdapterView.OnItemClickListener saveImageListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            // Position 0 saves the image; any other position copies imageUrl and shows the message
            // that copyContent returns.
            if(position == 0){
                //	保存图片
                saveBrowserImage();
            }else{
                //	复制图片地址
                Tools mTool = new Tools();
                String hintStr = mTool.copyContent(BrowserActivity.this, imageUrl);
                mToast.setToastTitle(hintStr);
            }

            // Closes the dialog after either action.
            saveImageDialog.dismiss();
        }
    };

    //	Interface --- 打开链接
    @Override
    public boolean browserEnterLinkView(String url) {

        //	系统软件打开
        if(!url.startsWith("http")){

            //	防止无法处理的链接导致闪退
            try{

                // A URL that does not start with "http" goes to the system as a browsable VIEW
                // intent. Component and selector are cleared so the system resolves it. If
                // startActivity throws, the method returns false so the WebView handles the URL
                // itself.
                Intent mIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                mIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                mIntent.setComponent(null);
                mIntent.setSelector(null);

                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);

                startActivity(mIntent);

            }catch(Exception e){

                //	启动失败
                return false;
            }

        }else{

            //	返回none代表未处理该链接
            String act = (String)StartActivity.startSomeOneActivity(this, url, false, false).get("act");

            // An http or https URL goes to StartActivity. An act of "none" returns false so the
            // WebView loads the URL; any other act, null included, counts as handled, and the
            // method returns true.
            if(act != null && act.equals("none")){
                return false;
            }

        }

        return true;
    }

    //	Interface --- 请求Html开始
    @Override
    public void browserWebViewStarted(String url) {

        //	打开网页
        if(url == null){
            // A null URL becomes an empty string so linkUrl never turns null after the first page.
            url = "";
        }

        // Keeping linkUrl current makes refresh reload this page and gives the share check below
        // the right URL.
        linkUrl = url;

        //	开启进度条动画
        if(mBar.getVisibility() != View.VISIBLE){
            mBar.setVisibility(View.VISIBLE);
        }

        if(rightBtn.getVisibility() != View.GONE){
            rightBtn.setVisibility(View.GONE);
        }

        //	对于本站域名，显示分享Btn
        if(shareBtn != null){

            // The share button is shown only when judgeIsLiBaUrl accepts the new URL and is hidden
            // for every other page.
            Tools mTool = new Tools();
            int mVisibility = mTool.judgeIsLiBaUrl(linkUrl) ? View.VISIBLE : View.GONE;

            shareBtn.setVisibility(mVisibility);
        }
    }

    @Override
    public void browserWebViewFinish(String url, String title) {

        // The title comes from the WebView itself, not from the title parameter.
        titleTv.setText(mWebView.getTitle());

        if(mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }

        if(rightBtn.getVisibility() != View.VISIBLE){
            rightBtn.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void browserWebViewError(int errorType) {

        if(mBar.getVisibility() != View.GONE){
            mBar.setVisibility(View.GONE);
        }

        if(rightBtn.getVisibility() != View.VISIBLE){
            rightBtn.setVisibility(View.VISIBLE);
        }

        // Type 1, as sent by loadBrowserWebView when offline, shows the no-network message; every
        // other value shows the service error.
        int messageId = errorType == 1 ? R.string.volley_error_internet : R.string.volley_error_service;
        mToast.setToastTitle(getString(messageId));
    }

    //	BrowserShareDialogListener
    @Override
    public void browserShareAction(SHARE_MEDIA type, String alertStr) {

        // A non-null alertStr means the dialog is only reporting a message, so it is shown and
        // nothing is shared.
        if(alertStr != null){
            mToast.setToastTitle(alertStr);
        }else{

            //	分享内容
            final String shareUrl = mWebView.getUrl();

            // With no URL loaded yet there is nothing to share, so a failure toast is shown
            // instead.
            if(shareUrl == null){

                String alertMsg = getString(R.string.browserShareFail);

                mToast.setToastTitle(alertMsg);

                return;
            }

            //	网络情况判定
            if(SystemConfiguration.isNetworkAvailable(this)){

                //	最终分享标题
                String title = mWebView.getTitle();

                // The URL stands in as the title when the page has none.
                if(title == null) title = shareUrl;

                //	分享说明
                String description = shareUrl;

                UMImage thumb = new UMImage(this, R.mipmap.ic_launcher);

                ShareAction shareAction = new ShareAction(this).setPlatform(type).setCallback(umShareListener);
                UMWeb web = new UMWeb(shareUrl);
                web.setThumb(thumb);  //缩略图

                // WEIXIN gets a title and a description, WEIXIN_CIRCLE gets only a title, and QQ,
                // QZONE and SINA get both. Any other platform gets only a description, made of the
                // title, two spaces and the URL; for example, title "News" and URL u give "News
                // u".
                if(type == SHARE_MEDIA.WEIXIN || type == SHARE_MEDIA.WEIXIN_CIRCLE){

                    if(type == SHARE_MEDIA.WEIXIN){
                        web.setTitle(title);//标题
                        web.setDescription(description);//描述
                    }else{
                        web.setTitle(title);//标题
                    }

                }else if(type == SHARE_MEDIA.QQ || type == SHARE_MEDIA.QZONE){

                    web.setTitle(title);//标题
                    web.setDescription(description);//描述

                }else if(type == SHARE_MEDIA.SINA){

                    web.setTitle(title);//标题
                    web.setDescription(description);//描述

                }else{

                    description = title + "  " + shareUrl;
                    web.setDescription(description);//描述
                }

                shareAction.withMedia(web).share();

            }else{
                //	无网络
                String alertMsg = getString(R.string.volley_error_internet);
                mToast.setToastTitle(alertMsg);
            }

        }
    }

    //	分享回调
    private UMShareListener umShareListener = new UMShareListener() {

        // The wait toast appears when sharing starts; success and cancel show nothing.
        @Override
        public void onStart(SHARE_MEDIA share_media) {
            mToast.setToastTitle("请稍等...");
        }

        @Override
        public void onResult(SHARE_MEDIA share_media) {

        }

        @Override
        public void onError(SHARE_MEDIA share_media, Throwable throwable) {
            //	分享失败
            browserShareResultTips(getString(R.string.shareFail));
        }

        @Override
        public void onCancel(SHARE_MEDIA share_media) {

        }
    };

    //	分享结果提示
    private void browserShareResultTips(final String tipsMsg){

        // Posts to the UI thread before touching the toast, so it can be called from any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mToast.setToastTitle(tipsMsg);
            }
        });
    }

    //	监听返回事件
    @Override
    public void onBackPressed() {

        // The back key matches the back button: it steps back in history and shows close for a
        // one-tap exit, or it finishes the activity when no history is left.
        if(mWebView.canGoBack()){

            //	后退
            mWebView.goBack();

            if(closeBtn.getVisibility() != View.VISIBLE){
                closeBtn.setVisibility(View.VISIBLE);
            }

        }else{

            //	关闭页面
            finish();
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);

        //  分享回调接口
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, intent);

        // Cancelled picks, or picks with no data, pass null to the waiting callback; the
        // single-Uri callback is checked first.
        if(requestCode == REQUEST_CODE_PICK_IMAGE){
            if(mUploadMessage != null){

                Uri result = (resultCode != RESULT_OK || intent == null) ? null : intent.getData();

                mUploadMessage.onReceiveValue(result);
                mUploadMessage = null;
            }else if(mValueCallback != null){
                Uri[] result = new Uri[1];
                result[0] = (resultCode != RESULT_OK || intent == null) ? null : intent.getData();

                // A missing result is passed as null so the request still completes, and the
                // callback is cleared.
                mValueCallback.onReceiveValue(result[0] != null ? result : null);

                mValueCallback = null;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Request code 200 means read-storage permission; if it is denied or the result is empty,
        // the openReadSDCard hint is shown. Other codes go to the base class.
        if(requestCode == 200) {

            if (grantResults.length <= 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {

                String failMsg = getString(R.string.openReadSDCard);
                mToast.setToastTitle(failMsg);
            }

        }else{

            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    //	Click Event
    private class onBrowserActivityListener implements View.OnClickListener{

        /**
         * Chooses the action run by onClick, using the tags set in initNavigation.
         */
        private final int buttonTag;

        private onBrowserActivityListener(int tag){
            buttonTag = tag;
        }

        @Override
        public void onClick(View view) {

            switch (buttonTag){

                //	回退按钮
                case 100:
                    {
                        // Same as onBackPressed, except that close is shown without first checking
                        // whether it is already visible.
                        if(mWebView.canGoBack()){

                            //	后退
                            mWebView.goBack();

                            closeBtn.setVisibility(View.VISIBLE);

                        }else{

                            //	关闭页面
                            finish();
                        }

                        break;
                    }

                //	关闭按钮
                case 101:
                    {
                        finish();
                        break;
                    }

                //	刷新按钮
                case 102:
                    {
                        // Reloads linkUrl, which is the current page, and checks the network again
                        // first.
                        loadBrowserWebView();
                        break;
                    }

                //	分享按钮
                case 103:
                    {
                        // The dialog is made once; when it is reused, it is scrolled back to its
                        // left edge before being shown.
                        if(mDialog == null){

                            mDialog = new BrowserShareDialog(BrowserActivity.this);
                            mDialog.setBrowserShareListener(BrowserActivity.this);

                        }else{
                            mDialog.setBrowserShareScrollToLeft();
                        }

                        mDialog.show();

                        break;
                    }

            }
        }
    }
}
