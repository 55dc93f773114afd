/*
 * Edits the account's email address. The field is filled from the "email" extra, and either the
 * Done key or the complete button submits it. emailService sends the trimmed address through a
 * CustomRequest on the "email_queue" queue. On success it passes the new address to every open
 * AccountSetActivity, shows a toast and finishes after 500 ms. On failure it shows the server
 * message or the Volley error text in the toast.
 */
package com.galravia.android.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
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
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EmailActivity extends BaseActivity {

    /**
     * Holds the exact value that was sent, so the success callback reports it even if the field
     * changes while the request is running.
     */
    private String emailContent;

    private EditText emailEt;
    private RelativeLayout mLayout;
    /**
     * Keeps the latest request so the next submit can hand it to Tools.cancelRequest.
     */
    private CustomRequest mRequest;
    private CustomToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
        initView();
        // addToastView receives mLayout, which initView assigned just before.
        mToast = addToastView(mLayout);
        nightModel(false);

        Intent mIntent = getIntent();
        if (mIntent != null) {
            emailEt.setText(mIntent.getStringExtra("email"));
        }
    }

    @Override
    public void initView() {
        super.initView();

        // Tag under which emailService adds its request to the application's request queue.
        QueueName = "email_queue";

        titleTv.setText(getString(R.string.accountSet_email));
        navLayout.removeView(rightBtn);
        addRightTextButton(getString(R.string.complete)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                emailService();
            }
        });

        mLayout = (RelativeLayout) findViewById(R.id.email_layout);
        emailEt = (EditText) findViewById(R.id.email_et);

        RelativeLayout.LayoutParams mParams;

        // 设置空间margin_top
        mParams = (RelativeLayout.LayoutParams) emailEt.getLayoutParams();
        // Places the field below the navigation bar, in addition to the top margin.
        mParams.addRule(RelativeLayout.BELOW, R.id.nav_layout);
        mParams.topMargin = (int) getResources().getDimension(R.dimen.normal_margin_middle);

        emailEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean isSuccess = false;
                // Only the Done action submits and returns true to consume the event; other
                // actions return false and get the default handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    emailService();
                    isSuccess = true;
                }
                return isSuccess;
            }
        });
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        nightModelUtil.backgroundColor(emailEt, R.color.white, R.color.item_normal_n);
        nightModelUtil.textColor(emailEt, R.color.color_3, R.color.color_a);
        nightModelUtil.hintTextColor(emailEt, R.color.color_a, R.color.color_6);
        nightModelUtil.editTextCursorColor(emailEt);
    }

    private void emailService() {
        // Any earlier request is passed to Tools.cancelRequest before the field is replaced with a
        // new one.
        Tools.cancelRequest(mRequest);

        emailContent = emailEt.getText().toString().trim();

        RequestService mService = new RequestService(this);

        // RequestService builds the POST parameters from the trimmed address.
        Map<String, String> paramsMap = mService.changeEmailParams(emailContent);

        mRequest = new CustomRequest(
                "https://m.club.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject jb) {
                        // ParseJsonData.parseResultCode decides from the response JSON whether the
                        // change succeeded.
                        if (ParseJsonData.parseResultCode(jb)) {
                            mToast.setToastTitle(getString(R.string.changeSuccess));

                            // Every tracked activity is checked, so each open AccountSetActivity
                            // is given the new address.
                            List<Activity> activityList = CustomApplication.getInstance().getActivities();
                            for (Activity activity : activityList) {
                                if (activity instanceof AccountSetActivity) {
                                    ((AccountSetActivity)activity).changeEmailSuccess(emailContent);
                                }
                            }

                            // The 500 ms delay keeps the success toast visible before the screen
                            // closes.
                            Handler mHandler = new Handler();
                            mHandler.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    finish();
                                }
                            }, 500);
                        } else {
                            // optString returns an empty string when the key is absent, so the
                            // comparison below works without a null check. The session error code
                            // is replaced by the localized expiry message.
                            String failMsg = jb.optString("message");

                            if (failMsg.equals("SESSIONHASH_NOT_EXIST")) {
                                failMsg = getString(R.string.volley_error_pastDue);
                            }

                            mToast.setToastTitle(failMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // VolleyErrorHelper turns the network error into text for the toast.
                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        mToast.setToastTitle(failMsg);
                    }
                },
                paramsMap);

        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

}
