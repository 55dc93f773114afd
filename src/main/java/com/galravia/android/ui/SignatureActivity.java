/*
 * Lets the user edit their signature, saves it on the server and returns the saved value to the
 * caller. The current value arrives as the signature extra and pre-fills the field. The confirm
 * button in the navigation bar calls signatureService, which finishes at once when nothing
 * changed; otherwise it posts the edit and, on success, hands the server's value back through
 * setResult before finishing. Failures keep the screen open and are shown in mToast.
 */
package com.galravia.android.ui;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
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
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.Map;

import org.json.JSONObject;

public class SignatureActivity extends BaseActivity {
    private CustomToast mToast;
    private CustomRequest mRequest;
    private EditText signatureEt;

    private String signature = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signature);
        // The initial value is kept so that, on confirm, the code can tell whether anything
        // changed.
        signature = getIntent().getStringExtra("signature");
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        initView();
        nightModel(false);
        // The toast is attached after initView because it needs rootView, which initView assigns.
        mToast = addToastView(rootView);
    }

    @Override
    public void initView() {
        super.initView();
        // Requests from this screen are added to the application's request queue under this name.
        QueueName = "signature_queue";
        rootView = findViewById(R.id.signature_layout);

        titleTv.setText("个性签名");

        setNavStyle(false, false);

        createSendButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                signatureService();
            }
        });

        signatureEt = findViewById(R.id.signature_et);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) signatureEt.getLayoutParams();
        // Places the field 15 dp below the navigation bar.
        params.topMargin = MainActivity.navigationHeight + SystemConfiguration.dip2px(this, 15);
        nightModelUtil.editTextCursorColor(signatureEt);
        signatureEt.setText(signature);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // Day colours are chosen first and replaced in night mode, then applied to the field's
        // background, text and hint.
        int item = R.color.white, text = R.color.color_3, psColor= R.color.color_b;
        if (nightModelUtil.isNightModel()) {
            item = R.color.item_normal_n;
            text = R.color.color_c;
            psColor = R.color.color_6;
        }
        Resources resources = getResources();
        signatureEt.setBackgroundColor(resources.getColor(item));
        signatureEt.setTextColor(resources.getColor(text));
        signatureEt.setHintTextColor(resources.getColor(psColor));
    }

    private void signatureService() {
        // Any earlier request is cancelled before the input is checked and a new one is built.
        Tools.cancelRequest(mRequest);
        String newSignature = signatureEt.getText().toString().trim();
        // The comparison uses the trimmed input, so a stored value hi and typed input " hi " count
        // as unchanged, and the screen closes with no request and no result set.
        if (signature.equals(newSignature)) {
            finish();
        } else {
            Map<String, String> param = new RequestService(this).editUserInfoParams(2, newSignature);

            mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseJsonData.parseResultCode(response)) {
                        // On success the server's value is returned, not the typed text; a missing
                        // data object returns an empty string.
                        JSONObject json = response.optJSONObject("data");
                        String tempSignature = "";
                        if (json != null) {
                            tempSignature = json.optString("signature");
                        }
                        Intent intent = new Intent();
                        intent.putExtra("signature", tempSignature);
                        setResult(RESULT_OK, intent);
                        finish();
                    } else {
                        String error = response.optString("message");
                        // Server messages are filtered: an empty one or one with no Chinese text
                        // is replaced by the generic service error, and SESSIONHASH_NOT_EXIST
                        // shows the pastDue message and opens the login screen.
                        if (TextUtils.isEmpty(error)) {
                            error = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(error)) {
                            error = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(SignatureActivity.this, null);
                        } else if (Tools.noContainChinese(error)) {
                            error = getString(R.string.volley_error_service);
                        }
                        mToast.setToastTitle(error);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    // Transport failures are turned into a message by VolleyErrorHelper, and the
                    // screen stays open for another try.
                    String errorLog = VolleyErrorHelper.failMessage(getBaseContext(), error);
                    mToast.setToastTitle(errorLog);
                }
            }, param);

            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        }
    }
}
