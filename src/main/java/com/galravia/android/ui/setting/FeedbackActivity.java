/*
 * Collects a text feedback message and at most one optional picture, then posts them to the forum
 * service. Tapping send runs feedbackService; a picture whose URL still starts with "file" is
 * first compressed (unless it is a GIF) and uploaded by feedbackSendImageService. On a successful
 * upload, the returned server URL is written into imageModel and feedbackService runs again, this
 * time posting the text together with that URL. Every success or failure ends in feedBackResult,
 * which either closes the screen after half a second or unlocks the input and shows the message.
 * imageModel is the shared state: onActivityResult sets it, removeImage clears it, and the upload
 * rewrites its URL.
 */
package com.galravia.android.ui.setting;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import com.android.volley.AuthFailureError;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomImageButton;
import com.galravia.android.widget.CustomToast;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.nanchen.compresshelper.CompressHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackActivity extends BaseActivity implements View.OnClickListener, CustomImageButton.CustomImageButtonListener {

    private CustomToast mToast;  //提示框
    private ScrollView mScrollView;
    private String hintText;
    private EditText feedbackEt;
    private CustomImageButton imageButton;
    /**
     * The one attached picture, or null when none is attached; its URL begins with "file" until an
     * upload replaces it with the server's URL.
     */
    private ImageModel imageModel;
    private RelativeLayout bottomView;
    private View coverView;
    private ImageButton addImageBtn;
    private Button sendBtn;

    /**
     * The latest text and image requests are kept so that a new tap on send can cancel them before
     * sending again.
     */
    private CustomRequest mRequest;
    private MultipartRequest imageRequest;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);
        // imm must be assigned before initView, because the touch listener and feedBackResult both
        // null-check and use it.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        hintText = getString(R.string.feedbackTips);
        initView();
        // Runs after initView because it styles the views found there; false skips the image
        // button refresh, which only matters on a mode switch.
        nightModel(false);
        // rootView is assigned inside initView, so the toast can only be attached after that call.
        mToast = addToastView(rootView);
    }

    @Override
    public void finish() {
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
        // Every request from this screen is added under this queue name.
        QueueName = "feedback_queue";
        rootView = (RelativeLayout) findViewById(R.id.feedback_layout);
        titleTv.setText("意见反馈");
        setNavStyle(false, true);
        mScrollView = (ScrollView) findViewById(R.id.feedback_sv);
        RelativeLayout.LayoutParams scrollParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        // Moves the scroll area down by the navigation bar height so its content starts below the
        // bar.
        scrollParams.topMargin = MainActivity.navigationHeight;
        mScrollView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                    // Each touch-down toggles the soft keyboard; returning false below lets the
                    // ScrollView still scroll and receive the click.
                    case MotionEvent.ACTION_DOWN:
                        if (imm != null) {
                            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        mScrollView.performClick();
                        break;
                    default:
                        break;
                }
                return false;
            }
        });
        feedbackEt = (EditText) findViewById(R.id.feedback_et);

        imageButton = (CustomImageButton) findViewById(R.id.feedback_imageBtn);
        //添加删除、查看图片监听器
        imageButton.setCustomImageButtonListener(this);
        bottomView = (RelativeLayout) findViewById(R.id.feedback_bottomView);
        coverView = findViewById(R.id.feedback_coverView);
        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // The cover view gets the same top offset as the scroll area; it is shown while a send is
        // in progress and hidden again on failure.
        coverParams.topMargin = MainActivity.navigationHeight;
        addImageBtn = (ImageButton) findViewById(R.id.feedback_addImage);
        addImageBtn.setOnClickListener(this);
        sendBtn = (Button) findViewById(R.id.feedback_sendBtn);
        sendBtn.setOnClickListener(this);

        nightModelUtil.editTextCursorColor(feedbackEt);
        feedbackEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A null sequence is treated as empty text, so the send button gets its inactive
                // colour and the hint is restored.
                String contentStr = s == null ? "" : s.toString();
                feedbackSendBtnTextColor(contentStr);
                //EditText显示或者隐藏提示语
                feedbackEt.setHint(contentStr.length() != 0 ? " " : hintText);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        nightModelUtil.textColor(feedbackEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(feedbackEt, R.color.color_c6, R.color.color_6);
        nightModelUtil.backgroundColor(bottomView, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.setImageDrawable(addImageBtn, R.mipmap.add_image_d, R.mipmap.add_image_n);

        // The send colour depends on both the text and the current mode, so it is recomputed
        // whenever the mode is applied.
        String contentStr = feedbackEt.getText() == null ? "" : feedbackEt.getText().toString();
        feedbackSendBtnTextColor(contentStr);

        //刷新图片按钮的夜间模式样式
        if(modeChanged){
            imageButton.customImageNightModel();
        }

    }


    private void feedbackSendBtnTextColor(String contentStr){
        // Empty text gives color_9 in night mode or color_6 in day mode; any non-empty text gives
        // liba_blue regardless of mode.
        int hintTextColor = TextUtils.isEmpty(contentStr) ? (nightModelUtil.isNightModel() ? R.color.color_9 : R.color.color_6) : R.color.liba_blue;
        sendBtn.setTextColor(getResources().getColor(hintTextColor));
    }


    @Override
    public void navigationClickListener() {
        // Waits 300 ms before jumping to the top of the scroll area.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 300);
    }

    //提交反馈
    private void feedbackService() {
        // Trimming makes whitespace-only input count as empty, so it is rejected with the
        // contentEmpty toast.
        String sendContent = feedbackEt.getText().toString().trim();
        if(TextUtils.isEmpty(sendContent)){
            mToast.setToastTitle(getString(R.string.contentEmpty));
        }else {
            // Editing is locked and the cover shown before any request; only feedBackResult on
            // failure undoes this, while success closes the screen.
            feedbackEt.setEnabled(false);
            coverView.setVisibility(View.VISIBLE);
            mToast.setToastTitle(getString(R.string.sending));
            // A local "file" URL means the picture has not been uploaded yet. After an upload the
            // URL is the server's, so the second pass takes the else branch and posts the text.
            if (imageModel != null && imageModel.getImageUrl().startsWith("file")) {
                manageFeedbackImageData();
            } else {
                // With no picture, an empty string is sent as the image URL.
                String imageUrlStr = imageModel == null ? "" : imageModel.getImageUrl();
                RequestService mService = new RequestService(this);
                Map<String, String> paramsMap = mService.feedbackParams(sendContent, imageUrlStr);
                mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                        new Response.Listener<JSONObject>() {
                            @Override
                            public void onResponse(JSONObject response) {
                                if (ParseJsonData.parseResultCode(response)) {
                                    // A null message tells feedBackResult the send succeeded.
                                    feedBackResult(null);
                                } else {
                                    String msgStr = response.optString("message");
                                    // An expired session opens the login screen and still reports
                                    // the pastDue text here.
                                    if ("SESSIONHASH_NOT_EXIST".equals(msgStr)) {
                                        StartActivity.startLogInActivity(FeedbackActivity.this, null);
                                    }
                                    // An empty message becomes the generic service error.
                                    // SESSIONHASH_NOT_EXIST becomes the pastDue text. A message
                                    // with no Chinese characters is also replaced by the generic
                                    // error; otherwise the server's own text is shown.
                                    msgStr = TextUtils.isEmpty(msgStr) ? getString(R.string.volley_error_service)
                                            : ("SESSIONHASH_NOT_EXIST".equals(msgStr) ? getString(R.string.volley_error_pastDue) : (Tools.noContainChinese(msgStr) ? getString(R.string.volley_error_service) : msgStr));
                                    feedBackResult(msgStr);
                                }
                            }
                        }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String errorStr = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        feedBackResult(errorStr);
                    }
                }, paramsMap) {
                    @Override
                    public Map<String, String> getHeaders() throws AuthFailureError {
                        // The User-Agent is the device model, OS release, app version name and
                        // screen width, joined by "/".
                        Map<String, String> headers = new HashMap<String, String>();
                        String appVersion = SystemConfiguration.getAppVersionName(getBaseContext());
                        int phoneWidth = SystemConfiguration.getScreenWidth(getBaseContext());
                        headers.put("User-Agent", Build.MODEL + "/" + Build.VERSION.RELEASE + "/" + appVersion + "/" + phoneWidth);
                        return headers;
                    }
                };
                CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
            }
        }
    }

    //处理图片数据
    private void manageFeedbackImageData(){
        // GIFs skip compression and are uploaded with their original file.
        if(imageModel.isGIF()){
            feedbackSendImageService();
        }else{
            //给个新文件名
            String mFileName = String.valueOf(System.currentTimeMillis());
            // Scales the picture to at most 850 by 1200 pixels, stores it as RGB_565 at quality
            // 100, and writes it to the app cache.
            File mFile = new CompressHelper.Builder(this)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setMaxWidth(850.0f)
                    .setMaxHeight(1200f)
                    .setQuality(100)
                    .setFileName(mFileName)
                    .setDestinationDirectoryPath(getCacheDir().getPath())
                    .build().compressToFile(imageModel.getImageFile());
            if(mFile != null) {
                // Swaps in the compressed file so the multipart upload sends it instead of the
                // original.
                imageModel.setImageFile(mFile);
                feedbackSendImageService();
            }else{
                mToast.setToastTitle(getString(R.string.selectImageFail));
            }
        }
    }


    //上传图片
    private void feedbackSendImageService(){
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.feedBackImageParams();
        imageRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorStr = VolleyErrorHelper.failMessage(FeedbackActivity.this.getBaseContext(),error);
                feedBackResult(errorStr);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(ParseJsonData.parseResultCode(response)) {
                    // The uploaded picture's URL arrives in the "data" field; an empty value is
                    // reported as a service error instead of being posted.
                    String imageUrl = response.optString("data");
                    if(!TextUtils.isEmpty(imageUrl)){
                        imageModel.setImageUrl(imageUrl);
                        // Re-entering feedbackService with the server URL now sends the text
                        // request.
                        feedbackService();
                    }else{
                        feedBackResult(getString(R.string.volley_error_service));
                    }
                }else{
                    String msgStr = response.optString("message");
                    if ("SESSIONHASH_NOT_EXIST".equals(msgStr)) {
                        StartActivity.startLogInActivity(FeedbackActivity.this, null);
                    }
                    // Uses the same message mapping as the text request: empty or Chinese-free
                    // messages become the generic error, and an expired session becomes pastDue.
                    msgStr = TextUtils.isEmpty(msgStr) ? getString(R.string.volley_error_service)
                            : ("SESSIONHASH_NOT_EXIST".equals(msgStr) ? getString(R.string.volley_error_pastDue) : (Tools.noContainChinese(msgStr) ? getString(R.string.volley_error_service) : msgStr));
                    feedBackResult(msgStr);
                }
            }
            //是否是GIF
        }, imageModel.isGIF(), imageModel.getImageFile(), paramsMap);
        CustomApplication.getInstance().addRequestQueue(imageRequest, QueueName);
    }


    //返回结果处理
    private void feedBackResult(String msgStr){
        // null means success; any other value is an error text to display.
        if(msgStr == null){
            // Disabling send stops a second submission during the 500 ms before the screen closes.
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.sendSuccess));
            //延迟0.5s关闭
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            }, 500);
        }else {
            // On failure the input is unlocked, the keyboard toggled and the cover hidden, so the
            // user can edit and retry.
            feedbackEt.setEnabled(true);
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            coverView.setVisibility(View.GONE);
            mToast.setToastTitle(msgStr);
        }
    }

    //请求内存读写权限
    private void feedbackGetPermission(){
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                // When storage access is granted, the picture selector's cache is cleared before
                // the gallery opens; a refusal only shows a toast.
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(FeedbackActivity.this);
                    feedbackCallSystemAlbum();
                } else {
                    mToast.setToastTitle(getString(R.string.openReadSDCard));
                }
            }

            @Override
            public void onError(Throwable e) {

            }

            @Override
            public void onComplete() {

            }
        });
    }


    //调用系统相册
    private void feedbackCallSystemAlbum(){
        // Opens a single-selection image gallery that allows GIFs and preview; the choice returns
        // through onActivityResult with CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isGif(true)
                .theme(R.style.picture_black_style)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.feedback_addImage:
                //只允许添加一张图片
                if (imageModel == null) {
                    feedbackGetPermission();
                } else {
                    mToast.setToastTitle("当前只能添加1张图片");
                }
                break;
            case R.id.feedback_sendBtn:
                // Any pending text or image request is cancelled first, so repeated taps leave at
                // most one send in flight from this screen.
                Tools.cancelRequest(mRequest);
                if(imageRequest != null && imageRequest.running){
                    imageRequest.cancel();
                }
                feedbackService();
                break;
            default:
                break;
        }
    }

    @Override
    public void removeImage() {
        // Clears the attachment and resets the button with an empty URL before hiding it; the next
        // send then posts no image.
        imageModel = null;
        imageButton.initImageButton("", false);
        imageButton.setVisibility(View.GONE);
    }

    @Override
    public void clickImage() {
        ArrayList<String> imageUrls = new ArrayList<>();
        // The viewer gets a one-element list, which may hold a local file URL or, after an upload,
        // the server URL.
        imageUrls.add(imageModel.getImageUrl());
        Intent mIntent = new Intent(this, ShowImageActivity.class);
        mIntent.putExtra("showSaveButton", false);
        mIntent.putStringArrayListExtra("imageUrls", imageUrls);
        mIntent.putExtra("initPosition", 0);
        startActivity(mIntent);
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the gallery request is handled; cancelling the picker
        // leaves the current attachment unchanged.
        if (resultCode == RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            // 图片选择结果回调
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if(selectList != null && selectList.size() > 0){
                //因为只允许选取一张图片，所以路径直接取第一张的path
                String path = selectList.get(0).getPath();
                //判断图片格式，异常处理
                ImageModel mImageModel = Tools.getImageModel(path);
                // A null file from getImageModel means the chosen path could not be used as a
                // picture.
                if(mImageModel.getImageFile() == null){
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }else{
                    // Pictures flagged as too large are rejected, and any earlier attachment is
                    // kept.
                    if(mImageModel.isBeyondSize()){
                        mToast.setToastTitle(getString(R.string.beyondSize));
                    }else{
                        imageModel = mImageModel;
                        imageButton.setVisibility(View.VISIBLE);
                        // The 300 ms delay gives the newly visible button time to lay out before
                        // scrolling to the bottom and loading the image into it.
                        imageButton.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                imageButton.initImageButton(imageModel.getImageUrl(), imageModel.isGIF());
                            }
                        },300);
                    }
                }
            }else{
                mToast.setToastTitle(getString(R.string.selectImageFail));
            }
        }
    }
}
