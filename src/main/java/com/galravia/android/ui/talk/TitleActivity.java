/*
 * Edits one short text value, chosen by the integer viewType extra (1 to 5) and prefilled from the
 * title extra: a cover title, an episode title, a live title, a live link or a WeChat ID. initView
 * sets the label, hint and length limit for that type. Both the confirm button and the keyboard's
 * send action lead into titleService. For type 2 the new title is posted to the server and handed
 * back through setResult. Every other type finishes at once and pushes the value straight into the
 * activity just below this one in the application's activity list.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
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
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class TitleActivity extends BaseActivity {

    /**
     * Selects one of five modes, 1 to 5, and indexes the label arrays as viewType-1, so type 3
     * reads the third label.
     */
    private int viewType;//5个
    /**
     * The starting value, never null after onCreate; titleService compares the trimmed input
     * against it so an unchanged value is not saved.
     */
    private String titleStr;
    private Button sendBtn;
    private EditText titleEt;
    /**
     * storyId and talkId are read from the intent only for type 2, the one mode that calls the
     * server; they stay null otherwise.
     */
    private String storyId;
    private String talkId;

    /**
     * The save request in flight, cancelled before a new one is sent so that repeated taps leave
     * only the latest pending.
     */
    private CustomRequest mRequest;

    private CustomToast mToast;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_title);
        Intent mIntent=getIntent();
        viewType=mIntent.getIntExtra("viewType",0);
        titleStr=mIntent.getStringExtra("title");
        // Defaulting a missing title to empty lets initView call length() and titleService call
        // equals() without a null check.
        if(titleStr==null){
            titleStr="";
        }
        if(viewType==2){
            storyId=mIntent.getStringExtra("storyId");
            talkId=mIntent.getStringExtra("talkId");
        }
        imm= (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        this.initView();
        // Runs after initView because it restyles sendBtn and titleEt, which exist only once
        // initView has found or created them.
        nightModel(false);
        mToast=addToastView(rootView);
    }

    public void initView(){
        super.initView();
        QueueName="title_queue";
        rootView= (RelativeLayout) findViewById(R.id.title_layout);
        String[] titleArr={"封面标题","编辑分集标题","直播标题","直播链接","编辑微信号"};
        titleTv.setText(titleArr[viewType-1]);
        setNavStyle(false,false);
        sendBtn=createSendButton("确定");
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titleService();
            }
        });

        titleEt = (EditText) findViewById(R.id.title_et);
        // Types 4 (link) and 5 (WeChat ID) get no length cap and may wrap; the three title types
        // are capped at 14 characters on one line.
        if(viewType!=4&&viewType!=5){
            InputFilter[] filters = {new InputFilter.LengthFilter(14)};
            titleEt.setFilters(filters);
            titleEt.setSingleLine(true);
            titleEt.setMaxLines(1);
        }

        String titleHint="";
        if (viewType == 1) {
            titleHint = "请输入封面标题：14个汉字以内";
        } else if (viewType == 2) {
            titleHint = "请输入标题名称：14个汉字以内";
        } else if (viewType == 3) {
            titleHint = "请输入直播标题：14个汉字以内";
        } else if (viewType == 4) {
            titleHint = "请输入直播链接";
        } else{
            titleHint = "请输入你的微信号";
        }
        titleEt.setHint(titleHint);
        RelativeLayout.LayoutParams liParams = (RelativeLayout.LayoutParams) titleEt.getLayoutParams();
        liParams.topMargin=MainActivity.navigationHeight+SystemConfiguration.dip2px(this, 15);

        nightModelUtil.editTextCursorColor(titleEt);
        titleEt.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before,int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps confirm disabled while the field is empty; whitespace alone still enables
                // it, and titleService then rejects it after trimming.
                boolean isEnabled = s.length() != 0;
                sendBtn.setEnabled(isEnabled);
            }
        });
        titleEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's send key saves just like the confirm button; any other action
                // falls through to default handling.
                if(actionId== EditorInfo.IME_ACTION_SEND){
                    titleService();
                    return  true;
                }
                return false;
            }
        });
        titleEt.setText(titleStr);
        // The length filter also truncates text set here, so for capped types the cursor is
        // clamped to 14. A 20-character title shows 14 characters with the cursor at 14, whereas
        // placing it at 20 would be out of range.
        int sLength=titleStr.length();
        if(viewType!=4&&viewType!=5){
            sLength=Math.min(14,sLength);
        }
        // An empty field needs no cursor move.
        if(sLength!=0){
            titleEt.setSelection(sLength, sLength);
        }
    }

    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        int sendColor,sendBg,editTitleBg,editTitleColor,editHintColor;
        // Only resource ids are picked here; they are resolved once below, so both modes share the
        // same styling code.
        if (nightModelUtil.isNightModel()) {
            sendColor = R.color.send_n;
            sendBg = R.drawable.selector_send_n;
            editTitleBg = R.color.item_normal_n;
            editTitleColor = R.color.color_c;
            editHintColor = R.color.color_6;
        } else {
            sendColor = R.color.send_d;
            sendBg = R.drawable.selector_send_d;
            editTitleBg = R.color.white;
            editTitleColor = R.color.color_3;
            editHintColor = R.color.color_b;
        }
        Resources resource=getResources();
        sendBtn.setTextColor(resource.getColorStateList(sendColor));
        sendBtn.setBackground(resource.getDrawable(sendBg));

        titleEt.setBackgroundColor(resource.getColor(editTitleBg));
        titleEt.setTextColor(resource.getColor(editTitleColor));
        titleEt.setHintTextColor(resource.getColor(editHintColor));
    }

    protected void customOnResume(boolean sessionChanged){
        super.customOnResume(sessionChanged);
        // When the session has changed since this screen was shown, it closes instead of editing
        // under the new session.
        if(sessionChanged){
            isFadeOut=true;
            finish();
        }
    }

    /**
     * Validates the trimmed input, then saves it either remotely (type 2) or by handing it to the
     * previous activity.
     */
    private void titleService(){
        final String newTitle=titleEt.getText().toString().trim();
        // Only blank input is rejected here. The toast names the field from a second label list,
        // so type 5 reports the WeChat ID label.
        if(newTitle.length()==0){
            String[] titleArr={"封面标题","标题名称","直播标题","直播链接","微信号"};
            mToast.setToastTitle(titleArr[viewType-1]+"字数不符合要求");
            return;
        }
        // An unchanged value closes without a request or callback, so the caller receives no
        // result for it.
        if(titleStr.equals(newTitle)){
            finish();
            return;
        }
        if(viewType==2){
            Tools.cancelRequest(mRequest);
            RequestService service=new RequestService(this);
            // The story id, episode id and new title are passed as the three parameters for the
            // title edit.
            Map<String,String> params=service.editStoryTalkTitleParams(ImmutableMap.of(
                    "pond_id",storyId,"quack_id",talkId,"part_title",newTitle));

            Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    // Success returns talkId with the new title so the caller knows which episode
                    // changed; setResult comes before finish() so the result is delivered.
                    if (ParseJsonData.parseResultCode(response)) {
                        Intent intent=new Intent();
                        intent.putExtra("talkId", talkId);
                        intent.putExtra("title", newTitle);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        // An empty message, or one without Chinese characters, is replaced with
                        // the generic service error. The session-expired code shows the expiry
                        // text and also opens the login screen.
                        String message = response.optString("message");
                        if (TextUtils.isEmpty(message)) {
                            message = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                            message = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(TitleActivity.this, null);
                        } else if (Tools.noContainChinese(message)) {
                            message = getString(R.string.volley_error_service);
                        }
                        mToast.setToastTitle(message);
                    }
                }
            };
            Response.ErrorListener errorListener = new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport or HTTP failures are turned into a readable message by
                    // VolleyErrorHelper and shown in the toast.
                    String message= VolleyErrorHelper.failMessage(getBaseContext(),error);
                    mToast.setToastTitle(message);
                }
            };

            mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", responseListener, errorListener, params);
            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        }else{
            // Non-server types close at once and deliver the value by a direct call rather than
            // through setResult.
            finish();
            List<Activity> activityList=CustomApplication.getInstance().getActivities();
            // The target is the activity one position before this one in the application's list;
            // at position 0, or when absent (-1), nothing is updated.
            int position= activityList.indexOf(this);
            if(position>0){
                Activity preActivity=activityList.get(position-1);
                // Only these four screen types accept the value. LiveActivity gets slot 0 for a
                // live title (type 3) and 2 otherwise, for example a live link from type 4.
                if(preActivity instanceof SelectStoryActivity){
                    ((SelectStoryActivity)preActivity).refreshTitle(newTitle);
                }else if(preActivity instanceof PostStoryActivity){
                    ((PostStoryActivity)preActivity).refreshTitle(newTitle);
                }else if(preActivity instanceof LiveActivity){
                    ((LiveActivity)preActivity).refreshTitle(viewType==3? 0: 2,newTitle);
                }else if(preActivity instanceof WeChatActivity){
                    ((WeChatActivity)preActivity).refreshTitle(newTitle);
                }
            }

        }
    }


}
