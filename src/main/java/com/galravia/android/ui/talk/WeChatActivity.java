/*
 * Lets the user set a WeChat ID and whether it is shown, then saves both to the server. The ID
 * itself is edited in TitleActivity opened with viewType 5. On confirm that screen calls
 * refreshTitle here instead of returning a result, which fills the button and enables confirm.
 * Confirm runs weChatService, which reads the switch and posts the ID and flag. On success it
 * returns both through setResult and finishes.
 */
package com.galravia.android.ui.talk;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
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
import com.galravia.android.widget.SwitchButton;

import java.util.Map;

import org.json.JSONObject;

public class WeChatActivity extends BaseActivity implements View.OnClickListener {

    private Button sendBtn;
    private Button weChatIdBtn;
    private TextView showTv;
    private SwitchButton switchBtn;

    /**
     * The current ID, null or empty until one arrives by intent or through refreshTitle; confirm
     * stays disabled meanwhile.
     */
    private String weChatId;
    /**
     * The visibility flag, true when the caller passes none; it is read again from the switch just
     * before each save.
     */
    private boolean isShow;

    private CustomRequest mRequest;

    private CustomToast mToast;
    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_wechat);
        Intent mIntent=getIntent();
        weChatId=mIntent.getStringExtra("weChatId");
        isShow=mIntent.getBooleanExtra("isShow",true);
        this.initView();
        // Runs after initView because it restyles the buttons and text views that initView looks
        // up.
        nightModel(false);
        mToast=addToastView(rootView);
    }

    public void initView() {
        super.initView();
        QueueName="weChat_queue";
        rootView = (RelativeLayout) findViewById(R.id.weChat_layout);
        titleTv.setText("设置微信号");
        setNavStyle(false, false);
        sendBtn = createSendButton("确定");
        sendBtn.setOnClickListener(this);
        weChatIdBtn= (Button) findViewById(R.id.weChat_btn);
        weChatIdBtn.setOnClickListener(this);
        RelativeLayout.LayoutParams liParams= (RelativeLayout.LayoutParams) weChatIdBtn.getLayoutParams();
        liParams.topMargin=MainActivity.navigationHeight+SystemConfiguration.dip2px(this, 15);
        // With no ID there is nothing to save, so confirm starts disabled until refreshTitle
        // enables it.
        if(TextUtils.isEmpty(weChatId)){
            sendBtn.setEnabled(false);
        }else{
            weChatIdBtn.setText(weChatId);
        }
        showTv=(TextView)findViewById(R.id.weChat_tv);
        switchBtn = (SwitchButton) findViewById(R.id.weChat_switch);
        switchBtn.setChecked(isShow);
    }

    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);
        // color_0, color_2 and color_3 first hold resource ids and are then overwritten with
        // resolved colour values; color_1 holds a mipmap drawable id, not a colour.
        int sendColor,sendBg,color_0,color_1,color_2,color_3;
        if (nightModelUtil.isNightModel()) {
            sendColor = R.color.send_n;
            sendBg = R.drawable.selector_send_n;
            color_0 = R.color.item_normal_n;
            color_1 = R.mipmap.item_indicator_n;
            color_2 = R.color.color_c6;
            color_3 = R.color.color_6;
        } else {
            sendColor = R.color.send_d;
            sendBg = R.drawable.selector_send_d;
            color_0 = R.color.item_normal_d;
            color_1 = R.mipmap.item_indicator_d;
            color_2 = R.color.color_3;
            color_3 = R.color.color_b;
        }
        Resources resource=getResources();
        sendBtn.setTextColor(resource.getColorStateList(sendColor));
        sendBtn.setBackground(resource.getDrawable(sendBg));

        color_0=resource.getColor(color_0);
        weChatIdBtn.setBackgroundColor(color_0);
        color_2=resource.getColor(color_2);
        weChatIdBtn.setTextColor(color_2);
        color_3=resource.getColor(color_3);
        weChatIdBtn.setHintTextColor(color_3);

        // The indicator is sized square from its minimum width and placed at the button's right
        // edge; setCompoundDrawables needs bounds set beforehand.
        Drawable topDrawable = resource.getDrawable(color_1);
        int IconWidth = topDrawable.getMinimumWidth();
        topDrawable.setBounds(0, 0, IconWidth, IconWidth);
        weChatIdBtn.setCompoundDrawables(null, null, topDrawable, null);

        // The show row reuses the ID button's background and text colours.
        showTv.setBackgroundColor(color_0);
        showTv.setTextColor(color_2);
        TextView hintTv= (TextView) findViewById(R.id.weChat_hint);
        hintTv.setTextColor(color_3);
    }

    protected void customOnResume(boolean sessionChanged){
        super.customOnResume(sessionChanged);
        // A changed session closes the screen rather than saving under a different login.
        if(sessionChanged){
            isFadeOut=true;
            finish();
        }
    }

    private void weChatService(){
        // Drops any earlier save still pending, so only the latest tap's request can finish the
        // screen.
        Tools.cancelRequest(mRequest);

        RequestService service=new RequestService(this);
        // The switch is read at send time, so the request and the returned result carry the same
        // flag.
        isShow = switchBtn.isChecked();
        Map<String,String> params=service.weChatParams(weChatId,isShow);

        Response.Listener<JSONObject> responseListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Success hands the saved ID and flag back with RESULT_OK before closing.
                if (ParseJsonData.parseResultCode(response)) {
                    Intent intent=new Intent();
                    intent.putExtra("weChatId", weChatId);
                    intent.putExtra("isShow", isShow);
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    // Server refusals map to a message: empty or non-Chinese text becomes the
                    // generic error, and an expired session also opens the login screen.
                    String message = response.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                        message = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(WeChatActivity.this, null);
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
                // Network failures are reported through VolleyErrorHelper and leave the screen
                // open for a retry.
                String message= VolleyErrorHelper.failMessage(getBaseContext(),error);
                mToast.setToastTitle(message);
            }
        };

        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", responseListener, errorListener, params);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * Called directly by TitleActivity after a changed, non-blank ID is confirmed there, which is
     * why it also enables confirm.
     */
    public void refreshTitle(String weChatId){
        sendBtn.setEnabled(true);
        this.weChatId=weChatId;
        weChatIdBtn.setText(weChatId);
    }

    @Override
    public void onClick(View v) {
        // The send button is matched by identity and the ID button by view id. The ID screen is
        // opened without expecting a result because it reports back through refreshTitle.
        if(v==sendBtn){
            weChatService();
        }else if(v.getId() == R.id.weChat_btn){
            Intent intent = new Intent(this, TitleActivity.class);
            intent.putExtra("viewType",5);
            intent.putExtra("title",weChatId);
            startActivity(intent);
        }
    }
}
