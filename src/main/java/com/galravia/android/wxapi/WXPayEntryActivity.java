package com.galravia.android.wxapi;

import android.app.Activity;
import android.os.Bundle;

import com.galravia.android.CustomApplication;
import com.galravia.android.ui.MainActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * WeChat opens this page with the answer to a pay request; the answer only starts
 * MainActivity.checkPayResult(), which asks the backend for the trade's state.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID").handleIntent(getIntent(), this);
        finish();
    }

    @Override
    public void onReq(BaseReq req) {
    }

    /**
     * The answer's code is never read: cancel, failure and success all lead to the same backend
     * check.
     */
    @Override
    public void onResp(BaseResp resp) {
        // Leaves the activity list first, so checkPayResult takes the page below this one as the top page.
        CustomApplication mApplication = CustomApplication.getInstance();
        mApplication.removeActivity(this);
        MainActivity mainActivity = mApplication.getMainActivity();
        // Null when the main page is gone; then nothing checks the pay result.
        if (mainActivity != null) {
            mainActivity.checkPayResult();
        }
    }
}
