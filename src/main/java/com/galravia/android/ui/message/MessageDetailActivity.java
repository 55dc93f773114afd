/*
 * Shows one message conversation in a web view and, when the message type is 3, adds a reply bar
 * for sending text, emoticons and images. Loading starts with a blank page and, after a delay,
 * loads the conversation URL. Controls stay disabled until a page whose URL contains
 * "messageDetail" finishes. Sending runs in this order: optional phone authentication, then
 * optional image compression and upload, then the send request. The field sendTime links each send
 * to a placeholder list item in the page, created through addListItem and later filled in or
 * marked failed through JavaScript.
 */
package com.galravia.android.ui.message;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.gyf.immersionbar.OnKeyboardListener;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.MessageModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.Constant;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.MessageExpressionView;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
import com.nanchen.compresshelper.CompressHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class MessageDetailActivity extends BaseActivity implements View.OnClickListener,
        CustomWebViewClient.CustomWebViewClientListener {

    /**
     * Handed to every PatchProxy.proxy guard in this class and its anonymous listeners.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Read from the "messageModel" intent extra; its user id selects the conversation and its user
     * name becomes the title.
     */
    private MessageModel msgModel;

    private CustomRefreshButton refreshBtn;
    private CustomToast mToast;

    private ProgressBar mBar;
    private CustomWebView mWebView;

    private ImageButton emoticonBtn,addImageBtn;
    private EditText msgEt;
    private Button sendBtn;
    private LinearLayout bottomView;
    private MessageExpressionView expressionView;
    /**
     * True only for message type 3; when false the reply views are removed from the layout and
     * their fields stay null, so code touching them checks this flag first.
     */
    private boolean isNotSystemMsg;

    /**
     * The running flags of these two requests tell sendMessageService whether a send is still in
     * progress.
     */
    private MultipartRequest imageRequest;
    /**
     * Holds the phone authentication request first and is then reused for the send request itself.
     */
    private CustomRequest authRequest;
    private CustomRequest userInfoRequest;

    /**
     * Zero means no send is pending; otherwise it holds the millisecond time used as the id of the
     * placeholder item in the page.
     */
    private long sendTime;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Like most methods here, the body is skipped when PatchProxy reports the call as
        // supported.
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1205, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        msgModel = getIntent().getParcelableExtra("messageModel");
        // imm is fetched only for the reply case, because every method that uses it runs only when
        // the reply bar exists.
        isNotSystemMsg = (msgModel.getMsgType() == 3);
        if(isNotSystemMsg){
            imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        }
        // initView must run before addToastView, because it assigns rootView, and before
        // nightModel, because that styles views found in initView.
        initView();
        mToast = addToastView(rootView);
        nightModel(false);
        loadMsgDetailWebView();
    }

    @Override
    public void onDestroy() {
        // The web view is cleared and set to null, so a delayed load from loadMsgDetailWebView
        // that fires after destruction sees null and returns.
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1206, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDestroy();
        try {
            if(mWebView != null){
                Tools.clearWebView(mWebView);
                mWebView = null;
            }
        }catch (Exception ignore){

        }
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1207, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        if(isNotSystemMsg){
            /*界面新布局键盘回调是否可见*/
            int keyboardMode = getWindow().getAttributes().softInputMode;
            // Lets the immersion bar resize the layout for the keyboard using the window's own
            // softInputMode, so the reply bar stays above the keyboard.
            mImmersionBar.keyboardEnable(true,keyboardMode);
            mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
                @Override
                public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                    if (PatchProxy.proxy(new Object[]{new Byte(isPopup ? (byte) 1 : (byte) 0), new Integer(keyboardHeight)}, this, changeQuickRedirect, false, 1227, new Class[]{Boolean.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
                        return;
                    }
                    // When the keyboard opens, the emoticon panel is closed and the button
                    // deselected, so the keyboard and the panel never show together.
                    if (isPopup) {
                        //弹出键盘
                        msgEt.setCursorVisible(true);
                        emoticonBtn.setSelected(false);
                        expressionView.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Requests added under this queue name can be handled as one group, and the auth helper
        // receives the same name.
        QueueName = "msg_detail_queue";
        rootView = (RelativeLayout) findViewById(R.id.msg_detail_layout);

        titleTv.setText(msgModel.getUserName());
        setNavStyle(false,true);

        mWebView = (CustomWebView) findViewById(R.id.msg_detail_webView);
        mWebView.setWebViewClient(new CustomWebViewClient(this));
        RelativeLayout.LayoutParams webParams = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
        // Pushes the web view below the navigation bar by the height MainActivity reports.
        webParams.topMargin = MainActivity.navigationHeight;

        bottomView = (LinearLayout) findViewById(R.id.msg_detail_bottomView);
        View shadowView = findViewById(R.id.msg_detail_shadow);

        if(isNotSystemMsg){
            bottomView.setVisibility(View.VISIBLE);

            RelativeLayout.LayoutParams webParam = (RelativeLayout.LayoutParams) mWebView.getLayoutParams();
            // The web view now ends above the bottom bar instead of running under it.
            webParam.addRule(RelativeLayout.ABOVE,R.id.msg_detail_bottomView);

            msgEt = (EditText)findViewById(R.id.msg_detail_et);
            msgEt.requestFocus();
            // The cursor stays hidden until the keyboard opens or the emoticon button is pressed,
            // even though the field already has focus.
            msgEt.setCursorVisible(false);
            nightModelUtil.editTextCursorColor(msgEt);
            msgEt.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence sequence, int start, int before, int count) {
                    if(PatchProxy.proxy(new Object[]{sequence, new Integer(start), new Integer(before), new Integer(count)}, this, changeQuickRedirect, false, 1231, new Class[]{CharSequence.class, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported){
                        return;
                    }

                    // Whitespace-only text counts as empty: typing "  " still shows the add-image
                    // button, while "a" swaps it for the send button.
                    if(sequence.toString().trim().length() ==0){
                        addImageBtn.setVisibility(View.VISIBLE);
                        sendBtn.setVisibility(View.GONE);
                    } else {
                        addImageBtn.setVisibility(View.GONE);
                        sendBtn.setVisibility(View.VISIBLE);
                    }
                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });

            expressionView = (MessageExpressionView)findViewById(R.id.msg_detail_expression);
            expressionView.setContentEt(msgEt);
            emoticonBtn = (ImageButton)findViewById(R.id.msg_detail_emoticonBtn);
            emoticonBtn.setSelected(false);
            emoticonBtn.setOnClickListener(MessageDetailActivity.this);
            addImageBtn = (ImageButton)findViewById(R.id.msg_detail_addImageBtn);
            addImageBtn.setOnClickListener(MessageDetailActivity.this);
            sendBtn = (Button)findViewById(R.id.msg_detail_sendBtn);
            sendBtn.setOnClickListener(MessageDetailActivity.this);

            mWebView.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    PatchProxyResult result = PatchProxy.proxy(new Object[]{v, event}, this, changeQuickRedirect, false, 1232, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
                    if (result.isSupported) {
                        return (Boolean) result.result;
                    } else {
                        switch (event.getAction()) {
                            case MotionEvent.ACTION_DOWN:
                                // A tap on the conversation closes the keyboard and the emoticon
                                // panel.
                                resetMessageDetailView();
                                break;
                            case MotionEvent.ACTION_UP: //手指抬起
                            {
                                mWebView.performClick();
                                break;
                            }
                        }
                        // Returning false leaves the event to the web view, so scrolling and links
                        // keep working.
                        return false;
                    }
                }
            });
            Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(Color.BLACK, 0, Gravity.BOTTOM);
            shadowView.setBackgroundDrawable(mDrawable);
        } else {
            // System messages get no reply bar or shadow; these views are removed, not just
            // hidden.
            rootView.removeView(bottomView);
            rootView.removeView(shadowView);
        }

        refreshBtn = (CustomRefreshButton)findViewById(R.id.msg_detail_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.msg_detail_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1208, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        // Reply views are styled only when they exist.
        if(isNotSystemMsg){
            nightModelUtil.backgroundColor(bottomView,R.color.nav_bg_d,R.color.nav_bg_n);
            nightModelUtil.textColor(msgEt,R.color.word_color_d,R.color.word_color_n);
            nightModelUtil.hintTextColor(msgEt,R.color.color_c6,R.color.color_6);
            nightModelUtil.setImageDrawable(emoticonBtn,R.drawable.selector_emoticon_keyboard_d,R.drawable.selector_emoticon_keyboard_n);
            nightModelUtil.setImageDrawable(addImageBtn,R.mipmap.add_image_d,R.mipmap.add_image_n);

            expressionView.messageExpressionNightModel(nightModelUtil);
        }
        refreshBtn.refreshBtnNightModel(mBar);
        // The page is restyled only on an actual mode change, not on the first call from onCreate.
        if(modeChanged){
            mWebView.customWebViewNightModel(nightModelUtil);
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1209, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        // The keyboard and panel are reset before the page reloads.
        if(isNotSystemMsg){
            resetMessageDetailView();
        }
        // The conversation reloads on every resume, so messages that arrived in the meantime
        // appear.
        loadMsgDetailWebView();
    }

    @Override
    public WebView getActivityWebView() {
        return mWebView;
    }

    private void setMessageKeyBoardButtonEnable(boolean enable){
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1210, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Does nothing for system messages, whose controls were never looked up.
        if(!isNotSystemMsg){
            return;
        }
        // Disabled controls are dimmed to 0.7 alpha; the send button is not changed here.
        float alpha = (enable) ? 1.0f : 0.7f;
        msgEt.setEnabled(enable);
        msgEt.setAlpha(alpha);
        emoticonBtn.setEnabled(enable);
        emoticonBtn.setAlpha(alpha);
        addImageBtn.setEnabled(enable);
        addImageBtn.setAlpha(alpha);
    }

    private void msgDetailDataService(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1211, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Any earlier name lookup is cancelled before a new one starts, so only one is in flight.
        Tools.cancelRequest(userInfoRequest);
        final RequestService mService = new RequestService(this);
        final Map<String, String> paramsMap = mService.userInfoParams(msgModel.getUserId());
        userInfoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 1233, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Only a successful result code with a non-null name updates both the model and
                // the title; with no error listener, failures leave the title unchanged.
                if (ParseJsonData.parseResultCode(object)) {
                    if (ParseJsonData.parseResultCode(object)) {
                        String userName = new ParseJsonData().parseUserName(object);
                        if (userName !=null){
                            msgModel.setUserName(userName);
                            titleTv.setText(userName);
                        }
                    }
                }
            }
        }, null, paramsMap);

        CustomApplication.getInstance().addRequestQueue(userInfoRequest, QueueName);
    }


    private void loadMsgDetailWebView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1212, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // The name is fetched only when the model has none, for example when the screen was opened
        // with just a user id.
        if(TextUtils.isEmpty(msgModel.getUserName())){
            msgDetailDataService();
        }
        // Controls stay off until webViewDidFinish sees the conversation URL; "about:blank" does
        // not match it.
        setMessageKeyBoardButtonEnable(false);
        if(mWebView!=null){
            // Loading a blank page first clears the previous conversation while the delayed load
            // waits.
            mWebView.loadUrl("about:blank");
        }
        //延迟加载，
        new Handler().postDelayed(new Runnable() {
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1234, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                // The activity may have been destroyed during the delay, and onDestroy sets the
                // web view to null.
                if(mWebView==null){
                    return;
                }
                Context mContext = getBaseContext();
                if(SystemConfiguration.isNetworkAvailable(mContext)){
                    Map<String, Object> infoMap = new HashMap<>();

                    infoMap.put("msgType" , msgModel.getMsgType());
                    infoMap.put("oppositeId" , msgModel.getUserId());
                    // The "#bottom" fragment is appended after the act URL, so the page opens at
                    // its bottom anchor.
                    String myUrl = RequestService.getWebUrlWithAct(mContext, "messageDetail",infoMap) + "#bottom";
                    mWebView.loadUrl(myUrl);
                } else {
                    // With no network the load is reported as error type 1, which webViewDidError
                    // turns into the internet error text.
                    webViewDidError(null, 1);
                }
            }
        }, Constant.DELAYMILLIS);
    }

    private void resetMessageDetailView(){
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1213, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Requires the reply bar, because msgEt, imm, emoticonBtn and expressionView exist only
        // then.
        msgEt.clearFocus();
        imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
        emoticonBtn.setSelected(false);
        expressionView.setVisibility(View.GONE);
    }

    private void messageDetailAuthService(final String msgContent) {
        if (PatchProxy.proxy(new Object[]{msgContent}, this, changeQuickRedirect, false, 1214, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        SpecificRequest sRequest = new SpecificRequest(this, QueueName);
        // The returned request is kept in authRequest, so a send started while it runs is refused
        // by sendMessageService.
        authRequest = sRequest.phoneAuthentication(authRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object object) {
                if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 1235, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                Boolean isRefresh = (Boolean) object;
                // A Boolean true result marks the user as authenticated, so later taps skip this
                // step.
                if (isRefresh) {
                    MessageDetailActivity.this.mobileAuth = true;
                }
                // The content decides what continues: empty content came from the add-image button
                // and opens the picker; any text is sent.
                if (msgContent.length() != 0) {
                    sendMessageService(msgContent, null);
                } else {
                    msgDetailGetPermission();
                }
            }

            @Override
            public void specificRequestFail(String content) {
                if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 1236, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                mToast.setToastTitle(content);
            }
        });
    }

    private void sendMessageService(final String content, final ImageModel model){
        if (PatchProxy.proxy(new Object[]{content, model}, this, changeQuickRedirect, false, 1215, new Class[]{String.class, ImageModel.class}, Void.TYPE).isSupported) {
            return;
        }

        // The first call of a send adds a placeholder item with id sendTime, e.g.
        // addListItem(1700000000000), before any request starts.
        if(sendTime == 0){
            sendTime = System.currentTimeMillis();
            String jsStr = "addListItem(" + sendTime + ")";
            mWebView.evaluateJavascript(jsStr,null);
        }else{
            // A call while sendTime is set continues only if neither request reports running;
            // otherwise the user is told a message is already being sent.
            if((authRequest != null && authRequest.running)
                    || imageRequest!= null && imageRequest.running ){
                mToast.setToastTitle(getString(R.string.msgIsSending));
                return;
            }
        }

        // Only a text send clears the input field on success.
        final boolean onlyContent = !TextUtils.isEmpty(content);
        String msgContent = content;
        if(TextUtils.isEmpty(content)){
            // With no text, a model whose URL starts with "file" is a local picture that must be
            // uploaded first; the upload then calls back here with the server URL.
            if(model == null || !model.getImageUrl().startsWith("file")){
                msgContent = "";
            } else {
                manageMessageImageData(model);
                return;
            }
        }

        // A text-only send posts an empty pic value.
        String imageUrl = (model != null) ? model.getImageUrl() : "";

        final RequestService mService = new RequestService(this);
        final Map<String, String> messageInfo = ImmutableMap.of(
                "content", msgContent,
                "pic", imageUrl,
                "targetUid", String.valueOf(msgModel.getUserId()));
        final Map<String, String> paramsMap = mService.sendMsgParams(messageInfo);
        authRequest = new CustomRequest( "https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject object) {
                        if (PatchProxy.proxy(new Object[]{object}, this, changeQuickRedirect, false, 1237, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        // On success the returned content fills the placeholder and sendTime
                        // returns to zero; an empty return counts as a failure.
                        if (ParseJsonData.parseResultCode(object)) {
                            String returnContent = ParseJsonData.parseSendMessage(object);
                            if(!TextUtils.isEmpty(returnContent)){
                                if(onlyContent){
                                    msgEt.setText("");
                                }
                                // quote the content so it stays a JavaScript string literal
                                String jsStr = "addListItem(" + sendTime + ", "
                                        + JSONObject.quote(returnContent) + ")";
                                mWebView.evaluateJavascript(jsStr,null);
                                sendTime = 0;
                            }else{
                                sendMessageFail(getString(R.string.volley_error_service));
                            }
                        } else {
                            String failStr = object.optString("message");
                            if(TextUtils.isEmpty(failStr)){
                                failStr = getString(R.string.volley_error_service);
                            } else if("SESSIONHASH_NOT_EXIST".equals(failStr)){
                                failStr = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(MessageDetailActivity.this,null);
                            } else if(Tools.noContainChinese(failStr)){
                                failStr = getString(R.string.volley_error_service);
                            }
                            sendMessageFail(failStr);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1238, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Network and HTTP errors become text through VolleyErrorHelper and mark the
                // placeholder failed.
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(),e);
                sendMessageFail(errorMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(authRequest, QueueName);
    }


    private void sendMessageImageService(final ImageModel imageModel){
        if (PatchProxy.proxy(new Object[]{imageModel}, this, changeQuickRedirect, false, 1216, new Class[]{ImageModel.class}, Void.TYPE).isSupported) {
            return;
        }
        final RequestService mService = new RequestService(this);
        final Map<String, String> paramsMap = mService.feedBackImageParams();
        // Uploads the file as multipart, passing the GIF flag so the request can handle animated
        // files.
        imageRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError e) {
                        if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1239, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(),e);
                        sendMessageFail(errorMsg);
                    }
                }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1228, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (ParseJsonData.parseResultCode(response)) {
                    // The "data" field is taken as the uploaded image URL; it replaces the local
                    // file URL, so sendMessageService sends it as pic instead of uploading again.
                    String imageUrl = response.optString("data");
                    if(imageUrl.length() != 0){
                        imageModel.setImageUrl(imageUrl);
                        sendMessageService("", imageModel);
                    } else {
                        sendMessageFail(getString(R.string.volley_error_service));
                    }
                } else {
                    String failStr = response.optString("message");
                    if(TextUtils.isEmpty(failStr)){
                        failStr = getString(R.string.volley_error_service);
                    } else if("SESSIONHASH_NOT_EXIST".equals(failStr)){
                        failStr = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(MessageDetailActivity.this,null);
                    } else if(Tools.noContainChinese(failStr)){
                        failStr = getString(R.string.volley_error_service);
                    }
                    sendMessageFail(failStr);
                }
            }
        },imageModel.isGIF(),imageModel.getImageFile(),paramsMap);
        CustomApplication.getInstance().addRequestQueue(imageRequest, QueueName);
    }

    private void sendMessageFail(String content){
        if (PatchProxy.proxy(new Object[]{content}, this, changeQuickRedirect, false, 1217, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mToast.setToastTitle(content);
        // Marks the pending placeholder as failed in the page, then resets sendTime so the next
        // send creates a new item.
        String jsStr = "failListItem(" + sendTime + ")";
        mWebView.evaluateJavascript(jsStr,null);
        sendTime = 0;
    }

    private void manageMessageImageData(ImageModel model){
        if (PatchProxy.proxy(new Object[]{model}, this, changeQuickRedirect, false, 1218, new Class[]{ImageModel.class}, Void.TYPE).isSupported) {
            return;
        }
        // GIFs are uploaded untouched; bitmap compression would keep only one frame.
        if(model.isGIF()){
            sendMessageImageService(model);
        } else {
            // Other images are re-encoded into the cache directory, scaled to fit within 850 by
            // 1200 pixels with RGB_565 at quality 100, under a file named after the current
            // milliseconds.
            String mFileName = String.valueOf(System.currentTimeMillis());
            File compressFile = new CompressHelper.Builder(this)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setMaxWidth(850)
                    .setMaxHeight(1200)
                    .setQuality(100)
                    .setFileName(mFileName)
                    .setDestinationDirectoryPath(getCacheDir().getPath())
                    .build()
                    .compressToFile(model.getImageFile());
            // A null result means compression failed, so the placeholder is marked failed instead
            // of uploading.
            if(compressFile!=null){
                model.setImageFile(compressFile);
                sendMessageImageService(model);
            } else {
                sendMessageFail(getString(R.string.selectImageFail));
            }
        }
    }

    private void msgDetailGetPermission() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1219, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        RxPermissions rxPermissions = new RxPermissions(this);
        // Storage permission is requested before the gallery opens; errors and completion are
        // ignored.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Boolean granted) {
                        if (PatchProxy.proxy(new Object[]{granted}, this, changeQuickRedirect, false, 1229, new Class[]{Boolean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        if (granted) {
                            // Old picker cache files are deleted before a new selection is made.
                            PictureFileUtils.deleteCacheDirFile(MessageDetailActivity.this);
                            msgDetailCallSystemAlbum();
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

    private void msgDetailCallSystemAlbum() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1220, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // One image may be picked, GIFs included, with preview; the result comes back in
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this)
                .openGallery(PictureMimeType.ofImage())
                .isGif(true)
                .theme(R.style.picture_black_style)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }


 /*============================================================
        CustomWebViewClientListener
        ============================================================ */

    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{new Byte(isClick ? (byte) 1 : (byte) 0), url}, this, changeQuickRedirect, false, 1221, new Class[]{Boolean.TYPE, String.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        } else {
            // Only a clicked link whose URL contains "act=payBill&" opens the bill screen; every
            // other link goes through startSomeOneActivity.
            if (url.contains("act=payBill&") && isClick) {
                String billNum = "";
                String[] params = url.split("&");
                for (String param : params) {
                    if (param.startsWith("trade_no=")) {
                        // Takes the value after the 9-character "trade_no=" prefix: for
                        // "...act=payBill&trade_no=123&x=1", splitting on "&" yields
                        // "trade_no=123", which gives "123".
                        billNum = param.substring(9);
                        break;
                    }
                }
                if (TextUtils.isEmpty(billNum)) {
                    mToast.setToastTitle("账单号错误!");
                } else {
                    Intent mIntent = new Intent(this, BillActivity.class);
                    mIntent.putExtra("billNum", billNum);
                    startActivity(mIntent);
                }
            } else {
                StartActivity.startSomeOneActivity(this, url, false, true);
            }
            // Returning true tells the client that the link was handled here and not loaded in
            // this web view.
            return true;
        }
    }

    @Override
    public void webStart(String url) {
        if (PatchProxy.proxy(new Object[]{url}, this, changeQuickRedirect, false, 1222, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A load starting shows the progress bar and hides the refresh button from an earlier
        // error.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        if (PatchProxy.proxy(new Object[]{url, title}, this, changeQuickRedirect, false, 1223, new Class[]{String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        // Controls are enabled only for the conversation page, not for the blank page loaded
        // first.
        if(!TextUtils.isEmpty(url) && url.contains("messageDetail")){
            setMessageKeyBoardButtonEnable(true);
        }
        MainActivity mainActivity = CustomApplication.getInstance().getMainActivity();
        // Opening the conversation can change unread counts, so the main screen's menu fragment is
        // asked to run msgCountService.
        if (mainActivity != null) {
            mainActivity.getMenuFragment().msgCountService();
        }

    }

    @Override
    public void webViewDidError(String error, int type) {
        if (PatchProxy.proxy(new Object[]{error, new Integer(type)}, this, changeQuickRedirect, false, 1224, new Class[]{String.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        // When no error text is given, the type picks one: 1 gives the internet error, 3 the
        // expired-session error, and any other value the service error.
        if (error == null) {
            if (type == 1) {
                error = getString(R.string.volley_error_internet);
            } else if (type == 3) {
                error = getString(R.string.volley_error_pastDue);
            } else {
                error = getString(R.string.volley_error_service);
            }
        }
        // The chosen text is shown on the refresh button, which reloads the page when clicked.
        refreshBtn.setRefreshText(error);
    }
    /*============================================================
                           Activity
            ============================================================ */

    @Override
    public void onClick(View v) {
        if (PatchProxy.proxy(new Object[]{v}, this, changeQuickRedirect, false, 1225, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        switch (v.getId()){
            case R.id.msg_detail_refreshBtn: {
                loadMsgDetailWebView();
            }
            break;

            case R.id.msg_detail_emoticonBtn:
                msgEt.requestFocus();
                msgEt.setCursorVisible(true);
                boolean isSelected = emoticonBtn.isSelected();
                // If the panel is open it is closed and the keyboard toggled back; otherwise the
                // keyboard is hidden and the panel shown 350 ms later, once the keyboard is gone.
                if(isSelected){
                    emoticonBtn.setSelected(false);
                    expressionView.setVisibility(View.GONE);
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                } else {
                    emoticonBtn.setSelected(true);
                    new Handler().postDelayed(new Runnable() {
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1230, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            expressionView.setVisibility(View.VISIBLE);
                        }
                    }, 350);
                    imm.hideSoftInputFromWindow(msgEt.getWindowToken(), 0);
                }
                break;
            case R.id.msg_detail_addImageBtn: {
                // Without phone authentication the auth request runs first, with empty content, so
                // its success opens the picker.
                if (mobileAuth) {
                    msgDetailGetPermission();
                } else {
                    messageDetailAuthService("");
                }
                break;
            }
            case R.id.msg_detail_sendBtn: {
                // The raw text is sent; the send button is visible only after a non-whitespace
                // character is typed.
                String msgContent = msgEt.getText().toString();
                if (mobileAuth) {
                    sendMessageService(msgContent, null);
                } else {
                    messageDetailAuthService(msgContent);
                }
                break;
            }

        }
    }



    /*============================================================
                           系统的 回调 函数
            ============================================================ */

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), data}, this, changeQuickRedirect, false, 1226, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful gallery pick is handled; other request codes fall through after the
        // base class.
        if (resultCode == Activity.RESULT_OK && requestCode == PictureConfig.CHOOSE_REQUEST) {
            List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
            if (selectList != null && selectList.size() > 0) {
                // Only the first selected item is used, since the picker allows one.
                ImageModel mImageModel = Tools.getImageModel(selectList.get(0).getPath());
                if (mImageModel.getImageFile() != null) {
                    // Images over the size limit are refused before any placeholder is added;
                    // others enter sendMessageService with empty text, which leads to compression
                    // and upload.
                    if (mImageModel.isBeyondSize()) {
                        mToast.setToastTitle(getString(R.string.beyondSize));
                    } else {
                        sendMessageService("", mImageModel);
                    }
                } else {
                    // A null file from Tools.getImageModel means the pick could not be read.
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }
            } else {
                mToast.setToastTitle(getString(R.string.selectImageFail));
            }
        }
    }

}
