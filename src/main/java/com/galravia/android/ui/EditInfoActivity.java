/*
 * Shows and edits the signed-in user's profile. On create, and again after a session change, it
 * fetches the profile, parses it into userModel, and fills the avatar view and a row list from it.
 * Each row is a String array of flag, label and value, and taps are routed by the flag to a sex
 * dialog, a month/day picker, or the WeChat and signature screens. Sex and birthday edits are
 * posted to the service and patch the model and row on success, while the other screens report
 * back through onActivityResult. A picked avatar is compressed off the main thread and then
 * uploaded as a multipart request.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.EditInfoAdapter;
import com.galravia.android.model.UserModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.talk.WeChatActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.ImageCompreHelper;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.AvatarDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.android.widget.custom_dialog.SingleButtonDialog;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 编辑个人信息
 */
public class EditInfoActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private SimpleDraweeView avatarBtn;
    private View cameraBg;
    private ImageView cameraIv;
    private ListView mListView;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    /**
     * Rows shown by the adapter, each {flag, label, value}. The flag runs from "0" to "5" and is
     * fixed per row, while positions can shift because the WeChat row is optional.
     */
    private List<String[]> listData;
    private EditInfoAdapter mAdapter;

    private UserModel userModel;
    private CustomToast mToast;

    /**
     * Holds the current fetch or edit request; each new fetch, edit or upload cancels it first, so
     * at most one is pending.
     */
    private CustomRequest functionRequest;
    /**
     * Avatar upload request; its running flag lets a later upload or edit cancel it.
     */
    private MultipartRequest avatarRequest;

    /**
     * Picker data built once in onCreate: twelve month labels and, for each month, its own list of
     * day labels. February gets 29 days, so 2/29 can be selected.
     */
    private ArrayList<String> monthItems;
    private ArrayList<ArrayList<String>> dayItems;
    private OptionsPickerView pvOptions;
    /**
     * The sex dialog, picker and avatar dialog are created on first use and reused afterwards.
     */
    private MainMoreDialog moreDialog;

    private AvatarDialog avatarDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editinfo);

        monthItems = new ArrayList<>(12);
        dayItems = new ArrayList<>(12);
        for (int i = 1; i < 13; i++) {
            monthItems.add(i + "月");
            int num = 1;
            // num is one past the last day because the inner loop stops before it; for April, num
            // is 31 and the labels run from 1日 to 30日.
            if (i == 1 || i == 3 || i == 5 || i == 7 || i == 8 || i == 10 || i == 12) {
                num = 31 + 1;
            } else if (i == 4 || i == 6 || i == 9 || i == 11){
                num = 30 + 1;
            } else {
                num = 29 + 1;
            }

            ArrayList<String> dayItem = new ArrayList<>(num);
            for (int j = 1; j < num; j++) {
                dayItem.add(j + "日");
            }
            dayItems.add(dayItem);
        }

        // The list must exist before initView, which hands this same list to the adapter; later
        // code changes it in place and notifies the adapter.
        listData = new ArrayList<>();

        initView();

        // rootView is assigned in initView, so the toast can only be attached after it.
        mToast = addToastView(rootView);

        // Applied with modeChanged false, so the still-empty adapter is not notified here.
        nightModel(false);

        editInfoService();
    }

    @Override
    public void initView() {
        super.initView();

        // Every request from this screen is queued under this tag.
        QueueName = "editInfo_queue";
        rootView = (RelativeLayout) findViewById(R.id.editInfo_layout);
        titleTv.setText("编辑个人信息");
        setNavStyle(false, false);

        avatarBtn = (SimpleDraweeView) findViewById(R.id.editInfo_avatar);
        // Pushes the avatar down by the navigation height stored in MainActivity plus 30dp.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) avatarBtn.getLayoutParams();
        int marginTop = MainActivity.navigationHeight + SystemConfiguration.dip2px(this, 30);
        layoutParams.topMargin = marginTop;
        avatarBtn.setOnClickListener(this);

        cameraBg = findViewById(R.id.editInfo_camera_bg);
        cameraIv = (ImageView) findViewById(R.id.editInfo_camera_iv);

        mListView = (ListView) findViewById(R.id.editInfo_lv);
        mAdapter = new EditInfoAdapter(EditInfoActivity.this, listData);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.editInfo_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.editInfo_bar);

    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        boolean isNight = nightModelUtil.isNightModel();

        int avatar_shape;
        int camera_shape;
        int camera;
        int editInfo_shape;
        int divider_h;
        Resources res = getResources();

        if (isNight) {
            avatar_shape = R.drawable.shape_avatar_n;
            camera_shape = R.drawable.shape_camera_n;
            camera = R.mipmap.editinfo_camera_n;
            editInfo_shape = R.drawable.shape_editinfo_n;
            divider_h = R.drawable.item_divider_right_n;
        } else {
            avatar_shape = R.drawable.shape_avatar_d;
            camera_shape = R.drawable.shape_camera_d;
            camera = R.mipmap.editinfo_camera_d;
            editInfo_shape = R.drawable.shape_editinfo_d;
            divider_h = R.drawable.item_divider_right_d;
        }

        avatarBtn.setBackground(res.getDrawable(avatar_shape));
        cameraBg.setBackgroundDrawable(res.getDrawable(camera_shape));
        cameraIv.setImageDrawable(res.getDrawable(camera));

        mListView.setBackgroundDrawable(res.getDrawable(editInfo_shape));
        mListView.setDivider(res.getDrawable(divider_h));
        mListView.setDividerHeight((int) res.getDimension(R.dimen.line_height));
        refreshBtn.refreshBtnNightModel(mBar);

        // Adapter rows are redrawn only on an actual theme switch; the first call from onCreate
        // skips this.
        if (modeChanged) {
            mAdapter.setNightModel(isNight);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);

        // After a session change, the previous user's rows and avatar are dropped and the content
        // is hidden as on first load. The profile is then fetched again for the new session.
        if (sessionChanged) {
            if (listData.size() != 0) {
                listData.clear();
                mAdapter.notifyDataSetChanged();
                avatarBtn.setImageURI("");
            }

            avatarBtn.setVisibility(View.GONE);
            cameraBg.setVisibility(View.GONE);
            cameraIv.setVisibility(View.GONE);
            mListView.setVisibility(View.GONE);

            editInfoService();
        }
    }

    /**
     * Maps the server's sex code to a label: "M" gives 男生, "F" gives 女生, and any other value gives
     * an empty string. A null argument throws on equals.
     */
    private String changeSexStr(String userSex) {
        String sex = "";
        if (userSex.equals("M")) {
            sex = "男生";
        } else if (userSex.equals("F")) {
            sex = "女生";
        }

        return sex;
    }

    /**
     * Turns "M/D" into a label, so "3/15" gives 3月15日. A value that does not split into exactly
     * two parts gives an empty string.
     */
    private String changeBirthDayStr(String birthday) {
        String birthdayStr = "";
        String[] birthdaySplit = birthday.split("/");
        if (birthdaySplit.length == 2) {
            birthdayStr += (birthdaySplit[0] + "月");
            birthdayStr += (birthdaySplit[1] + "日");
        }

        return birthdayStr;
    }

    /**
     * Shows the spinner, hides the retry button and queues a request built from myselfInfoParams.
     * Success parses into userModel and fills the screen; failure puts a message on the retry
     * button.
     */
    private void editInfoService() {
        Tools.cancelRequest(functionRequest);

        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.myselfInfoParams(false);
        functionRequest = new CustomRequest("https://service.example/newService/interface.php?", new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject dataJson) {

                // On a bad result code, an empty message falls back to the generic service error.
                // A missing session switches to the expired text and opens login, and a message
                // flagged by Tools.noContainChinese is replaced by the generic one. Otherwise the
                // server text is shown as-is.
                if (ParseJsonData.parseResultCode(dataJson)) {
                    //解析JSONObject
                    userModel = new ParseJsonData().parseEditInfo(dataJson);
                    editInfoSuccess();
                } else {
                    String msg = dataJson.optString("message");
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.volley_error_service);
                    } else {
                        if ("SESSIONHASH_NOT_EXIST".equals(msg)) {
                            msg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(EditInfoActivity.this, null);
                        } else if (Tools.noContainChinese(msg)) {
                            msg = getString(R.string.volley_error_service);
                        }
                    }

                    editInfoFail(msg);
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {

                String msg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                editInfoFail(msg);

            }
        }, params);

        CustomApplication.getInstance().addRequestQueue(functionRequest, QueueName);
    }

    /**
     * Reveals the content and appends rows without clearing first; customOnResume empties the list
     * before its refetch.
     */
    private void editInfoSuccess() {
        mBar.setVisibility(View.GONE);
        avatarBtn.setVisibility(View.VISIBLE);
        cameraBg.setVisibility(View.VISIBLE);
        cameraIv.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.VISIBLE);

        avatarBtn.setImageURI(userModel.getUserAvatar());
        // The nickname comes from ConfigurationManager rather than from the parsed model.
        listData.add(new String[] {"0", "昵称", new ConfigurationManager(this).getUserName()});
        listData.add(new String[] {"1", "性别", changeSexStr(userModel.getUserSex())});
        listData.add(new String[] {"2", "生日", changeBirthDayStr(userModel.getBirthday())});
        //showStatus 为 -1 时不显示微信号
        if (userModel.getShowStatus() != -1) {
            listData.add(new String[] {"3", "微信号", userModel.getWeChatId()});
        }
        // When the WeChat row is left out, this row and the next shift up one position, so code
        // that needs a specific row goes by its flag.
        listData.add(new String[] {"4", "个性签名", userModel.getSignature()});
        listData.add(new String[] {"5", "注册时间", userModel.getRegisterTime()});

        mAdapter.notifyDataSetChanged();
    }

    /**
     * Hides the spinner and puts the failure message on the retry button, whose click calls
     * editInfoService again.
     */
    private void editInfoFail(String errorMsg) {
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(errorMsg);
    }

    /**
     * 压缩图片后上传
     */
    private void compressedOrUpload(Uri uri) {
        // A Uri without a path stops here with a toast, and nothing is uploaded.
        String imagePath = uri.getPath();
        if (imagePath == null) {
            mToast.setToastTitle("头像不符合要求");
            return;
        }

        // Compression runs on an io thread and the result is delivered on the main thread, where
        // onNext starts the upload with the compressed file.
        ImageCompreHelper.build(new File(imagePath))
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<File>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(File file) {
                        uploadAvatarService(file);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * 上传头像
     */
    public void uploadAvatarService(File compressSizeFile) {
        // Allows only one upload at a time: an earlier upload that is still running is cancelled,
        // and so is any pending fetch or edit.
        if (avatarRequest != null && avatarRequest.running) {
            avatarRequest.cancel();
        }
        Tools.cancelRequest(functionRequest);

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.uploadAvatarParams();

        // The uploading toast shows at once and is replaced by whatever the response handler sets.
        mToast.setToastTitle(getString(R.string.uploading));
        avatarRequest = new MultipartRequest("https://service.example/newService/interface.php?", new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = VolleyErrorHelper.failMessage(EditInfoActivity.this, error);
                mToast.setToastTitle(msg);
            }
        }, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject statusDataJSON) {
                String msg = null;

                // With a good result code, a non-empty data field counts as accepted and an empty
                // one shows the generic service error. The avatar view itself is not changed here.
                if (ParseJsonData.parseResultCode(statusDataJSON)) {
                    String avatar = statusDataJSON.optString("data");
                    if (TextUtils.isEmpty(avatar)) {
                        msg = EditInfoActivity.this.getString(R.string.volley_error_service);
                        mToast.setToastTitle(msg);
                    } else {
                        mToast.setToastTitle("上传成功");
                    }
                } else {
                    msg = statusDataJSON.optString("message");
                    if (TextUtils.isEmpty(msg)) {
                        msg = EditInfoActivity.this.getString(R.string.volley_error_service);
                        mToast.setToastTitle(msg);
                    } else {
                        // Non-empty messages follow the same rules as the profile fetch, except
                        // that a readable server message goes into a single-button dialog and the
                        // toast is given null.
                        if ("SESSIONHASH_NOT_EXIST".equals(msg)) {
                            msg = EditInfoActivity.this.getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(EditInfoActivity.this, null);
                            mToast.setToastTitle(msg);
                        } else if (Tools.noContainChinese(msg)) {
                            msg = EditInfoActivity.this.getString(R.string.volley_error_service);
                            mToast.setToastTitle(msg);
                        } else {
                            SingleButtonDialog mDialog = new SingleButtonDialog(EditInfoActivity.this, 1, msg);
                            mDialog.show();
                            msg = null;
                            mToast.setToastTitle(msg);
                        }
                    }
                }
            }
        }, false, compressSizeFile, params);

        CustomApplication.getInstance().addRequestQueue(avatarRequest, QueueName);
    }

    /**
     * 修改个人信息
     */

    private void editUserInfoService(final int actType, final String newParam) {
        // Cancels any running upload and clears its toast, then cancels any pending fetch or edit,
        // before the new edit is considered.
        if (avatarRequest != null && avatarRequest.running) {
            avatarRequest.cancel();
            mToast.setToastTitle(null);
        }
        Tools.cancelRequest(functionRequest);

        // actType 0 means sex and any other value means birthday. If the new value equals the
        // stored one, the method returns without sending a request.
        String oldParam = "";
        if (actType == 0) {
            oldParam = userModel.getUserSex();
        } else {
            oldParam = userModel.getBirthday();
        }
        if (newParam.equals(oldParam)) {
            return;
        }

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.editUserInfoParams(actType, newParam);
        functionRequest = new CustomRequest("https://service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject dataJson) {
                if (ParseJsonData.parseResultCode(dataJson)) {
                    String newParamStr = null;
                    if (actType == 0) {
                        userModel.setUserSex(newParam);
                        newParamStr = changeSexStr(newParam);
                    } else {
                        userModel.setBirthday(newParam);
                        newParamStr = changeBirthDayStr(newParam);
                    }

                    // Index 1 + actType works because the sex and birthday rows always sit at
                    // positions 1 and 2, ahead of the optional WeChat row.
                    listData.get(1 + actType)[2] = newParamStr;
                    mAdapter.notifyDataSetChanged();
                } else {
                    String msg = dataJson.optString("message");
                    if (TextUtils.isEmpty(msg)) {
                        msg = getString(R.string.volley_error_service);
                    } else {
                        if ("SESSIONHASH_NOT_EXIST".equals(msg)) {
                            msg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(EditInfoActivity.this, null);
                        } else if (Tools.noContainChinese(msg)) {
                            msg = getString(R.string.volley_error_service);
                        }
                    }
                    mToast.setToastTitle(msg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String msg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(msg);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(functionRequest, QueueName);
    }

    //选择性别界面
    private void initSexView() {
        // On first use the dialog is built with two options: position 0 sends "M" and position 1
        // sends "F", and the dialog closes after the edit is sent.
        if (moreDialog == null) {
            List<String> mList = Arrays.asList("男生", "女生");

            moreDialog = new MainMoreDialog(this, mList, new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    String newParam = position == 0 ? "M" : "F";
                    editUserInfoService(0, newParam);
                    moreDialog.dismiss();
                }
            });
        }

        moreDialog.show();
    }

    //选择生日界面
    private void initBirthdayView() {
        // Built once with fixed colours and with text sizes converted from dimension pixels to dp,
        // then given the month list and the per-month day lists.
        if (pvOptions == null) {

            int bgColor = Color.parseColor("#f2f2f2");
            int itemBtnColor = Color.parseColor("#399EFF");
            int itemContentColor = Color.parseColor("#333333");
            Resources res = getResources();
            int itemBtnSize = SystemConfiguration.px2dip(this, res.getDimension(R.dimen.textSize_16));
            int itemContentSize = SystemConfiguration.px2dip(this, res.getDimension(R.dimen.textSize_19));

            pvOptions = new OptionsPickerBuilder(EditInfoActivity.this, new OnOptionsSelectListener() {

                @Override
                public void onOptionsSelect(int options1, int options2, int options3, View v) {
                    // Picker indices are zero-based, so month index 2 and day index 14 are sent as
                    // "3/15".
                    String month = String.valueOf(options1 + 1);
                    String day = String.valueOf(options2 + 1);
                    String birthday = month + "/" + day;
                    editUserInfoService(1, birthday);
                }
            }).setBgColor(bgColor)
                    .setSubmitColor(itemBtnColor)
                    .setCancelColor(itemContentColor)
                    .setSubCalSize(itemBtnSize)
                    .setContentTextSize(itemContentSize)
                    .setTextColorCenter(itemContentColor)
                    .setItemVisibleCount(6)
                    .build();
            pvOptions.setPicker(monthItems, dayItems);
        }

        // Preselects the stored birthday, so "3/15" selects indices 2 and 14. A value without
        // exactly two parts starts the picker at January 1, and non-numeric parts make parseInt
        // throw.
        String[] birthdaySplit = userModel.getBirthday().split("/");
        int month = 0;
        int day = 0;
        if (birthdaySplit.length == 2) {
            month = Integer.parseInt(birthdaySplit[0]);
            day = Integer.parseInt(birthdaySplit[1]);
            month -= 1;
            day -= 1;
        }
        pvOptions.setSelectOptions(month, day);
        pvOptions.show();
    }

    @Override
    public void onClick(View v) {
        // The retry button refetches the profile. The avatar opens a dialog that is created once
        // and handed the toast.
        switch (v.getId()) {
            case R.id.editInfo_refreshBtn:
                editInfoService();
                break;

            case R.id.editInfo_avatar:
                if (null == avatarDialog) {
                    avatarDialog = new AvatarDialog(this, mToast);
                }
                avatarDialog.show();
                break;

            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The action is picked by the flag in column 0, not by the list position. The nickname and
        // register-time rows do nothing.
        String[] mStrings = listData.get(position);
        int selectItemFlag = Integer.parseInt(mStrings[0]);

        if (selectItemFlag == 1) {
            initSexView();
        } else if (selectItemFlag == 2) {
            initBirthdayView();
        } else if (selectItemFlag == 3) {
            Intent intent = new Intent(this, WeChatActivity.class);
            intent.putExtra("weChatId", userModel.getWeChatId());
            intent.putExtra("isShow", userModel.getShowStatus() == 1);
            // Request codes 100 and 1 are matched in onActivityResult.
            startActivityForResult(intent, 100);
        } else if (selectItemFlag == 4) {
            Intent intent = new Intent(this, SignatureActivity.class);
            intent.putExtra("signature", userModel.getSignature());
            startActivityForResult(intent, 1);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are applied; anything else leaves the screen unchanged.
        if (resultCode == RESULT_OK) {

            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                //选择头像
                List<LocalMedia> resultList = PictureSelector.obtainMultipleResult(data);
                // Uses the cropped path of the first picked item. An empty result falls through to
                // the selection-failed toast.
                if (resultList != null && resultList.size() > 0) {
                    Uri uri = Uri.parse(resultList.get(0).getCutPath());
                    if (uri != null) {
                        compressedOrUpload(uri);
                        return;
                    }
                }

                mToast.setToastTitle(getString(R.string.selectImageFail));

            } else if (requestCode == 1) {
                // 个性签名
                String signatureStr = data.getStringExtra("signature");
                userModel.setSignature(signatureStr);
                // Finds the signature row by its flag "4", since its position depends on whether
                // the WeChat row is present.
                int pos = 0;
                for (int i = 0; i < listData.size(); i++) {
                    if (listData.get(i)[0].equals("4")) {
                        pos = i;
                        break;
                    }
                }
                listData.get(pos)[2] = signatureStr;
                mAdapter.notifyDataSetChanged();
            } else if (requestCode == 100) {
                //微信号
                String weChatId = data.getStringExtra("weChatId");
                // The row is updated only when the id actually changed. The show flag is stored
                // either way and counts as shown when the extra is absent.
                if (!userModel.getWeChatId().equals(weChatId)) {
                    userModel.setWeChatId(weChatId);
                    listData.get(3)[2] = weChatId;
                    mAdapter.notifyDataSetChanged();
                }

                int showStatus = data.getBooleanExtra("isShow", true) ? 1 : 0;
                userModel.setShowStatus(showStatus);
            }
        }
    }

}
