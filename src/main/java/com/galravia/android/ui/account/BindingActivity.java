/*
 * Lists the third-party accounts bound to the user's account and lets the user bind or unbind each
 * one. bindingInfoService fetches the list into listData, which is the adapter's own backing list,
 * and the adapter reports taps through bindingAction. Tapping an unbound entry starts UMShareAPI
 * authorization, and onComplete sends the returned tokens to addBindingService. Tapping a bound
 * entry asks for confirmation, after which positiveListener calls removeBindingService. Both
 * change only the tapped row, through refreshBindingAdapter, keyed by selectedPlatform, and since
 * all three requests share mRequest, starting one cancels whichever is still running.
 */
package com.galravia.android.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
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
import com.galravia.android.utils.StartActivity;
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

/**
 * 账号绑定
 */
public class BindingActivity extends BaseActivity implements BindingAdapter.BindingAdapterListener, CustomDialog.CustomDialogListener, UMAuthListener {

    // ---------------------------------- 声明控件 ----------------------------------
    //mListView
    private ListView mListView;
    //重新加载按钮
    private CustomRefreshButton refreshBtn;
    //加载的progress
    private ProgressBar mBar;
    //alert对话框
    private CustomDialog mDialog;
    //mToast
    private CustomToast mToast;
    // ---------------------------------- 声明变量 ----------------------------------
    private List<Map<String, Object>> listData;
    /**
     * Holds the last request sent; each service method cancels it before replacing it.
     */
    private CustomRequest mRequest;
    /**
     * Wraps listData itself, so any change to the list shows only after notifyDataSetChanged.
     */
    private BindingAdapter mAdapter;

    //layout
    private RelativeLayout mLayout;
    //当前被点击的第三方平台
    private String selectedPlatform;

    //生命周期
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // listData must exist before initView builds the adapter on it, and mToast needs mLayout,
        // which initView sets. nightModel then uses both mLayout and mAdapter, so it must come
        // after them.
        setContentView(R.layout.activity_binding);

        //新建数组
        listData = new ArrayList<>();
        //初始化控件
        initView();
        //新建toast
        mToast = addToastView(mLayout);
        //设置菜单和夜间模式
        nightModel(false);
        //向接口提交获取绑定信息
        bindingInfoService();
    }

    // ---------------------------------- 初始化 ----------------------------------
    //初始化控件
    @Override
    public void initView() {
        super.initView();

        //取消请求的队列名称
        QueueName = "binding_queue";

        //菜单的title,隐藏菜单的右键
        titleTv.setText(getString(R.string.accountSet_binding));
        navLayout.removeView(rightBtn);

        mLayout = (RelativeLayout) findViewById(R.id.binding_layout);
        //重新获取按钮
        refreshBtn = (CustomRefreshButton) findViewById(R.id.binding_refreshBtn);
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //重新获取
                bindingInfoService();
            }
        });
        //加载的progress
        mBar = (ProgressBar) findViewById(R.id.binding_bar);
        //ListView
        mListView = (ListView) findViewById(R.id.binding_lv);
        //修改mListView在layout中的位置
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Places the list below the navigation bar with a normal_margin_middle top margin. The
        // params object is changed in place before the adapter is set.
        mParams.addRule(RelativeLayout.BELOW, R.id.nav_layout);
        mParams.topMargin = (int) getResources().getDimension(R.dimen.normal_margin_middle);
        //自定义的adapter
        mAdapter = new BindingAdapter(this, listData, nightModelUtil);
        mAdapter.setBindingAdapterListener(this);
        mListView.setAdapter(mAdapter);
    }

    //夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        //重绘ListView
        if (modeChanged) mAdapter.notifyDataSetChanged();
    }

    // ---------------------------------- 菜单导航事件 ----------------------------------
    //导航点击的返回
    @Override
    protected void navigationClickListener() {
        //置于顶部
        mListView.setSelection(0);
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        // Refetches the bindings when the session changes; the previous request is cancelled.
        super.customOnResume(sessionChanged);

        //重新获取绑定信息
        bindingInfoService();
    }


    // ---------------------------------- 接口服务 ----------------------------------
    //服务返回绑定数据后刷新adapater
    private void refreshBindingAdapter(String openId, String userName) {

        //修改值
        for (Map<String, Object> map : listData) {
            // Only the first row whose platformName equals selectedPlatform is changed, and the
            // loop stops there. If no row matches, the list stays the same but is still redrawn.
            String platformName = (String) map.get("platformName");
            if (selectedPlatform.equals(platformName)) {
                // A null openId means unbinding: both keys are removed, and bindingAction later
                // treats a row without openId as unbound.
                if (openId == null) {
                    map.remove("openId");
                    map.remove("userName");
                } else {
                    map.put("openId", openId);
                    map.put("userName", userName);
                }
                break;
            }
        }

        //重绘ListView
        mAdapter.notifyDataSetChanged();
    }

    //向接口提交获取绑定信息
    private void bindingInfoService() {

        // 重置变量
        if (listData.size() != 0) {
            //清除所有数据
            listData.clear();

            //刷新数据
            mAdapter.notifyDataSetChanged();
        }

        //取消请求
        Tools.cancelRequest(mRequest);

        //显示正在加载
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        //获取请求参数
        Map<String, String> paramsMap = new RequestService(this).manageBindingParams(0, null);
        //直接服务请求
        mRequest = new CustomRequest("https://m.club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                //隐藏进度条
                mBar.setVisibility(View.GONE);

                // On success the parsed rows are appended. They do not pile up as duplicates
                // because listData was cleared before the request was sent.
                if (ParseJsonData.parseResultCode(jsonObject)) {
                    // 成功获取的标志
                    List<Map<String, Object>> returnList = ParseJsonData.parseBindingInfo(getBaseContext(), jsonObject);
                    listData.addAll(returnList);
                    mAdapter.notifyDataSetChanged();

                } else {
                    // 服务器反馈过期
                    String failMsg = jsonObject.optString("message");
                    // Only the SESSIONHASH_NOT_EXIST message opens the login screen, and it shows
                    // the volley_error_pastDue text. Any other server message is replaced by the
                    // generic volley_error_service text.
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);

                        // 启动登录
                        StartActivity.startLogInActivity(BindingActivity.this, null);
                    } else {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    bindingLoadFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                bindingLoadFail(failMsg);
            }
        }, paramsMap);
        // Queued under QueueName, binding_queue as set in initView, which is the same name the
        // other two service methods use.
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    //加载网络失败
    private void bindingLoadFail(String failMsg) {

        if (mBar.getVisibility() != View.GONE) mBar.setVisibility(View.GONE);

        //设置失败msg
        refreshBtn.setRefreshText(failMsg);
    }

    //向接口提交添加绑定(只在授权成功的时候使用)
    //platformInfo包含：accessToken，openId，unionid，pro
    private void addBindingService(Map<String, String> platformInfo) {

        //取消请求
        Tools.cancelRequest(mRequest);

        //获取请求参数
        Map<String, String> paramsMap = new RequestService(this).manageBindingParams(1, platformInfo);
        //直接服务请求
        mRequest = new CustomRequest("https://m.club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // Unlike the list fetch, failures here leave the list as it is and only show a
                // toast with the server's message as sent.
                if (ParseJsonData.parseResultCode(jsonObject)) {
                    // 成功获取的标志
                    Map<String, String> resultMap = ParseJsonData.parseAddBinding(jsonObject);
                    // A success code whose payload parseAddBinding cannot read is still shown to
                    // the user as authFail.
                    if (resultMap != null) {
                        //获取返回的数据
                        String openId = resultMap.get("openId");
                        // These values go into the row for selectedPlatform, which bindingAction
                        // set before authorization began.
                        String userName = resultMap.get("userName");

                        //刷新adapter
                        refreshBindingAdapter(openId, userName);

                    } else {
                        //提示绑定失败
                        mToast.setToastTitle(getString(R.string.authFail));
                    }

                } else {
                    // 服务器反馈错误信息
                    String failMsg = jsonObject.optString("message");
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    //向接口提交解除绑定
    private void removeBindingService() {

        //取消请求
        Tools.cancelRequest(mRequest);

        //添加平台
        String pro;
        // Maps the display name in selectedPlatform to a pro code. Any name that matches neither
        // the WEIXIN string nor the QQ string is sent as WEIBO.
        if (selectedPlatform.equals(getString(R.string.binding_WEIXIN))) {
            pro = "WEIXIN";
        } else if (selectedPlatform.equals(getString(R.string.binding_QQ))) {
            pro = "QQ";
        } else {
            pro = "WEIBO";
        }
        Map<String, String> platformInfo = ImmutableMap.of("pro", pro);

        //获取请求参数
        Map<String, String> paramsMap = new RequestService(this).manageBindingParams(2, platformInfo);
        //直接服务请求
        mRequest = new CustomRequest("https://m.club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {

                // Passing null for both values removes openId and userName from the row, which
                // turns it back into an unbound entry.
                if (ParseJsonData.parseResultCode(jsonObject)) {
                    // 修改该item的值
                    refreshBindingAdapter(null, null);

                } else {
                    // 服务器反馈错误信息
                    String failMsg = jsonObject.optString("message");
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }


    // ---------------------------------- adapter的回调 ----------------------------------
    //绑定各个平台事件(包括解除绑定)
    @Override
    public void bindingAction(String platformName) {

        //当前被选中的平台
        selectedPlatform = platformName;

        //当前绑定的状态
        boolean isBinding = false;
        // Finds the row for the tapped platform. A platform missing from listData counts as
        // unbound and goes straight to authorization.
        for (Map<String, Object> map : listData) {
            String name = (String) map.get("platformName");
            if (selectedPlatform.equals(name)) {
                if (map.get("openId") != null) {
                    isBinding = true;
                } else {
                    isBinding = false;
                }
                break;
            }
        }

        if (isBinding) {

            //已经绑定,提示解除绑定
            String title = "确定要解除" + platformName + "绑定?";

            // The dialog is built on the first unbind tap and reused; later taps only change its
            // title to name the new platform.
            if (mDialog == null) {
                mDialog = new CustomDialog(this, 3, title, "");
                mDialog.setCustomDialogListener(this);
            } else {
                mDialog.setDialogTitle(title);
            }

            //显示
            mDialog.show();

        } else {

            // 第三方平台授权
            UMShareAPI shareAPI = UMShareAPI.get(this);
            // Each branch first asks UMShareAPI whether that platform's app is installed. If it is
            // not, a toast asks the user to install it and no authorization starts. Any name other
            // than the WEIXIN and QQ strings goes to SINA.
            if (selectedPlatform.equals(getString(R.string.binding_WEIXIN))) {

                //判断是否安装了微信应用(友盟提供)
                boolean isWEIXIN = shareAPI.isInstall(this, SHARE_MEDIA.WEIXIN);
                if (isWEIXIN) {
                    // The result comes back through the UMAuthListener methods below.
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.WEIXIN, this);
                } else {
                    mToast.setToastTitle(getString(R.string.installWEIXIN));
                }

            } else if (selectedPlatform.equals(getString(R.string.binding_QQ))) {

                //判断是否安装了QQ应用(友盟提供)
                boolean isQQ = shareAPI.isInstall(this, SHARE_MEDIA.QQ);
                if (isQQ) {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.QQ, this);
                } else {
                    mToast.setToastTitle(getString(R.string.installQQ));
                }

            } else {

                //判断是否安装了新浪微博应用(友盟提供)
                boolean isSINA = shareAPI.isInstall(this, SHARE_MEDIA.SINA);
                if (isSINA) {
                    shareAPI.getPlatformInfo(this, SHARE_MEDIA.SINA, this);
                } else {
                    mToast.setToastTitle(getString(R.string.installSINA));
                }
            }
        }
    }

    // ---------------------------------- 1.alert回调 ----------------------------------
    @Override
    public void positiveListener() {
        //向服务器提交取消绑定的请求
        removeBindingService();
    }

    @Override
    public void negativeListener() {
        //什么也不用做
    }

    // ---------------------------------- 2.umeng auth授权回调 ----------------------------------
    @Override
    public void onComplete(SHARE_MEDIA shareMedia, int action, Map<String, String> map) {
        // A null map is treated as a failed authorization. Otherwise the token and the ids are
        // read with keys that differ by platform.
        if (map != null) {

            //公共的accessToken
            String accessToken = map.get("accessToken");

            //对应不同平台的openId和unionid
            String pro, openId, unionid = "";
            // WEIXIN reads openid, and reads uid as unionid; QQ reads openid; WEIBO reads uid as
            // openId. For QQ and WEIBO unionid stays the empty string, so only a WEIXIN result can
            // fail the unionid check below.
            if (shareMedia == SHARE_MEDIA.WEIXIN) {
                pro = "WEIXIN";
                openId = map.get("openid");
                unionid = map.get("uid");
            } else if (shareMedia == SHARE_MEDIA.QQ) {
                pro = "QQ";
                openId = map.get("openid");
            } else {
                pro = "WEIBO";
                openId = map.get("uid");
            }

            // Example: a WEIXIN result with accessToken and openid but no uid leaves unionid null
            // and shows authFail. A QQ result with the same two values passes and is sent with an
            // empty unionid.
            if (accessToken != null && openId != null && unionid != null) {
                //添加绑定
                Map<String, String> platformInfo = new HashMap<>();
                platformInfo.put("accessToken", accessToken);
                platformInfo.put("openId", openId);
                platformInfo.put("pro", pro);
                platformInfo.put("unionid", unionid);
                addBindingService(platformInfo);

            } else {
                //提示绑定失败
                mToast.setToastTitle(getString(R.string.authFail));
            }

        } else {
            //提示绑定失败
            mToast.setToastTitle(getString(R.string.authFail));
        }
    }

    @Override
    public void onStart(SHARE_MEDIA shareMedia) {

        //正在获取信息
        mToast.setToastTitle(getString(R.string.authing));
    }

    @Override
    public void onCancel(SHARE_MEDIA shareMedia, int action) {

        //取消授权Cancel
        mToast.setToastTitle(getString(R.string.authCancel));
    }

    @Override
    public void onError(SHARE_MEDIA shareMedia, int action, Throwable throwable) {

        //授权出错
        mToast.setToastTitle(getString(R.string.authFail));
    }

    // ---------------------------------- 友盟 ----------------------------------
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The platform apps return their result to this activity. Forwarding it lets UMShareAPI
        // finish the authorization and call the listener methods above.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //释放友盟资源
        UMShareAPI.get(this).release();
    }

}
