/*
 * Shows the signed-in user's account screen: avatar, name and an info line built from userInfoMap,
 * which is filled first from stored preferences and then from a server response. An
 * always-expanded three-group list sends child taps to the attention screen, the user-list screen
 * or log-out. Changing the avatar is a chain: the dialog picks album or camera, permission results
 * may re-enter those same calls, a camera photo goes to ClipImageActivity, and the clipped image
 * comes back as a new intent whose data is uploaded. Every request except log-out goes into the
 * queue named in initView.
 */
package com.galravia.android.ui.account;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.barlibrary.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.AccountAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.AvatarDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Silences the deprecation warnings from Resources.getDrawable(int), which initView and
 * initAccountUserInfoValue use.
 */
@SuppressWarnings("deprecation")
public class AccountActivity extends BaseActivity implements ExpandableListView.OnChildClickListener,
        View.OnClickListener, AvatarDialog.AvatarDialogListener
{
    /**
     * Root layout; nightModel colors its background, and onCreate attaches the toast view to it.
     */
    private RelativeLayout mLayout;
    private SimpleDraweeView avatarView;
    private TextView nameTv, infoTv;
    private ExpandableListView mListView;
    private AccountAdapter mAdapter;

    // 设置ExpandableListView中的item
    private int[][][] itemsList = {
            // 设置第一组item
            {
                    { R.string.myAttention, R.mipmap.account_attention },
            },
            // 设置第二组item
            { { R.string.myBookmark, R.mipmap.account_bookmark },
                    { R.string.myCollect, R.mipmap.account_collection },
                    { R.string.myPost, R.mipmap.account_post },
                    { R.string.myReply, R.mipmap.account_reply } },
            // 设置第三组item
            { { R.string.logOut } } };

    /**
     * The same file is passed to the camera as EXTRA_OUTPUT and reopened in onActivityResult, so
     * the photo is read back from where the camera wrote it.
     */
    private File tempFile;// 照相机生成的临时文件
    /**
     * Kept in a field so that onNewIntent can cancel an upload that is still running before it
     * starts a new one.
     */
    private MultipartRequest avatarRequest;
    /**
     * Holds account values by key; initAccountUserInfoValue reads only "sex", "attention_num" and
     * "grade" from it.
     */
    private Map<String, String> userInfoMap;
    /**
     * Kept so that accountInfoService can cancel the previous info request before it sends
     * another.
     */
    private CustomRequest infoRequest;
    /**
     * Built on the first avatar tap and reused after that.
     */
    private AvatarDialog mDialog;
    private CustomToast mToast;

    /**
     * The order of steps matters: initView sets mLayout and the adapter, and addToastView and
     * nightModel both use them afterwards; userInfoMap has to exist before initUserInfo clears it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // 沉浸式状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
            // Light status-bar text over the dark header, applied only on API 23 and above.
            ImmersionBar.with(this)
                    .statusBarDarkFont(false)
                    .init();
        }

        setContentView(R.layout.activity_account);

        tempFile = Tools.createCameraTempFile(savedInstanceState);// 生成存放相机拍摄图片的临时文件

        userInfoMap = new HashMap<>();
        initView();
        mToast = addToastView(mLayout);
        nightModel(false);

        initUserInfo();
    }

    @Override
    public void initView()
    {
        super.initView();

        // Every request from this screen goes into this queue, except log-out, which uses
        // "Ignore_queue".
        QueueName = "account_queue";

        navLayout.setBackgroundColor(Color.TRANSPARENT);
        backBtn.setImageResource(R.mipmap.nav_back_white);
        titleTv.setText(getString(R.string.account));
        titleTv.setTextColor(Color.WHITE);

        // 设置右上角设置按钮的宽度
        int btnWidth = (int) getResources().getDimension(R.dimen.button_width);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) rightBtn
                .getLayoutParams();
        // The button is given a fixed width so the padding computed below centers the icon
        // predictably.
        mParams.width = btnWidth;
        // 设置右按钮图标，图标宽高一样
        Drawable mDrawable = getResources().getDrawable(R.mipmap.menu_setting);
        int drawableWidth = mDrawable.getMinimumWidth();// 获取drawable默认宽度
        // Both bounds use the width, so the icon is drawn square even if its intrinsic height
        // differs.
        mDrawable.setBounds(0, 0, drawableWidth, drawableWidth);
        rightBtn.setImageDrawable(mDrawable);

        // The space left over is split half above and half below, but only a quarter on the left
        // and three quarters on the right. For example, a 48-pixel button with a 24-pixel icon
        // leaves 24, giving a top and bottom of 12, a left of 6 and a right of 18, so the icon
        // sits left of center.
        int mPadding = (int) ((btnWidth - drawableWidth) * 0.5);
        rightBtn.setPadding((int) ((btnWidth - drawableWidth) * 0.25), mPadding,
                (int) ((btnWidth - drawableWidth) * 0.75), mPadding);
        rightBtn.setOnClickListener(this);

        // 删除原来导航栏NavLayout的分割线
        navLayout.removeView(findViewById(R.id.custom_line));

        // 初始化控件
        mLayout = (RelativeLayout) findViewById(R.id.account_layout);

        avatarView = (SimpleDraweeView) findViewById(R.id.account_avatar);
        avatarView.setOnClickListener(this);

        nameTv = (TextView) findViewById(R.id.account_nameTv);
        infoTv = (TextView) findViewById(R.id.account_accountInfo);

        mListView = (ExpandableListView) findViewById(R.id.account_lv);
        // The adapter gets the same nested array that onChildClick later indexes, so the group and
        // child positions match the label resources.
        mAdapter = new AccountAdapter(this, itemsList, nightModelUtil);
        mListView.setAdapter(mAdapter);

        // 设置group默认展开显示
        for (int i = 0; i < itemsList.length; i++)
        {
            // Expands groups 0 through 2, one per entry of itemsList.
            mListView.expandGroup(i);
        }

        // 取消组的点击事件
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener()
        {

            // 取消分组点击事件
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition,
                                        long id)
            {
                // Returning true consumes the click, so the expanded groups can never collapse.
                return true;
            }
        });

        // 给子选项添加点击事件
        mListView.setOnChildClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged)
    {
        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        if (modeChanged) {
            // The list rows are redrawn only when the mode actually changes; onCreate passes false
            // because the adapter has just been built.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // Reloads the account on every resume, whatever the value of sessionChanged, so values
        // saved elsewhere, such as a new avatar address, appear on return.
        initUserInfo();
    }

    // 本地初始化用户信息
    private void initUserInfo()
    {
        // Clearing first keeps values from an earlier response or account from mixing with the new
        // ones.
        userInfoMap.clear();
        // 从SharedPreferences文件中读取用户保存的信息
        ConfigurationManager manager = new ConfigurationManager(this);
        // Called with null, manageUserAvatar serves as a read of the stored avatar address; the
        // upload callback calls it with a URL to store one.
        avatarView.setImageURI(Uri.parse(manager.manageUserAvatar(null)));
        nameTv.setText(manager.getUserName());
        // The gender icon and the info line are reset and hidden until the server response fills
        // them in again.
        nameTv.setCompoundDrawables(null, null, null, null);
        infoTv.setText("");
        infoTv.setVisibility(View.GONE);
        accountInfoService();// 服务器请求
    }

    // 根据内存中存放的Map值设置账户信息
    private void initAccountUserInfoValue()
    {
        // 设置性别图标
        String sex = userInfoMap.get("sex");
        // If no sex is known, no icon is shown; any value other than "M" gets the female icon.
        if(sex != null) {
            int i;
            if (sex.equals("M")) {
                i = R.mipmap.account_male;
            } else {
                i = R.mipmap.account_female;
            }
            Drawable mDrawable = getResources().getDrawable(i);
            // setCompoundDrawables draws nothing unless the drawable has bounds, so its intrinsic
            // size is set here.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            nameTv.setCompoundDrawables(null, null, mDrawable, null);
        }

        SpannableStringBuilder spString = new SpannableStringBuilder();
        // 设置关注人数
        String attentionNum = userInfoMap.get("attention_num");
        if (attentionNum != null) {
            // The span offsets are computed before the label and number are joined. For a label of
            // 8 characters and a count of "12", the span covers characters 8 to 10, so only the
            // number is enlarged and bolded; the trailing spaces separate it from the grade.
            int mStart = getString(R.string.attentionNum).length();
            int mEnd = mStart + attentionNum.length();
            attentionNum = getString(R.string.attentionNum) + attentionNum + "      ";
            spString.append(attentionNum);

            int flag = Spannable.SPAN_EXCLUSIVE_EXCLUSIVE;
            int fontSize = (int) getResources().getDimension(R.dimen.textSize_small);
            spString.setSpan(new AbsoluteSizeSpan(fontSize), mStart, mEnd, flag);// 设置字号
            spString.setSpan(new StyleSpan(Typeface.BOLD), mStart, mEnd, flag);// 设置强调
        }
        // 设置用户等级
        String grade = userInfoMap.get("grade");
        if (grade != null) {
            // The grade is appended with no styling, after the attention count when both are
            // present.
            grade = getString(R.string.myGrade) + grade;
            spString.append(grade);
        }
        // When neither value is known, infoTv stays hidden as initUserInfo left it.
        if (spString.length() != 0) {
            infoTv.setText(spString);
            infoTv.setVisibility(View.VISIBLE);
        }
    }

    // 在线获取头像后刷新账户界面方法
    public void refreshAccountAvatar(Uri avatarUri) {
        // A null URI falls back to the stored avatar address.
        if(avatarUri == null){
            ConfigurationManager manager = new ConfigurationManager(this.getBaseContext());
            avatarView.setImageURI(manager.manageUserAvatar(null));
        } else {
            avatarView.setImageURI(avatarUri);
        }
    }

    // 更改性别成功，刷新账户信息
    public void changeSexSuccess(String sex)
    {
        userInfoMap.put("sex", sex);
        initAccountUserInfoValue();
    }

    // 设置用户当前城市和所在区县并刷新TextView
    public void changeCitySuccess(String city, String district) {
        // An empty city removes both keys; a city without a district removes only the stale
        // district.
        if (TextUtils.isEmpty(city)) {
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
        initAccountUserInfoValue();
    }

    // 获取系统相机
    private void accountCallSystemCamer()
    {
        // Request code 2 is the only code that onActivityResult acts on.
        Intent mIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        // 从文件中创建uri
        Uri uri = Uri.fromFile(tempFile);
        mIntent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        startActivityForResult(mIntent, 2);
    }

    // 获取系统相册
    private void accountCallSystemAlbum()
    {
        Intent mIntent = new Intent(this, ImageListActivity.class);
        mIntent.putExtra("className", getClass().getSimpleName());
        // Request code 1 is passed here, but onActivityResult in this class handles only code 2.
        mIntent.putExtra("maxCount", 0);
        startActivityForResult(mIntent, 1);
    }

    // 用户信息数据请求
    private void accountInfoService()
    {
        // Because every resume calls this, the earlier request is cancelled so it cannot fill the
        // map after a newer one.
        Tools.cancelRequest(infoRequest);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.userInfoParams();

        infoRequest = new CustomRequest("https://m.service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {
                        // A failed result code leaves the map and the info line as initUserInfo
                        // set them; no error listener is passed.
                        if (ParseJsonData.parseResultCode(jsonObject)) {
                            userInfoMap.putAll(ParseJsonData.parseAccountInfo(jsonObject));
                            initAccountUserInfoValue();
                        }
                    }
                }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    // 上传修改头像
    private void accountUploadAvatarService(final Uri uri)
    {
        // Any exception while building or queuing the request, for example from the URI path, ends
        // in the upload-failed toast instead of a crash.
        try {
            File imageFile = new File(uri.getPath());

            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.uploadAvatarParams();

            mToast.setToastTitle(getString(R.string.uploading));   //上传 请稍候...

            //网络封装请求
            avatarRequest = new MultipartRequest("https://m.service.example/newService/interface.php?",
                    new Response.ErrorListener() {
                        @Override
                        public void onErrorResponse(VolleyError volleyError) {
                            mToast.setToastTitle(VolleyErrorHelper.failMessage(getBaseContext(),
                                    volleyError));
                        }
                    }, new Response.Listener<JSONObject>() {

                //数据返回
                @Override
                public void onResponse(JSONObject jsonObject) {
                    if (ParseJsonData.parseResultCode(jsonObject)) {
                        // The "data" field carries the new avatar address; storing it lets
                        // initUserInfo show it on the next resume.
                        String avatarUrl = jsonObject.optString("data");

                        // 保存新的头像地址
                        ConfigurationManager manager = new ConfigurationManager(getBaseContext());
                        manager.manageUserAvatar(avatarUrl);

                        //上传成功
                        mToast.setToastTitle(getString(R.string.uploadSuccess));
                    } else {
                        String failMsg = jsonObject.optString("message");
                        // An expired session sends the user to the login screen instead of showing
                        // the message.
                        if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            StartActivity.startLogInActivity(AccountActivity.this,null);
                        } else {
                            mToast.setToastTitle(failMsg);
                        }
                    }
                }
            },false, imageFile, paramsMap);

            CustomApplication.getInstance().addRequestQueue(avatarRequest, QueueName);
        } catch(Exception e) {
            mToast.setToastTitle(getString(R.string.uploadFail)); //上传失败，请稍后重试
        }
    }

    // 退出服务
    private void logOutService()
    {
        // The log-out request is queued with an empty listener. The stored user info is cleared
        // and the screen finished immediately, without waiting for the reply.
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.logOutParams();

        CustomRequest mRequest = new CustomRequest("https://m.service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject jsonObject) {

                    }
                }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, "Ignore_queue");

        ConfigurationManager manager = new ConfigurationManager(this);
        manager.setUserInfo(null);
        finish();
    }

    // 按钮点击事件
    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.account_avatar:
                // The dialog reports the chosen source back through selectedWay.
                if(mDialog == null) {
                    mDialog = new AvatarDialog(this, mToast);
                    mDialog.setAvatarDialogListener(this);
                }
                mDialog.show();
                break;
            case R.id.nav_rightBtn:// 跳转到账户设置界面
                Intent mIntent = new Intent(AccountActivity.this, AccountSetActivity.class);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    // listView子选项点击事件
    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                int childPosition, long id) {
        // Group 0 has a single child, so any child tap in it opens the attention screen.
        if (groupPosition == 0)
        {
            Intent mIntent = new Intent(AccountActivity.this, AttentionActivity.class);
            startActivity(mIntent);// 跳转至关注界面
        }
        else if (groupPosition == 1)// 跳转至用户帖、收藏、回复
        {
            Intent mIntent = new Intent(AccountActivity.this, CustomListActivity.class);
            // The label of the tapped child is passed on; for group 1, child 2, it is the string
            // R.string.myPost.
            mIntent.putExtra("listName", getString(itemsList[groupPosition][childPosition][0]));
            startActivity(mIntent);
        }
        else if (groupPosition == 2 && childPosition == 0)// 点击“退出账号”
        {
            logOutService();
        }
        // Returning true marks every child click as handled, including taps that match no branch.
        return true;
    }

    @Override
    public void selectedWay(boolean fromAlbum) {
        PermissionUtils permissionUtils = new PermissionUtils(this);

        if(fromAlbum) {
            //打开相册
            if(permissionUtils.activityRequestWriteSDCardPermissions()) {
                accountCallSystemAlbum();
            }
        } else {
            //打开相机权限
            if(permissionUtils.requestCameraPermissions(201)) {
                accountCallSystemCamer();
            }
        }
    }

    // 当调用的是singleTask或singleInstance则系统会在activity栈中确定目标实例，
    // 并调用它的onNewIntent()方法，并把intent发送给它，这个intent是要启动这个activity的intent
    @Override
    protected void onNewIntent(Intent intent)
    {
        // Picker and clip screens are first collected and then finished in a separate pass, so the
        // scan reads the application's list unchanged; add(0, ...) reverses them, so later ones
        // finish first.
        super.onNewIntent(intent);
        // 获取ApplicationContext管理的Activities对象
        List<Activity> activityList = CustomApplication.getInstance().getActivities();
        // 创建临时的集合对象，存放需要关闭的Activity
        List<Activity> temList = new ArrayList<Activity>();
        // 遍历ApplicationContext管理的Activities对象
        for (int i = 0; i < activityList.size(); i++)
        {
            Activity activity = activityList.get(i);
            // 如果Activity是图片选择或裁剪界面则加入临时集合
            if (activity instanceof ImageListActivity)
            {
                temList.add(0, activity);
            }
            else if (activity instanceof PickImageActivity)
            {
                temList.add(0, activity);
            }
            else if (activity instanceof ClipImageActivity)
            {
                temList.add(0, activity);
            }
        }
        // 遍历临时的集合对象，关闭该集合中的Activity
        for (Activity activity : temList)
        {
            activity.finish();
        }
        // 获取ClipImageActivity返回来的数据
        Uri uri = intent.getData();
        // A new intent without data ends in the upload-failed toast instead of an upload.
        if (uri != null)
        {
            // A running upload is cancelled so that only the latest clipped image is sent.
            if (avatarRequest != null && (avatarRequest.running == true))
            {
                avatarRequest.cancel();
            }
            // 上传头像请求
            accountUploadAvatarService(uri);
        }
        else
        {
            // 上传失败，请稍后重试
            mToast.setToastTitle(getString(R.string.uploadFail));
        }
    }

    // 获取相机返回的数据
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled camera does nothing. On success, the photo file is handed to
        // ClipImageActivity, along with this class's name.
        if (requestCode == 2 && resultCode == Activity.RESULT_OK)
        {
            Uri uri = Uri.fromFile(tempFile);
            if (uri != null)
            {
                Intent mIntent = new Intent(this, ClipImageActivity.class);
                mIntent.putExtra("className", getClass().getSimpleName());
                mIntent.setData(uri);
                startActivity(mIntent);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // An empty grantResults array, as happens when the request is interrupted, produces no
        // action; -1 is the value of PERMISSION_DENIED.
        if(requestCode == 200) {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) // 允许打开读取sd卡权限
                {
                    // 打开相册
                    accountCallSystemAlbum();
                } else if (grantResults[0] == -1) // 禁止打开读取sd卡权限
                {
                    mToast.setToastTitle(getString(R.string.openReadSDCard));
                }
            }
        } else if(requestCode == 201) {
            // 系统相机请求
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) // 允许打开相机权限
                {
                    accountCallSystemCamer();
                } else if (grantResults[0] == -1) // 禁止打开相机权限
                {
                    mToast.setToastTitle(getString(R.string.openCamera));
                }
            }
        } else {
            // Codes other than 200 and 201 go to the base class.
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }
}
