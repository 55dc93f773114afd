/*
 * Shows a screen listing third-party account bindings and lets the user bind or unbind each one
 * through the Umeng share SDK and the forum's interface endpoint. bindingInfoService loads the
 * rows into listData, which BindingAdapter renders and reports taps on through bindingAction. A
 * tap on an unbound row starts an SDK platform-info request, and onComplete turns its data into an
 * add request. A tap on a bound row opens a confirmation dialog whose positive button deletes the
 * SDK authorization, after which onComplete sends the remove request. selectPlatform carries the
 * tapped row's name across these callbacks, and mRequest holds the single request in flight,
 * cancelled whenever a new one starts.
 */
package com.galravia.android.ui.setting;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.BindingAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class BindingActivity extends BaseActivity implements
        BindingAdapter.BindingAdapterListener,
        CustomDialog.CustomDialogListener, UMAuthListener {
    private CustomToast mToast;
    /**
     * Rows shown by mAdapter, which wraps this same list, so every change must be followed by
     * notifyDataSetChanged; each row has a "name" key and, when bound, "openId" and "userName".
     */
    private List<Map<String, Object>> listData;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private BindingAdapter mAdapter;
    private CustomRequest mRequest;
    /**
     * Name of the row last tapped, set in bindingAction and later compared against the localized
     * platform strings to choose the SDK platform and the "pro" request value.
     */
    private String selectPlatform;
    private CustomDialog mDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The order of these steps matters: listData must exist before initView hands it to the
        // adapter, the views must be found before nightModel styles refreshBtn and mBar, and
        // mToast must exist before any request callback can show a message.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding);
        listData = new ArrayList<>();
        initView();
        mToast = addToastView(rootView);
        nightModel(false);
        bindingInfoService();
    }

    @Override
    public void onRestart() {
        super.onRestart();
        // Closes any keyboard left open when the user comes back to this screen.
        new Tools().closeActivityKeyboard(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the Umeng SDK resources tied to this activity so its auth callbacks are not
        // kept after the screen is gone.
        UMShareAPI.get(this).release();
    }

    @Override
    public void initView() {
        super.initView();
        // Every request from this screen is queued under this name.
        QueueName = "binding_queue";
        rootView = findViewById(R.id.binding_layout);
        titleTv.setText(getString(R.string.binding));
        setNavStyle(false, true);
        refreshBtn = findViewById(R.id.binding_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The refresh button is the retry path after a failed load and reruns the full
                // load.
                bindingInfoService();
            }
        });
        mBar = findViewById(R.id.binding_bar);
        ListView mListView = findViewById(R.id.binding_lv);
        RelativeLayout.LayoutParams listParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        int topMargin = SystemConfiguration.dip2px(this, 12.0F);
        // The list is pushed below the navigation bar with a 12dp gap; for example, if dip2px
        // returns 36, the top margin is MainActivity.navigationHeight plus 36 pixels.
        listParams.topMargin = MainActivity.navigationHeight + topMargin;
        mAdapter = new BindingAdapter(this, listData, nightModelUtil);
        mAdapter.setBindingAdapterListener(this);
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // Styles the refresh button together with the progress bar on every call, including the
        // first call from onCreate with modeChanged false.
        refreshBtn.refreshBtnNightModel(mBar);
        // 夜间模式切换后刷新列表
        if (modeChanged) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        // Reloads the bindings each time this hook runs, whether or not sessionChanged is set, so
        // the list follows any changes made while the screen was hidden.
        super.customOnResume(sessionChanged);
        // 重新加载绑定信息
        bindingInfoService();
    }

    /**
     * 修改adapter，新增或删除绑定平台
     */
    private void refreshBindingAdapter(String userOpenId, String userName) {
        for (Map<String, Object> map : listData) {
            String platformName = (String) map.get("name");
            if (!selectPlatform.equals(platformName)) {
                continue;
            }
            if (userOpenId == null) {
                map.remove("openId");
                map.remove("userName");
            } else {
                map.put("openId", userOpenId);
                map.put("userName", userName);
            }
            break;
        }
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 用户绑定信息渲染
     */
    private void bindingInfoService() {
        // Clears the old rows before reloading so that addAll on success does not duplicate
        // entries.
        if (listData.size() != 0) {
            listData.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Cancels the previous request from this screen, so a reload started during an add or
        // remove drops the earlier callback.
        Tools.cancelRequest(mRequest);
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);
        RequestService mService = new RequestService(this);
        // The first argument selects the request kind passed to RequestService: 0 is used for
        // loading here, 1 for adding and 2 for removing.
        Map<String, String> paramsMap = mService.manageBindingParams(0, null);
        mRequest = new CustomRequest(
                "https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (ParseJsonData.parseResultCode(result)) {
                            // On success the progress bar is hidden but the refresh button stays
                            // gone, so it only reappears through bindingLoadFail.
                            mBar.setVisibility(View.GONE);
                            List<Map<String, Object>> returnList = ParseJsonData.parseBindingInfo(getBaseContext(), result);
                            listData.addAll(returnList);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            // Maps the server message to the text shown: an empty message becomes
                            // the generic service error, "SESSIONHASH_NOT_EXIST" becomes the
                            // expired-session text and opens the login screen, and a message that
                            // Tools.noContainChinese flags is also replaced by the generic error.
                            // Any other message is shown as it came.
                            String failMsg = result.optString("message");
                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(BindingActivity.this, null);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            bindingLoadFail(failMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        bindingLoadFail(failMsg);
                    }
                }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * Shared failure path for the initial load: it stops the spinner and puts the error text on
     * the refresh button, which the user can tap to retry.
     */
    private void bindingLoadFail(String failMsg) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        refreshBtn.setRefreshText(failMsg);
    }

    /**
     * 添加绑定第三方平台
     */
    private void addBindingService(Map<String, String> map) {
        Tools.cancelRequest(mRequest);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageBindingParams(1, map);
        mRequest = new CustomRequest(
                "https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (ParseJsonData.parseResultCode(result)) {
                            Map<String, String> resultMap = ParseJsonData.parseAddBinding(result);
                            if (resultMap != null) {
                                String userOpenId = resultMap.get("openId");
                                String userName = resultMap.get("userName");
                                refreshBindingAdapter(userOpenId, userName);
                            } else {
                                mToast.setToastTitle(getString(R.string.authFail));
                            }
                        } else {
                            String failMsg = result.optString("message");
                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            mToast.setToastTitle(failMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        mToast.setToastTitle(failMsg);
                    }
                }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * 删除绑定第三方平台
     */
    private void removeBindingService() {
        Tools.cancelRequest(mRequest);
        String pro;
        // Any name other than the weibo or qq strings falls through to WEIXIN, matching the
        // mapping in positiveListener and bindingAction.
        if (selectPlatform.equals(getString(R.string.bind_weibo))) {
            pro = "WEIBO";
        } else if (selectPlatform.equals(getString(R.string.bind_qq))) {
            pro = "QQ";
        } else {
            pro = "WEIXIN";
        }
        Map<String, String> platformInfo = ImmutableMap.of("pro", pro);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageBindingParams(2, platformInfo);
        mRequest = new CustomRequest(
                "https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject result) {
                        if (ParseJsonData.parseResultCode(result)) {
                            // Passing nulls makes refreshBindingAdapter clear the selected row's
                            // binding keys.
                            refreshBindingAdapter(null, null);
                        } else {
                            String failMsg = result.optString("message");
                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            mToast.setToastTitle(failMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        mToast.setToastTitle(failMsg);
                    }
                }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    @Override
    public void bindingAction(String platformName) {
        selectPlatform = platformName;
        boolean isBinding = false;
        for (Map<String, Object> map : listData) {
            String name = (String) map.get("name");
            if (!selectPlatform.equals(name)) {
                continue;
            }
            if (map.get("openId") != null) {
                isBinding = true;
            }
            break;
        }
        if (isBinding) {
            // The dialog title asks the user to confirm unbinding the named platform.
            String dialogTitle = "确定要解除" + platformName + "绑定?";
            if (mDialog == null) {
                mDialog = new CustomDialog(this, 1, dialogTitle, "");
                mDialog.setCustomDialogListener(this);
            } else {
                mDialog.setDialogTitle(dialogTitle);
            }
            mDialog.show();
        } else {
            String hintStr = null;
            UMShareAPI shareAPI = UMShareAPI.get(this);
            // 分享第三方登陆回调获取accessToken、openid、unionId（WEIXIN）参数
            if (selectPlatform.equals(getString(R.string.bind_weibo))) {
                if (shareAPI.isInstall(this, SHARE_MEDIA.SINA)) {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                } else {
                    hintStr = "请安装新浪微博再绑定";
                }
            } else if (selectPlatform.equals(getString(R.string.bind_qq))) {
                if (shareAPI.isInstall(this, SHARE_MEDIA.QQ)) {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                } else {
                    hintStr = "请安装QQ再绑定";
                }
            } else {
                if (shareAPI.isInstall(this, SHARE_MEDIA.WEIXIN)) {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                } else {
                    hintStr = "请安装微信再绑定";
                }
            }
            if (hintStr != null) {
                mToast.setToastTitle(hintStr);
            }
        }
    }

    @Override
    public void positiveListener() {
        SHARE_MEDIA mPlatform;
        if (selectPlatform.equals(getString(R.string.bind_weibo))) {
            mPlatform = SHARE_MEDIA.SINA;
        } else if (selectPlatform.equals(getString(R.string.bind_qq))) {
            mPlatform = SHARE_MEDIA.QQ;
        } else {
            mPlatform = SHARE_MEDIA.WEIXIN;
        }
        UMShareAPI.get(BindingActivity.this).deleteOauth(BindingActivity.this, mPlatform, this);
    }

    @Override
    public void negativeListener() {

    }

    @Override
    public void onComplete(SHARE_MEDIA platform, int action, Map<String, String> data) {
        if (data != null) {
            String openId, unionId, accessToken, pro;
            accessToken = data.get("accessToken");
            if (platform == SHARE_MEDIA.SINA) {
                openId = data.get("uid");
                pro = "WEIBO";
                unionId = "";
            } else if (platform == SHARE_MEDIA.QQ) {
                openId = data.get("openid");
                pro = "QQ";
                unionId = "";
            } else {
                openId = data.get("openid");
                unionId = data.get("uid");
                pro = "WEIXIN";
            }
            // unionId is "" for SINA and QQ, so for those platforms only accessToken and openId
            // can fail this check. A missing value on any platform is reported as an auth failure,
            // and no request is sent.
            if (accessToken != null && openId != null && unionId != null) {
                Map<String, String> platformInfo = new HashMap<>();
                platformInfo.put("accessToken", accessToken);
                platformInfo.put("openId", openId);
                platformInfo.put("pro", pro);
                // The server key is spelled "unionid" in lowercase, unlike "openId".
                platformInfo.put("unionid", unionId);
                addBindingService(platformInfo);
            } else {
                mToast.setToastTitle(getString(R.string.authFail));
            }
        } else {
            removeBindingService();
        }
    }

    @Override
    public void onStart(SHARE_MEDIA share_media) {
        // Lets the user know that authorization has started, since the platform app may take a
        // moment to respond.
        mToast.setToastTitle(getString(R.string.authing));
    }

    @Override
    public void onCancel(SHARE_MEDIA share_media, int i) {
        /** 关闭软键盘 **/
        View view = getWindow().peekDecorView();
        InputMethodManager inputManger = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        if (view != null && inputManger != null) {
            inputManger.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    @Override
    public void onError(SHARE_MEDIA platform, int action, Throwable t) {
        // Both binding and unbinding SDK errors end here, and they show the same auth-failure
        // text.
        mToast.setToastTitle(getString(R.string.authFail));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarding the result to UMShareAPI is what lets the platform app's authorization reach
        // the listener callbacks above.
        super.onActivityResult(requestCode, resultCode, data);
        /** 将授权结果交给友盟处理 **/
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }
}
