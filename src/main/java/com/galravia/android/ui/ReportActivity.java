/*
 * Lets the user send a written report about a topic or another item identified by Intent extras.
 * onCreate reads the extras, and initView then builds the text field and send button. Typing and
 * night-mode changes both refresh the button's alpha. Pressing send runs reportService, which
 * posts the trimmed text and the ids on the report_queue request queue. The response leads either
 * to reportSendSuccess, which closes the screen shortly after, or to reportSendFail, which lets
 * the user edit and try again.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 举报界面
 */
public class ReportActivity extends BaseActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        if(!PatchProxy.proxy(new Object[]{savedInstanceState},this,changeQuickRedirect,false,655,new Class[]{Bundle.class},Void.TYPE).isSupported){
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_report);
            // Kept for reportSendFail, which checks it for null before use.
            imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            Intent mIntent = getIntent();
            // isTopic defaults to true, and both numeric ids default to 0 when the caller leaves
            // them out. uniqueId stays null if it is absent.
            isTopic = mIntent.getBooleanExtra("isTopic", true);
            uniqueId = mIntent.getStringExtra("uniqueId");
            posterId = mIntent.getIntExtra("posterId", 0);
            postId = mIntent.getIntExtra("postId", 0);
            // initView has to run before nightModel and addToastView. nightModel reads reportEt
            // and sendBtn, and addToastView needs rootView.
            initView();
            nightModel(false);
            mToast = addToastView(rootView);
        }
    }

    @Override
    public void initView() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,656,new Class[0],Void.TYPE).isSupported){
            super.initView();
            // The window's soft input mode is handed to mImmersionBar, so its keyboard handling
            // follows that mode.
            mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
            QueueName = "report_queue";
            rootView = (RelativeLayout) findViewById(R.id.report_layout);
            titleTv.setText(getString(R.string.report));
            setNavStyle(false, true);
            // The button stays clickable even when the field is empty. In that case reportService
            // shows the contentEmpty toast instead of sending.
            sendBtn = createSendButton(getString(R.string.send));
            sendBtn.setOnClickListener(new View.OnClickListener() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void onClick(View v) {
                    if(!PatchProxy.proxy(new Object[]{v},this,changeQuickRedirect,false,663,new Class[]{View.class},Void.TYPE).isSupported){
                        reportService();
                    }
                }
            });
            reportEt = (EditText) findViewById(R.id.report_et);
            RelativeLayout.LayoutParams param = (RelativeLayout.LayoutParams) reportEt.getLayoutParams();
            // Places the text field below the navigation bar.
            param.topMargin = MainActivity.navigationHeight;
            nightModelUtil.editTextCursorColor(reportEt);
            reportEt.addTextChangedListener(new TextWatcher() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    if(!PatchProxy.proxy(new Object[]{s, new Integer(start), new Integer(before), new Integer(count)},this,changeQuickRedirect,false,664,new Class[]{CharSequence.class,int.class,int.class,int.class},Void.TYPE).isSupported){
                        // Each edit recomputes the button alpha from the current text.
                        reportSendBtnAlpha();
                    }

                }

                @Override
                public void afterTextChanged(Editable s) {

                }
            });
        }

    }

    @Override
    public void nightModel(boolean modeChanged) {
        if(!PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)},this,changeQuickRedirect,false,657,new Class[]{boolean.class},Void.TYPE).isSupported){
            super.nightModel(modeChanged);
            // The text and the hint each get one color resource for day mode and one for night
            // mode. The button alpha is then applied again.
            nightModelUtil.textColor(reportEt, R.color.word_color_d, R.color.word_color_n);
            nightModelUtil.hintTextColor(reportEt, R.color.color_c6, R.color.color_6);
            reportSendBtnAlpha();
        }

    }

    @Override
    public void navigationClickListener() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,658,new Class[0],Void.TYPE).isSupported){
            // A tap on the navigation bar moves the cursor to the start of the text.
            reportEt.setSelection(0);
        }

    }

    //设置发送按钮的透明度
    private void reportSendBtnAlpha(){
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,659,new Class[0],Void.TYPE).isSupported){
            String mContent = reportEt.getText().toString().trim();
            // Whitespace-only text counts as empty, so "  " trims to "" and gives 0.6, while " a "
            // gives 1.0. This only dims the button and never disables it.
            float alpha = TextUtils.isEmpty(mContent) ? 0.6f : 1.0f;
            sendBtn.setAlpha(alpha);
        }

    }

    private void reportService() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,660,new Class[0],Void.TYPE).isSupported){
            // Any earlier report request is handed to Tools.cancelRequest before mRequest is
            // reassigned. A second press therefore replaces the first request instead of running
            // alongside it.
            Tools.cancelRequest(mRequest);
            String sendContent = reportEt.getText().toString().trim();
            if (TextUtils.isEmpty(sendContent)) {
                mToast.setToastTitle(getString(R.string.contentEmpty));
            } else {
                mToast.setToastTitle(getString(R.string.sending));
                // Editing is locked while the request runs. Only reportSendFail unlocks it,
                // because a success closes the screen.
                reportEt.setEnabled(false);
                RequestService mService = new RequestService(this);
                Map<String, String> reportInfo = new HashMap<>();
                reportInfo.put("posterUserId", String.valueOf(posterId));
                reportInfo.put("reason", sendContent);
                String uniqueKey;
                // A topic report sends uniqueId as topic_id, and adds post_id only when postId is
                // nonzero. Any other report sends uniqueId as token_id. For isTopic true, uniqueId
                // "88" and postId 0, the map holds posterUserId, reason and topic_id=88.
                if (isTopic) {
                    uniqueKey = "topic_id";
                    if (postId != 0) reportInfo.put("post_id", String.valueOf(postId));
                } else uniqueKey = "token_id";
                reportInfo.put(uniqueKey, uniqueId);
                // reportParams turns these fields into the parameter map that CustomRequest
                // receives.
                Map<String, String> paramsMap = mService.reportParams(reportInfo);
                mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onResponse(JSONObject object) {
                        if(!PatchProxy.proxy(new Object[]{object},this,changeQuickRedirect,false,665,new Class[]{JSONObject.class},Void.TYPE).isSupported){
                            // When the result code fails, the shown text is chosen as follows. An
                            // empty message becomes the generic service error.
                            // SESSIONHASH_NOT_EXIST becomes the expired-session text and also
                            // opens the login screen. A message with no Chinese characters is
                            // replaced by the generic error, and any other message is shown
                            // unchanged.
                            if (ParseJsonData.parseResultCode(object)) reportSendSuccess();
                            else {
                                String failMsg = object.optString("message");
                                if (TextUtils.isEmpty(failMsg)) failMsg = getString(R.string.volley_error_service);
                                else {
                                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                        failMsg = getString(R.string.volley_error_pastDue);
                                        StartActivity.startLogInActivity(ReportActivity.this, null);
                                    } else if (Tools.noContainChinese(failMsg)) {
                                        failMsg = getString(R.string.volley_error_service);
                                    }
                                }
                                reportSendFail(failMsg);
                            }
                        }

                    }

                }, new Response.ErrorListener() {
                    public static ChangeQuickRedirect changeQuickRedirect;

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        if(!PatchProxy.proxy(new Object[]{error},this,changeQuickRedirect,false,666,new Class[]{VolleyError.class},Void.TYPE).isSupported){
                            // Network and HTTP errors are turned into text by VolleyErrorHelper
                            // and go through the same failure path.
                            String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                            reportSendFail(failMsg);
                        }

                    }
                }, paramsMap);
                // The request is queued under QueueName, which initView set to report_queue.
                CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
            }
        }

    }

    private void reportSendSuccess() {
        if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,661,new Class[0],Void.TYPE).isSupported){
            // The send button is disabled so that no second report can be sent during the delay
            // before closing.
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.sendSuccess));
            //提示后稍等再关闭页面
            new Handler().postDelayed(new Runnable() {
                public static ChangeQuickRedirect changeQuickRedirect;

                @Override
                public void run() {
                    if(!PatchProxy.proxy(new Object[0],this,changeQuickRedirect,false,667,new Class[0],Void.TYPE).isSupported){
                        // finish runs 500 ms after the success toast so that the toast stays
                        // visible for a moment. The Handler posts to the looper of the thread that
                        // created it.
                        finish();
                    }
                }
            }, 500);
        }

    }

    private void reportSendFail(String failMsg) {
        if(!PatchProxy.proxy(new Object[]{failMsg},this,changeQuickRedirect,false,662,new Class[]{String.class},Void.TYPE).isSupported){
            // Re-enables the field that reportService locked, so the text can be corrected and
            // sent again.
            reportEt.setEnabled(true);
            if (imm != null) {
                // toggleSoftInput flips the keyboard's current visibility, using HIDE_NOT_ALWAYS,
                // instead of forcing a fixed state.
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            mToast.setToastTitle(failMsg);
        }

    }

    /**
     * These four values are set from Intent extras in onCreate and are read only by reportService.
     */
    private boolean isTopic;
    private String uniqueId;
    private int posterId;
    private int postId;
    private EditText reportEt;
    private Button sendBtn;
    private CustomToast mToast;
    /**
     * Latest report request. It is cancelled at the start of each send.
     */
    private CustomRequest mRequest;
    public static ChangeQuickRedirect changeQuickRedirect;
}
