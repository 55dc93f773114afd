/*
 * Shows the advanced options for a talk post: who can see it and, when the server allows it, a
 * live-stream announcement. onCreate reads the starting visibility code and LiveModel, builds the
 * list, and immediately asks the server through optionService whether live announcements are
 * permitted. That answer decides, through initOptionData, which rows appear. Visibility changes go
 * through refreshPerm and the announcement through LiveActivity, whose result fills a footer
 * showing title, time and link, with a close button that removes it after confirmation. The
 * confirm button returns talkPerm and liveModel to the caller.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.OptionAdapter;
import com.galravia.android.model.LiveModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.custom_dialog.CustomDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

//说说高级选项设置
public class OptionActivity extends BaseActivity implements View.OnClickListener,AdapterView.OnItemClickListener{

    private int talkPerm;
    private CustomRequest optionRequest;
    private ProgressBar mBar;
    private ListView mListView;
    private CustomRefreshButton refreshBtn;

    private List<String> listData;
    private LiveModel liveModel;
    private OptionAdapter mAdapter;
    private View footerView;
    private CustomDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_option);

        Intent intent = getIntent();
        // Visibility code from 1 to 4, indexing the four labels in talkPermDesc; defaults to 1
        // when absent.
        talkPerm = intent.getIntExtra("talkPerm",1);
        liveModel = (LiveModel) intent.getSerializableExtra("liveModel");
        // Starts empty; rows appear only after the permission request succeeds.
        listData = new ArrayList<>();

        // initView creates mAdapter, refreshBtn and mBar, which nightModel and optionService both
        // use, so this order matters.
        initView();
        nightModel(false);
        optionService();
    }

    @Override
    public void initView() {
        super.initView();
        QueueName = "option_queue";
        rootView = findViewById(R.id.option_layout);
        titleTv.setText("高级选项");
        setNavStyle(false,false);

        createSendButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                // liveModel may be null here, meaning no announcement, for instance after the
                // footer was closed.
                intent.putExtra("talkPerm",talkPerm);
                intent.putExtra("liveModel",liveModel);
                setResult(RESULT_OK,intent);
                finish();
            }
        });

        mListView = (ListView) findViewById(R.id.option_lv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Only the navigation bar height is added here, with no extra spacing.
        layoutParams.topMargin = MainActivity.navigationHeight;

        mAdapter = new OptionAdapter(this,listData,nightModelUtil);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.option_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.option_bar);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // Runs on every call, including the initial one, so the refresh button and progress bar
        // get the current theme before the first request.
        refreshBtn.refreshBtnNightModel(mBar);
        if(modeChanged){
            boolean isNightModel = nightModelUtil.isNightModel();
            mAdapter.setNightModel(isNightModel);
            mAdapter.notifyDataSetChanged();
            // The footer exists only while an announcement is shown, so it is restyled only then.
            if(footerView != null)
                footerViewNightModel(isNightModel);
        }
    }

    private void footerViewNightModel(boolean isNightModel){
        int itemNormal,separator,closeIcon,bgColor,linkColor;
        if(isNightModel){
            itemNormal = R.color.item_normal_n;
            separator  = R.color.separator_n;
            closeIcon  = R.mipmap.talk_delete_icon2_n;
            // Footer greys are set as equal RGB components: 68 and 85 at night, 234 and 245 by
            // day, for the background and link strips.
            bgColor    = 68;
            linkColor  = 85;
        }else{
            itemNormal = R.color.item_normal_d;
            separator  = R.color.separator_d;
            closeIcon  = R.mipmap.talk_delete_icon2_d;
            bgColor    = 234;
            linkColor  = 245;
        }
        footerView.setBackgroundColor(getColor(itemNormal));
        footerView.findViewById(R.id.footerOption_line).setBackgroundColor(getColor(separator));
        footerView.findViewById(R.id.footerOption_bg).setBackgroundColor(Color.rgb(bgColor,bgColor,bgColor));
        ((ImageButton) footerView.findViewById(R.id.footerOption_close)).setImageResource(closeIcon);
        footerView.findViewById(R.id.footerOption_link).setBackgroundColor(Color.rgb(linkColor,linkColor,linkColor));
    }

    private String talkPermDesc(){
        String[]arrays = new String[]{"公开","粉丝","好友","仅自己可见"};
        // talkPerm is 1-based: code 1 gives "公开" and code 4 gives "仅自己可见", so the row reads
        // "谁可以看&" followed by that label.
        String permStr = "谁可以看&" + arrays[talkPerm-1];
        return permStr;
    }

    private void initOptionData(boolean isShow){
        // Row 0 is always the visibility row, which refreshPerm later overwrites in place.
        listData.add(talkPermDesc());
        // When live announcements are allowed, row 1 leads to LiveActivity and an existing model
        // is shown in the footer.
        if(isShow){
            listData.add("直播预告");
            if(liveModel != null){
                initFooterViewValue();
            }
        }else if(liveModel != null){
            liveModel = null;
            Intent result = new Intent();
            result.putExtra("talkPerm",talkPerm);
            setResult(RESULT_OK,result);
            finish();
        }
        mAdapter.notifyDataSetChanged();
    }

    private void initFooterViewValue(){
        // The footer is inflated and attached only once; later calls just rewrite its three text
        // fields. The false flag keeps the footer from being selectable as a list item.
        if(footerView == null){
            footerView = View.inflate(this, R.layout.footer_option, null);
            footerView.findViewById(R.id.footerOption_close).setOnClickListener(this);
            mListView.addFooterView(footerView, null, false);
            footerViewNightModel(nightModelUtil.isNightModel());
        }
        ((TextView)footerView.findViewById(R.id.footerOption_title)).setText(liveModel.getLiveTitle());
        ((TextView)footerView.findViewById(R.id.footerOption_time)).setText(liveModel.getLiveTime());
        ((TextView)footerView.findViewById(R.id.footerOption_link)).setText(liveModel.getLiveLink());
    }

    private void optionService(){
        // The previous request is passed to Tools.cancelRequest before a new one is stored, and
        // the progress bar replaces the refresh button while it runs.
        Tools.cancelRequest(optionRequest);
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.livePermParams();
        optionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if(ParseJsonData.parseResultCode(response)){
                    // The bar is hidden here only on a success code; the failure branches hide it
                    // through optionLoadFail.
                    mBar.setVisibility(View.GONE);
                    JSONObject dataObj = response.optJSONObject("data");
                    if(dataObj != null){
                        String isShowStr = dataObj.optString("quackLivePurview");
                        // Only the exact string "1" in quackLivePurview enables the announcement
                        // row; a missing field yields an empty string and so disables it.
                        boolean isShow = "1".equals(isShowStr);
                        initOptionData(isShow);
                    }else{
                        // A success code without a data object is treated as a service error.
                        String failMsg = getString(R.string.volley_error_service);
                        optionLoadFail(failMsg);
                    }
                }else{
                    String failMsg = response.optString("message");
                    // An empty message, or one for which Tools.noContainChinese returns true,
                    // becomes the generic service error; the session-expired marker shows the
                    // expired text and opens login.
                    if(TextUtils.isEmpty(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    else if("SESSIONHASH_NOT_EXIST".equals(failMsg)){
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(OptionActivity.this,null);
                    }else if(Tools.noContainChinese(failMsg))
                        failMsg = getString(R.string.volley_error_service);
                    optionLoadFail(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(),error);
                optionLoadFail(errorMsg);
            }
        },params);
        CustomApplication.getInstance().addRequestQueue(optionRequest,QueueName);

    }

    /**
     * Hides the bar and puts the message on the refresh button, whose click calls optionService
     * again.
     */
    private void optionLoadFail(String errorMsg){
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(errorMsg);
    }

    /**
     * Assumes row 0 exists, which holds only after initOptionData has run.
     */
    public void refreshPerm(int talkPerm){
        this.talkPerm = talkPerm;
        listData.set(0,talkPermDesc());
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onClick(View v) {
        int viewID = v.getId();
        if(viewID == R.id.option_refreshBtn){
            optionService();
        }else if(viewID == R.id.footerOption_close){
            // The dialog is created once and reused. Confirming drops the model and detaches the
            // footer, and clearing footerView makes the next initFooterViewValue inflate a fresh
            // one.
            if(deleteDialog == null){
                deleteDialog = new CustomDialog(this, 7, "是否确定关闭直播预告？", "");
                deleteDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                    @Override
                    public void positiveListener() {
                        liveModel = null;
                        mListView.removeFooterView(footerView);
                        footerView = null;
                    }
                    @Override
                    public void negativeListener() {}
                });
            }
            deleteDialog.show();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if(position == 0){
            Intent intent = new Intent(this, TalkPermissionActivity.class);
            intent.putExtra("talkPerm", talkPerm);
            startActivity(intent);
        }else if(position == 1){
            // If assignActivity(1) is already a LiveActivity, the tap is ignored rather than
            // opening a second one.
            Activity assignActivity = CustomApplication.getInstance().assignActivity(1);
            if (assignActivity instanceof LiveActivity)
                return;
            Intent intent = new Intent(this,LiveActivity.class);
            intent.putExtra("liveModel",liveModel);
            // Request code 10 is the one onActivityResult checks.
            startActivityForResult(intent,10);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a confirmed LiveActivity result with code 10 updates the model; the footer is then
        // created if needed and refilled with the returned values.
        if(resultCode == RESULT_OK && requestCode == 10){
            liveModel = (LiveModel) data.getSerializableExtra("liveModel");
            initFooterViewValue();
        }
    }
}
