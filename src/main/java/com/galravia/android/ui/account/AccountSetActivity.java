/*
 * Shows and edits the signed-in user's account settings. A server fetch fills a string map, and
 * initAccountSetData turns that map into a fixed four-group nested list that feeds an
 * always-expanded ExpandableListView. Child clicks either open the avatar, sex and city dialogs,
 * whose listener callbacks return here, or start other screens; edits are sent without waiting for
 * the reply, patched into the map, re-rendered and pushed to any open AccountActivity. Other
 * screens report results through the public refresh and change methods. A new avatar comes back
 * through onNewIntent, which closes the picker screens and uploads the image as multipart.
 */
package com.galravia.android.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.AccountSetAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.AvatarDialog;
import com.galravia.android.widget.custom_dialog.CityDialog;
import com.galravia.android.widget.custom_dialog.SexDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Implements the list child-click listener and all three dialog listener interfaces, so each
 * dialog hands the user's choice straight back to this activity.
 */
public class AccountSetActivity extends BaseActivity implements ExpandableListView.OnChildClickListener, AvatarDialog.AvatarDialogListener, SexDialog.SexDialogListener, CityDialog.CityDialogListener {
    private RelativeLayout mLayout;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private ExpandableListView mListView;
    /**
     * Groups hold rows and rows hold cells: cell 0 is the row label and cell 1, where present, is
     * the displayed value; the avatar value at group 0, row 0, cell 1 may be a String or a Uri.
     */
    private List<List<List<Object>>> itemsList;
    private AccountSetAdapter mAdapter;
    /**
     * Keys read here are sex, city, district, email, hasPsd and mobileAuthed; the map is cleared
     * before every fetch and refilled from the response.
     */
    private Map<String, String> userInfoMap; //存储用户信息===>Map集合
    /**
     * Kept so that starting a new fetch can cancel the previous one.
     */
    private CustomRequest infoRequest;

    private AvatarDialog avatarDialog;
    private SexDialog sexDialog;
    private CityDialog cityDialog;

    private CustomToast mToast;   //自定义Toast

    /**
     * Kept so that a second image arriving in onNewIntent can cancel an upload that is still
     * running.
     */
    private MultipartRequest avatarRequest;
    /**
     * The camera writes its photo into this file via EXTRA_OUTPUT, and onActivityResult reads it
     * back by Uri.fromFile.
     */
    private File tempFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_set);
        tempFile = Tools.createCameraTempFile(savedInstanceState); //创建头像临时文件以备**拍照**使用
        // The list and map must exist before initView, because the adapter is built with itemsList
        // there.
        itemsList = new ArrayList<List<List<Object>>>();       //设置列表每组数据
        userInfoMap = new HashMap<String, String>();       //存储用户账户数据
        initView();

        // Called with false, so only the background is set; adapter and dialog refreshes happen
        // only when the mode changes later.
        nightModel(false);
        // The toast is attached to mLayout, so this must follow initView.
        mToast = addToastView(mLayout);
        userInfoService();      //网络请求用户数据

    }


    /*
   * 配置账户设置列表信息
   * */
    private void initAccountSetData() {
        // Rebuilds everything from userInfoMap; group and child positions here are what
        // onChildClick switches on: 0 avatar, 1 sex/address/email, 2 password/phone, 3 binding. It
        // expects hasPsd and mobileAuthed to be present in the map.
        itemsList.clear();
        //第一组
        List<List<Object>> items_one = new ArrayList<List<Object>>();
        List<Object> items_one_one = new ArrayList<Object>();
        items_one_one.add(getString(R.string.accountSet_change_avatar));
        ConfigurationManager config = new ConfigurationManager(this);
        // Called with null this reads the stored avatar value; the upload callback passes a URL to
        // store one.
        items_one_one.add(config.manageUserAvatar(null));          //存储当前头像地址或Uri
        items_one.add(items_one_one);
        itemsList.add(items_one);

        //第二组
        List<List<Object>> items_two = new ArrayList<List<Object>>();
        List<Object> items_two_one = new ArrayList<Object>();
        items_two_one.add(getString(R.string.accountSet_sex));

        // A missing sex shows a placeholder, "M" shows the male label, and any other value,
        // including "F", shows the female label.
        String sex = userInfoMap.get("sex");
        if (sex == null) {
            sex = "暂无";
        } else {
            if (sex.equals("M")) {
                sex = "男";
            } else {
                sex = "女";
            }
        }
        items_two_one.add(sex);
        items_two.add(items_two_one);
        List<Object> items_two_two = new ArrayList<Object>();
        items_two_two.add(getString(R.string.accountSet_address));
        String city = userInfoMap.get("city");
        String district = userInfoMap.get("district");
        // The placeholder appears only when both parts are missing; city "A" with district "B"
        // gives "A   B", a null city with "B" gives "   B", and "A" with a null district gives
        // "A".
        if (city == null && district == null) {       //只有在city和district都为null时才会显示暂无
            city = "暂无";
        } else {
            if (city == null) city = "";
            if (district == null) {
                district = "";
            } else {
                district = "   " + district;
            }
            city += district;
        }
        items_two_two.add(city);
        items_two.add(items_two_two);
        List<Object> items_two_three = new ArrayList<Object>();
        items_two_three.add(getString(R.string.accountSet_email));
        String email = userInfoMap.get("email");
        // changeEmailSuccess removes the key for an empty email, so this placeholder is shown
        // then.
        if (email == null) {
            email = "未填写";
        }
        items_two_three.add(email);
        items_two.add(items_two_three);
        itemsList.add(items_two);

        //添加第三组
        List<List<Object>> items_three = new ArrayList<List<Object>>();
        List<Object> items_three_one = new ArrayList<Object>();
        String hasPsd = userInfoMap.get("hasPsd");
        // "0" means no password yet, so the row offers to set one; any other value offers to
        // change it. This row has a label cell only.
        if (hasPsd.equals("0")) {
            hasPsd = getString(R.string.accountSet_set_psd);
        } else {
            hasPsd = getString(R.string.accountSet_change_psd);
        }
        items_three_one.add(hasPsd);
        items_three.add(items_three_one);
        List<Object> items_three_two = new ArrayList<Object>();
        String mobileAuthed = userInfoMap.get("mobileAuthed");
        // Same rule for the phone row: "0" offers verification and anything else offers to change
        // it.
        if (mobileAuthed.equals("0")) {
            mobileAuthed = getString(R.string.accountSet_set_auth);
        } else {
            mobileAuthed = getString(R.string.accountSet_change_auth);
        }
        items_three_two.add(mobileAuthed);
        items_three.add(items_three_two);
        itemsList.add(items_three);

        //第四组
        List<List<Object>> items_four = new ArrayList<List<Object>>();
        List<Object> items_four_one = new ArrayList<Object>();
        // A single label row; any click in this group opens BindingActivity.
        items_four_one.add(getString(R.string.accountSet_binding));
        items_four.add(items_four_one);
        itemsList.add(items_four);

        //更新列表数据
        mAdapter.notifyDataSetChanged();
    }

    /**
     * 初始化控件
     **/
    @Override
    public void initView() {
        super.initView();

        //修改队列名称
        QueueName = "accountSet_queue";
        //设置标题
        titleTv.setText(getString(R.string.accountSet));
        //移除右侧按钮
        navLayout.removeView(rightBtn);

        mLayout = (RelativeLayout) findViewById(R.id.accountSet_layout);
        //刷新按钮
        refreshBtn = (CustomRefreshButton) findViewById(R.id.accountSet_refreshBtn);
        // Retrying runs the full fetch again; the button is hidden while loading and shows the
        // failure text afterwards.
        refreshBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                userInfoService();
            }
        });

        //提示Bar
        mBar = (ProgressBar) findViewById(R.id.accountSet_bar);
        //账户设置列表ListView
        mListView = (ExpandableListView) findViewById(R.id.accountSet_lv);
        // The adapter starts with an empty list and is filled once the fetch succeeds.
        mAdapter = new AccountSetAdapter(this, itemsList, nightModelUtil);
        mListView.setAdapter(mAdapter);
        // Returning true consumes group clicks, so groups cannot be collapsed; every group is
        // expanded after each successful load.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView expandableListView, View view, int i, long l) {
                return true;
            }
        });
        mListView.setOnChildClickListener(this);
    }

    /*
    * 日夜间模式修改背景
    * */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        // The background is switched between the day and night colors on every call.
        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);

        // Only a runtime mode change redraws the rows and any dialogs already created; dialogs are
        // built lazily, so they may still be null.
        if (modeChanged) {
            //通知适配器数据改变
            mAdapter.notifyDataSetChanged();
            //通知性别和地址弹出框
            if (sexDialog != null) {
                sexDialog.sexDialogNightModel();
            }
            if (cityDialog != null) {
                cityDialog.cityDialogNightModel();
            }
        }
    }

    @Override
    protected void navigationClickListener() {
        // Scrolls the list back to the first item.
        mListView.setSelection(0);
    }

    /*******************************************【生命周期】******************************************************/
    /*
    * 回到前台且登录状态（或手机验证）有变化时调用
    * */
    @Override
    protected void customOnResume(boolean sessionChanged) {
        // Dialogs are dropped on such a resume so they are rebuilt with the values from the fresh
        // fetch below. The sex and city dialogs take their initial selection only when they are
        // constructed.
        super.customOnResume(sessionChanged);
        //关闭弹出框
        if (avatarDialog != null) {
            avatarDialog.dismiss();
            avatarDialog = null;
        }
        if (sexDialog != null) {
            sexDialog.dismiss();
            sexDialog = null;
        }
        if (cityDialog != null) {
            cityDialog.dismiss();
            cityDialog = null;
        }

        //重新获取个人信息
        userInfoService();
    }

    /*******************************************【ImageListActivity】******************************************************/
    /**
     * 设置账户设置界面头像
     * uri为null时使用本地保存的头像地址
     **/
    public void refreshAccountSetAvatar(Uri uri) {
        // Nothing to update while the list is empty, for example during a fetch or before the
        // first load; the next rebuild reads the stored avatar anyway.
        if (itemsList.size() == 0) {
            return;
        }

        List<Object> items_one_one = itemsList.get(0).get(0);
        // A given uri shows the chosen image at once; null falls back to the stored avatar value.
        if (items_one_one.size() > 1) {
            if (uri == null) {
                ConfigurationManager config = new ConfigurationManager(this);
                items_one_one.set(1, config.manageUserAvatar(null));
            } else {
                items_one_one.set(1, uri);
            }
            //更新数据
            mAdapter.notifyDataSetChanged();
        }
    }

    /*******************************************【EmailActivity】******************************************************/
    public void changeEmailSuccess(String email) {

        // An empty or null email removes the key, so the row shows the not-filled placeholder.
        if (TextUtils.isEmpty(email)) {
            userInfoMap.remove("email");
        } else {
            userInfoMap.put("email", email);
        }
        initAccountSetData();               //重新设置数据
    }

    /*******************************************【ChangeActivity && BindingActivity】******************************************************/
    /**
     * 设置密码或绑定手机成功回调 -----> 修改操作（更改hasPsd或mobileAuthed信息）
     * 1--->hasPsd
     * 其它--->mobileAuthed
     **/
    public void changeSuccess(int viewId) {

        //修改设置密码或者绑定成功与否信息
        if (viewId == 1) {
            // viewId 1 matches the password row, which passes childPosition 0 + 1 to
            // ChangeActivity. Only a "0" flips to "1" and triggers a rebuild; a missing or
            // already-set value changes nothing.
            String hasPsd = userInfoMap.get("hasPsd");
            if (hasPsd != null) {
                if (hasPsd.equals("0")) {
                    userInfoMap.put("hasPsd", "1");
                    initAccountSetData();
                }
            }
        } else {
            // Every other viewId is treated as the phone-verification row.
            String mobileAuthed = userInfoMap.get("mobileAuthed");
            if (mobileAuthed != null) {
                if (mobileAuthed.equals("0")) {
                    userInfoMap.put("mobileAuthed", "1");
                    initAccountSetData();
                }
            }
        }
    }

    /*******************************************【获取个人信息】******************************************************/
    /*
    * 获取个人信息
    * 包括 邮箱 性别 地址等
    * */
    private void userInfoService() {
        // Old values are cleared first so stale data is never shown during a reload; the adapter
        // is only notified if there was something to remove.
        userInfoMap.clear();    //移除信息
        //移除数据
        if (itemsList.size() != 0) {
            itemsList.clear();
            mAdapter.notifyDataSetChanged();
        }

        // Cancelling the previous fetch means only the latest response fills the map.
        Tools.cancelRequest(infoRequest);
        // The bar replaces the retry button while the request is in flight.
        mBar.setVisibility(View.VISIBLE);       //添加Bar效果
        refreshBtn.setVisibility(View.GONE);
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.userInfoParams();
        infoRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                mBar.setVisibility(View.GONE);

                // On success the parsed fields are merged into the just-cleared map, the list is
                // rebuilt, and each group is expanded, since group clicks are blocked.
                if (ParseJsonData.parseResultCode(response)) {  //请求成功
                    Map<String, String> returnMap = ParseJsonData.parseAccountInfo(response);
                    userInfoMap.putAll(returnMap);      //合并键值对
                    //初始化数据
                    initAccountSetData();

                    //展开列表
                    for (int i = 0; i < itemsList.size(); i++) {
                        mListView.expandGroup(i);
                    }
                } else {
                    // The message "SESSIONHASH_NOT_EXIST" shows the expired-session text and opens
                    // the login screen; any other failure message is replaced by the generic
                    // service error.
                    String failMsg = response.optString("message");
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(AccountSetActivity.this, null);
                    } else {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    accountSetLoadFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Transport and HTTP errors are turned into user text by VolleyErrorHelper before
                // the shared failure handling.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                accountSetLoadFail(failMsg);
            }
        }, paramsMap);
        // Queued under this screen's queue name, the same queue the avatar upload uses.
        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    //因为两次获取个人信息的错误方式一致，所以封装一个函数
    private void accountSetLoadFail(String failMsg) {
        // The error listener does not hide the bar itself, so it is hidden here before the failure
        // text is set.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        refreshBtn.setRefreshText(failMsg);
    }

    /*******************************************【上传头像】******************************************************/
    /*
    * 上传头像服务
    * uri是本地相册或拍照图片的Uri
    * */
    private void accountSetUploadAvatarService(final Uri uri) {

        final File imageFile;
        try {
            // The uri's path is used directly as a file path; if getPath returns null the File
            // constructor throws NullPointerException, which the catch below reports as an upload
            // failure.
            imageFile = new File(uri.getPath());

            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.uploadAvatarParams();
            // The uploading message is shown before the request is queued; each outcome later
            // overwrites it.
            mToast.setToastTitle(getString(R.string.uploading));
            // MultipartRequest takes the error listener before the success listener, the reverse
            // of CustomRequest's order.
            avatarRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?", new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    mToast.setToastTitle(VolleyErrorHelper.failMessage(getBaseContext(), error));
                }
            }, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseJsonData.parseResultCode(response)) {
                        // The "data" field carries the new avatar URL, which is stored through
                        // ConfigurationManager.
                        String avatarUrl = response.optString("data");
                        //存储头像地址到本地
                        ConfigurationManager config = new ConfigurationManager(getBaseContext());
                        config.manageUserAvatar(avatarUrl);
                        mToast.setToastTitle(getString(R.string.uploadSuccess));
                    } else {
                        String failMsg;
                        // Same expired-session handling as the info fetch; every other failure
                        // shows the upload-failed text.
                        if (response.optString("message").equals("SESSIONHASH_NOT_EXIST")) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(AccountSetActivity.this, null);
                        } else {
                            failMsg = getString(R.string.uploadFail);
                        }
                        mToast.setToastTitle(failMsg);
                    }
                }
            }, false, imageFile, paramsMap);
            CustomApplication.getInstance().addRequestQueue(avatarRequest, QueueName);
        } catch (Exception e) {
            mToast.setToastTitle(getString(R.string.uploadFail));
        }
    }

    /*******************************************【设置头像】******************************************************/
    /*
    * 调用系统相机拍摄
    * ---》拍摄照片
    * */
    private void accountSetCallSystemCamer() {
        // Request code 2 is the one onActivityResult checks for a finished photo.
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(tempFile));
        startActivityForResult(mIntent, 2);
    }

    /**
     * 打开图片列表选择头像
     */
    private void accountSetCallSystemAlbum() {
        // Request code 1 is not handled in onActivityResult; the chosen image comes back through
        // onNewIntent instead. maxCount 0 and this class's simple name are passed to the picker.
        Intent mIntent = new Intent(this, ImageListActivity.class);
        mIntent.putExtra("className", getClass().getSimpleName());
        mIntent.putExtra("maxCount", 0);
        startActivityForResult(mIntent, 1);
    }

    /***************************************【列表子试图单击事件】******************************************************/
    @Override
    public boolean onChildClick(ExpandableListView expandableListView, View view, int groupPosition, int childPosition, long l) {

        //如果是头像 弹出选择框
        if (groupPosition == 0) {
            // Dialogs are created on first use and then reused until customOnResume drops them.
            if (avatarDialog == null) {
                avatarDialog = new AvatarDialog(this, mToast);
                avatarDialog.setAvatarDialogListener(this);
            }
            avatarDialog.show();
        } else if (groupPosition == 1) {
            if (childPosition == 0) {
                if (sexDialog == null) {
                    // The sex dialog preselects index 0 unless the stored value is exactly "F",
                    // which selects 1; this selection is fixed when the dialog is constructed.
                    int selectedIndex = 0;  //默认男生
                    String sex = userInfoMap.get("sex");
                    if (sex != null) {
                        if (sex.equals("F")) {
                            selectedIndex = 1;
                        }
                    }
                    sexDialog = new SexDialog(this, selectedIndex);
                    sexDialog.setSexDialogListener(this);
                }
                sexDialog.show();
            } else if (childPosition == 1) {
                if (cityDialog == null) {
                    String city = userInfoMap.get("city");
                    String district = userInfoMap.get("district");
                    // city and district may be null when the user has not set an address.
                    cityDialog = new CityDialog(this, city, district);
                    cityDialog.setCityDialogListener(this);
                }
                cityDialog.show();
            } else {
                // Any other child in group 1 is the email row; the current email is passed only
                // when one is stored.
                Intent mIntent = new Intent(this, EmailActivity.class);
                String email = userInfoMap.get("email");
                if (email != null) {
                    mIntent.putExtra("email", userInfoMap.get("email"));
                }
                startActivity(mIntent);
            }
        } else if (groupPosition == 2) {

            // Child 0 is sent as viewId 1 (password) and child 1 as viewId 2 (phone), and the
            // row's current label becomes the next screen's title.
            List<List<Object>> items_two = itemsList.get(groupPosition);
            List<Object> items_two_which = items_two.get(childPosition);
            Intent mIntent = new Intent(this, ChangeActivity.class);
            mIntent.putExtra("viewId", childPosition + 1);                    //1:密码  2:绑定手机
            mIntent.putExtra("navTitle", (String) items_two_which.get(0));
            startActivity(mIntent);
        } else {
            // Every remaining group, in practice group 3, opens the binding screen.
            Intent mIntent = new Intent(this, BindingActivity.class);
            startActivity(mIntent);
        }

        // Returning true marks every child click as handled.
        return true;
    }

    /********************************************【AvatarDialog&SexDialog&CityDialog Listener】****************************************************/
    //选择上传头像(true---->相册　false--->相机)
    @Override
    public void selectedWay(boolean isAlbum) {

        // The album path checks storage permission and the camera path uses request code 201; when
        // permission is granted later, onRequestPermissionsResult resumes the matching action (200
        // for album, 201 for camera).
        PermissionUtils permissionUtils = new PermissionUtils(this);
        //相册
        if (isAlbum) {
            if (permissionUtils.activityRequestWriteSDCardPermissions()) {
                accountSetCallSystemAlbum();
            }
        }
        //相机
        else {
            if (permissionUtils.requestCameraPermissions(201)) {
                accountSetCallSystemCamer();
            }
        }
    }

    /*
     *  选择了性别(修改界面视图)
     *  sex: M ---> 男  F ---> 女
     * */
    @Override
    public void changeSexService(String sex) {
        // Choosing the current sex does nothing; a missing current value always counts as a
        // change.
        String currentSex = userInfoMap.get("sex");
        if (currentSex == null || !currentSex.equals(sex)) {
            // When offline, only a toast is shown and neither the server nor the local data is
            // changed.
            if (!SystemConfiguration.isNetworkAvailable(this)) {        //缺少网络
                mToast.setToastTitle(getString(R.string.volley_error_internet));
            } else {
                //提交性别修改，不等待请求结果
                RequestService mService = new RequestService(this);
                Map<String, String> paramsMap = mService.changeSexParams(sex);
                // The request is sent without waiting for the reply: the success listener is
                // empty, the error listener is null, and it goes on a separate queue, so the local
                // update below happens whatever the server returns.
                CustomRequest mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                    }
                }, null, paramsMap);
                CustomApplication.getInstance().addRequestQueue(mRequest, "Ignore_queue");

                //变更内存数据
                userInfoMap.put("sex", sex);
                // Rebuilds the list so the new sex label appears at once.
                initAccountSetData();

                //通知个人中心
                List<Activity> activityList = CustomApplication.getInstance().getActivities();
                // Every open AccountActivity is told about the change so its display matches.
                for (Activity activity : activityList) {
                    if (activity instanceof AccountActivity) {
                        ((AccountActivity) activity).changeSexSuccess(sex);
                    }
                }
            }
        }
    }

    @Override
    public void changeCityService(final String city, final String district) {
        // Unlike sex, the address is sent even when it is unchanged.
        if (!SystemConfiguration.isNetworkAvailable(this)) {        //缺少网络
            mToast.setToastTitle(getString(R.string.volley_error_internet));
        } else {
            //提交地址修改，不等待请求结果
            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.changeCityParams(city, district);
            CustomRequest mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                }
            }, null, paramsMap);
            CustomApplication.getInstance().addRequestQueue(mRequest, "Ignore_queue");

            //变更内存数据
            if (TextUtils.isEmpty(city)) {
                // An empty city clears both keys, so the row shows the placeholder; an empty
                // district with a city removes only the district.
                userInfoMap.remove("city");
                userInfoMap.remove("district");
            } else {
                userInfoMap.put("city", city);
                if (TextUtils.isEmpty(district)) {
                    userInfoMap.remove("district");
                } else {
                    userInfoMap.put("district", district);
                }
            }
            // Rebuilds the rows so the new address text shows immediately.
            initAccountSetData();

            //通知个人中心
            List<Activity> activityList = CustomApplication.getInstance().getActivities();
            // Passes the raw city and district, including empty values, to each open
            // AccountActivity.
            for (Activity activity : activityList) {
                if (activity instanceof AccountActivity) {
                    ((AccountActivity) activity).changeCitySuccess(city, district);
                }
            }
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        //关闭选图和裁剪界面
        List<Activity> activityList = CustomApplication.getInstance().getActivities();
        // Collects the picker, pick and crop screens, inserting each at the front so they are
        // finished in reverse of the app's activity-list order.
        List<Activity> temList = new ArrayList<Activity>();
        for (int i = 0; i < activityList.size(); i++) {
            Activity activity = activityList.get(i);
            if (activity instanceof ImageListActivity) {
                temList.add(0, activity);
            } else if (activity instanceof PickImageActivity) {
                temList.add(0, activity);
            } else if (activity instanceof ClipImageActivity) {
                temList.add(0, activity);
            }
        }

        for (Activity activity : temList) {
            activity.finish();
        }

        // The intent's data is the finished image; without it, only the upload-failed message is
        // shown.
        Uri uri = intent.getData();
        if (uri != null) {
            //取消正在进行的头像上传请求
            if (avatarRequest != null) {
                // A running upload is cancelled before the new one starts, so only the latest
                // image is sent.
                if (avatarRequest.running) {
                    avatarRequest.cancel();
                }
            }
            accountSetUploadAvatarService(uri);
        } else {
            mToast.setToastTitle(getString(R.string.uploadFail));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //拍照调用这里
        if (requestCode == 2 && resultCode == Activity.RESULT_OK) {
            // The photo in tempFile goes to ClipImageActivity with this class's name; its result
            // returns through onNewIntent.
            Uri uri = Uri.fromFile(tempFile);
            if (uri != null) {
                Intent mIntent = new Intent(this, ClipImageActivity.class);
                mIntent.putExtra("className", getClass().getSimpleName());
                mIntent.setData(uri);
                startActivity(mIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the first grant result is checked: 200 resumes the album path and 201 the camera
        // path, and any other request code goes to the base class.
        if (requestCode == 200) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accountSetCallSystemAlbum();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    mToast.setToastTitle(getString(R.string.openReadSDCard));
                }
            }
        } else if (requestCode == 201) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    accountSetCallSystemCamer();
                } else if (grantResults[0] == PackageManager.PERMISSION_DENIED) {
                    mToast.setToastTitle(getString(R.string.openCamera));
                }
            }
        } else {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
