/*
 * Shows the user's boards as draggable tips to reorder, remove or pick, and saves the resulting
 * order to the server. onCreate builds the views, where listData() turns the "listData" bundle
 * into tips and records the starting position, then applies day or night colours. Tapping a tip
 * returns its position to the caller; the nav button sends the remaining board ids through
 * manageBoardService, whose request is tagged with QueueName so finish() can cancel it. finish()
 * also unregisters the activity and plays the exit slide.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gyf.barlibrary.ImmersionBar;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.easytagdragview.EasyTipDragView;
import com.galravia.android.widget.easytagdragview.bean.SimpleTitleTip;
import com.galravia.android.widget.easytagdragview.bean.Tip;
import com.galravia.android.widget.easytagdragview.widget.TipItemView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ManagerBoardActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout mLayout;
    private Button completeBtn;
    private ImageButton closeBtn;
    private CustomToast mToast;
    private CustomRequest mRequest;
    private String QueueName;
    private NightModelUtil nightModelUtil;
    private int mPosition;
    private EasyTipDragView dragView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Slides the screen in from the top with no exit animation for the screen below.
        overridePendingTransition(R.anim.slide_top_in, 0);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manager_board);
        // Tag for every request this screen queues; finish() cancels by it.
        QueueName = "managerBoard_queue";
        CustomApplication application = CustomApplication.getInstance();
        application.addActivity(this);
        nightModelUtil = NightModelUtil.getInstance();
        initView();
        // Must follow initView because it styles mLayout and completeBtn; false skips the
        // ImmersionBar reset and drag view restyle that only later calls need.
        nightModel(false);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // ImmersionBar is only initialised on M and above in nightModel, so it is only torn down
        // there.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) ImmersionBar.with(this).destroy();
    }

    @Override
    public void finish() {
        // Cancelling by tag stops a pending save from updating views after the screen closes.
        super.finish();
        CustomApplication application = CustomApplication.getInstance();
        application.cancelPendingRequests(QueueName);
        application.removeActivity(this);
        overridePendingTransition(0, R.anim.slide_top_out);
    }

    private void initView() {
        mLayout = (RelativeLayout) findViewById(R.id.managerBoard_layout);
        mLayout.setOnClickListener(this);
        completeBtn = (Button) findViewById(R.id.managerBoard_nav_btn);
        completeBtn.setOnClickListener(this);
        closeBtn = (ImageButton) findViewById(R.id.managerBoard_closeBtn);
        closeBtn.setOnClickListener(this);

        dragView = (EasyTipDragView) findViewById(R.id.managerBoard_drag_view);
        // Java evaluates arguments left to right, so listData() sets mPosition before it is read
        // here.
        dragView.setDragViewData(listData(), mPosition);
        // Item操作监听
        dragView.setAdapterListener(new TipItemView.TipItemViewListener() {
            @Override
            public void onTileSelected(Tip entity, int position, View view) {
                // Hands the tapped tip's position back with RESULT_OK and closes at once, without
                // saving any reordering.
                Intent mIntent = new Intent();
                mIntent.putExtra("position", position);
                setResult(RESULT_OK, mIntent);
                finish();
            }

            @Override
            public void onDeleteClick(Tip entity, int position, View view) {
                // Only refreshes the drag view; the server learns of the deletion when the nav
                // button saves.
                dragView.refreshAdapter(position);
            }
        });

        mToast = new CustomToast(this);
        int toastMargin = (int) getResources().getDimension(R.dimen.toast_height);
        // The toast sits horizontally centred at 35% of the view height, e.g. a 2000px height
        // gives a 700px top margin; the toast_height dimension doubles as side and bottom margin.
        float marginTopic = SystemConfiguration.getViewHeight(this) * 0.35f;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.setMargins(toastMargin, (int) marginTopic, toastMargin, toastMargin);
        mLayout.addView(mToast, params);
    }

    public void nightModel(boolean refresh) {
        // Status-bar fonts are dark in day mode and light at night; on refresh the old bar setup
        // is destroyed before a new one is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if(refresh){
                ImmersionBar.with(this).destroy();
            }
            boolean flag = !nightModelUtil.isNightModel();
            ImmersionBar.with(this).statusBarDarkFont(flag).init();
        }
        int bgColor;
        if (nightModelUtil.isNightModel()) {
            // Alpha 252 of 255 keeps the panel almost opaque in both modes.
            bgColor = Color.argb(252, 36, 36, 36);
        } else {
            bgColor = Color.argb(252, 255, 255, 255);
        }
        mLayout.setBackgroundColor(bgColor);

        // This local is the nav bar, not the root layout held in the mLayout field.
        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.managerBoard_nav);
        nightModelUtil.backgroundColor(mLayout, R.color.nav_bg_d, R.color.nav_bg_n);
        TextView titleTv = (TextView) findViewById(R.id.managerBoard_nav_tv);
        nightModelUtil.textColor(titleTv, R.color.color_3, R.color.color_c);
        View navLine = findViewById(R.id.custom_line);
        nightModelUtil.backgroundColor(navLine, R.color.color_c, R.color.color_3);

        TextView tipsTv = (TextView) findViewById(R.id.managerBoard_tips);
        nightModelUtil.textColor(tipsTv, R.color.color_9, R.color.color_6);

        // Tips text and the complete button drop to 60% opacity at night.
        float alpha = nightModelUtil.isNightModel() ? 0.6f : 1.0f;
        tipsTv.setAlpha(alpha);
        completeBtn.setAlpha(alpha);
        if(refresh){
            dragView.nightModel();
        }
    }

    /**
     * Requires a "listData" bundle in the intent; a missing or null "boardList" gives an empty
     * list, and each BoardModel becomes one tip carrying its name and id.
     */
    private List<Tip> listData() {
        Bundle bundle = getIntent().getBundleExtra("listData");
        mPosition = bundle.getInt("position");
        @SuppressWarnings("unchecked")
        List<BoardModel> boardList = (List<BoardModel>) bundle.getSerializable("boardList");

        List<Tip> listData = new ArrayList<>();
        if (boardList != null) {
            for (int i = 0; i < boardList.size(); i++) {
                BoardModel boardModel = boardList.get(i);
                SimpleTitleTip tip = new SimpleTitleTip();
                tip.setTip(boardModel.getBoardName());
                tip.setId(boardModel.getBoardId());
                listData.add(tip);
            }
        }
        return listData;
    }

    private void manageBoardService() {
        // Joins the current tip ids in display order into a comma list, skipping id 0; e.g. ids 3,
        // 0, 7 give "3,7", and an empty list sends an empty string.
        List<Tip> tipList = dragView.getDrapViewData();
        String allBoardIdString = "";
        for (int i = 0; i < tipList.size(); i++) {
            int boardId = tipList.get(i).getId();
            if (boardId != 0) {
                String boardIdString = String.valueOf(boardId);
                if (TextUtils.isEmpty(allBoardIdString)) {
                    allBoardIdString += boardIdString;
                } else {
                    allBoardIdString += "," + boardIdString;
                }
            }
        }
        // Drops any earlier save still in flight so repeated taps leave only the latest request.
        Tools.cancelRequest(mRequest);
        mToast.setToastTitle(getString(R.string.sending));
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.changeBoardAttentionParams(allBoardIdString);
        mRequest = new CustomRequest("https://api.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                String toastTips;
                if (ParseJsonData.parseResultCode(jsonObject)) {
                    // Both buttons are disabled so the save cannot be resent or the screen closed
                    // before the delayed finish.
                    completeBtn.setEnabled(false);
                    closeBtn.setEnabled(false);
                    toastTips = getString(R.string.saveSuccess);

                    // The 500 ms delay leaves the success toast visible before RESULT_OK is set
                    // and the screen closes.
                    mLayout.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK);
                            finish();
                        }
                    }, 500);
                } else {
                    String failMsg = jsonObject.optString("message");
                    // An expired session shows the re-login message and closes after 500 ms
                    // without calling setResult.
                    if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        toastTips = getString(R.string.error_reLogIn);
                        completeBtn.setEnabled(false);
                        closeBtn.setEnabled(false);
                        mLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                finish();
                            }
                        }, 500);
                    } else {
                        // Any other failure shows a generic service error and leaves the buttons
                        // enabled for a retry.
                        toastTips = getString(R.string.volley_error_service);
                    }
                }
                mToast.setToastTitle(toastTips);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                // Network or HTTP failures are turned into a readable message by
                // VolleyErrorHelper.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);
        // Queued under QueueName so finish() can cancel it.
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.managerBoard_layout:
                // A tap on the background is passed to the drag view as a back action; its return
                // value is ignored here.
                dragView.onKeyBackDown();
                break;
            case R.id.managerBoard_nav_btn:
                manageBoardService();
                break;
            case R.id.managerBoard_closeBtn:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // A false return means the drag view did not handle back, so the screen closes.
        if (!dragView.onKeyBackDown()) {
            finish();
        }
    }
}
