/*
 * Collects a title and a description and posts them, together with the viewType from the intent,
 * as a CustomRequest queued under QueueName. The send button checks that both fields are non-empty
 * after trimming, locks the fields and sends. Any earlier request still held is cancelled first.
 * The response leads to postStickResult, with null meaning success. On success it finishes the
 * activity just below this one in the application's list, then closes itself after 350 ms. On
 * failure it unlocks the fields and shows the message in the toast. finish removes any pending
 * delayed close.
 */
package com.galravia.android.ui.stick;

import android.app.Activity;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class PostStickActivity extends BaseActivity {

    private EditText titleEt, contentEt;
    private Button sendBtn;
    private CustomToast mToast;
    private Handler mHandler;
    /**
     * Set only on success; finish removes this runnable so a delayed close cannot run after the
     * activity has already finished.
     */
    private Runnable mRunnable;
    private int viewType;
    private String titleStr, contentStr;
    /**
     * Kept so a new send cancels any earlier request still held here.
     */
    private CustomRequest mRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_stick);
        // Defaults to 0 and is sent as the "type" parameter.
        viewType = getIntent().getIntExtra("viewType", 0);
        initView();
        // Must follow initView, which assigns rootView.
        mToast = addToastView(rootView);
        nightModel(false);
    }

    @Override
    public void finish() {
        if (mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        // The queue name that postStickService adds the request under.
        QueueName = "postStick_queue";
        rootView = (RelativeLayout) findViewById(R.id.postStick_layout);
        titleTv.setText("需求发布");
        setNavStyle(false, true);
        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String toastTitle = null;
                titleStr = titleEt.getText().toString().trim();
                // The title is checked first, and the content is only read when a title exists.
                // With an empty title, only the title message shows, whatever the content holds.
                if (titleStr.length() == 0){
                    toastTitle = "标题不能为空!";
                }else {
                    contentStr = contentEt.getText().toString().trim();
                    if (contentStr.length() == 0){
                        toastTitle = "描述不能为空!";
                    }else {
                        postStickService();
                    }
                }
                if (toastTitle != null){
                    mToast.setToastTitle(toastTitle);
                }
            }
        });
        titleEt = (EditText) findViewById(R.id.postStick_title);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) titleEt.getLayoutParams();
        params.topMargin = MainActivity.navigationHeight;
        nightModelUtil.editTextCursorColor(titleEt);
        contentEt = (EditText) findViewById(R.id.postStick_content);
        nightModelUtil.editTextCursorColor(contentEt);
        contentEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Consumes only editor actions with IME_ACTION_UNSPECIFIED and passes the rest on.
                return actionId == EditorInfo.IME_ACTION_UNSPECIFIED;
            }
        });

    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        Resources resources = getResources();
        int theme_color;
        int word_color;
        int hint_color;
        int line_c;
        if (nightModelUtil.isNightModel()){
            theme_color = R.color.item_normal_n;
            word_color = R.color.word_color_n;
            hint_color = R.color.color_6;
            // Grey level for the divider, used for red, green and blue alike: 0x55 at night, 0xdd
            // by day.
            line_c = 0x55;
        }else{
            theme_color = R.color.nav_bg_d;
            word_color = R.color.word_color_d;
            hint_color = R.color.color_c6;
            line_c = 0xdd;
        }
        rootView.setBackgroundColor(resources.getColor(theme_color));
        titleEt.setTextColor(resources.getColor(word_color));
        titleEt.setHintTextColor(resources.getColor(hint_color));
        findViewById(R.id.custom_line).setBackgroundColor(Color.rgb(line_c, line_c, line_c));
        contentEt.setTextColor(resources.getColor(word_color));
        contentEt.setHintTextColor(resources.getColor(hint_color));
    }

    private void postStickService(){
        // Locks both text fields until postStickResult reports an error.
        setPostStickWidgetEnabled(false);
        Tools.cancelRequest(mRequest);
        mToast.setToastTitle(getString(R.string.sending));
        // The type, title and content go through RequestService.postStickParams, which builds the
        // posted form map.
        Map<String,String> stickMap = new RequestService(this).postStickParams(ImmutableMap.of("type",String.valueOf(viewType), "title",titleStr, "content",contentStr));
        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)){
                    postStickResult(null);
                }else{
                    // An empty message becomes the generic service error. "SESSIONHASH_NOT_EXIST"
                    // becomes the expired-session text and also opens the login screen. A message
                    // that Tools.noContainChinese flags becomes the generic service error; any
                    // other message is shown as the server sent it.
                    String errInfo = response.optString("message");
                    if (TextUtils.isEmpty(errInfo)) {
                        errInfo = getString(R.string.volley_error_service);
                    }else if ("SESSIONHASH_NOT_EXIST".equals(errInfo)) {
                        errInfo = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(PostStickActivity.this, null);
                    }else if (Tools.noContainChinese(errInfo)){
                        errInfo = getString(R.string.volley_error_service);
                    }
                    postStickResult(errInfo);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures get their text from VolleyErrorHelper and take the
                // same error path.
                String errString = VolleyErrorHelper.failMessage(getBaseContext(), error);
                postStickResult(errString);
            }
        }, stickMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    private void setPostStickWidgetEnabled(boolean enabled){
        titleEt.setEnabled(enabled);
        contentEt.setEnabled(enabled);
    }

    private void postStickResult(String errorString){
        if (errorString == null){
            // Disabled on success so the same post cannot be sent again while the close is
            // pending.
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getResources().getString(R.string.postSuccess));
            List<Activity> activityList = CustomApplication.getInstance().getActivities();
            // indexOf gives -1 when this activity is not in the list and 0 when it is first; both
            // cases finish nothing.
            int thisIndex = activityList.indexOf(this);
            // Finishes the activity directly below this one in the application's list, when
            // there is one.
            if (thisIndex > 0) {
                activityList.get(thisIndex - 1).finish();
            }
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            // Closes itself 350 ms later through finish, which also clears the handler.
            mHandler.postDelayed(mRunnable, 350);
        }else{
            // The send button was never disabled on the error path, so the user can correct the
            // fields and retry.
            setPostStickWidgetEnabled(true);
            mToast.setToastTitle(errorString);
        }
    }
}
