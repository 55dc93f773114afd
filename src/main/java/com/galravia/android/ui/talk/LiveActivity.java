/*
 * Edits a live-stream announcement made of a title, a start time and a link, and returns it to the
 * caller as a LiveModel under the "liveModel" extra. The incoming model, possibly null, fills
 * three list rows. Tapping the title or link row opens TitleActivity, while the time row opens a
 * date-time picker whose choice goes through refreshTitle. refreshTitle writes the value into
 * liveModel, creating one if needed, and rebuilds the matching row. The confirm button returns
 * only once all three fields are non-empty.
 */
package com.galravia.android.ui.talk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.bigkoo.pickerview.builder.TimePickerBuilder;
import com.bigkoo.pickerview.listener.OnTimeSelectListener;
import com.bigkoo.pickerview.view.TimePickerView;
import com.galravia.android.R;
import com.galravia.android.adapter.list.LiveAdapter;
import com.galravia.android.model.LiveModel;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomToast;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LiveActivity extends BaseActivity implements AdapterView.OnItemClickListener {
    private List<String> listData;
    private LiveAdapter mAdapter;
    private LiveModel liveModel;
    private TimePickerView timePV;
    private CustomToast mToast;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_live);

        Intent intent = getIntent();
        // May be null when no announcement exists yet; refreshTitle creates a model on the first
        // edit.
        liveModel = (LiveModel) intent.getSerializableExtra("liveModel");

        initView();
        nightModel(false);
        mToast = addToastView(rootView);
    }

    @Override
    public void initView() {
        super.initView();
        // No request queue is used because this screen makes no network calls.
        QueueName = null;
        rootView = findViewById(R.id.live_layout);
        titleTv.setText("直播预告");
        setNavStyle(false, false);

        createSendButton("确定").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String errorMsg = null;
                // Checks run in the order title, time, link, and only the first missing field is
                // reported; a null model counts as a missing title.
                if(liveModel == null || TextUtils.isEmpty(liveModel.getLiveTitle()))
                    errorMsg = "请输入直播标题";
                else if(TextUtils.isEmpty(liveModel.getLiveTime()))
                    errorMsg = "请设置开播时间";
                else if(TextUtils.isEmpty(liveModel.getLiveLink()))
                    errorMsg = "请输入直播链接";
                else{
                    Intent intent = new Intent();
                    intent.putExtra("liveModel",liveModel);
                    LiveActivity.this.setResult(RESULT_OK,intent);
                    finish();
                }

                // errorMsg stays null only on the branch that has already set the result and
                // finished.
                if(errorMsg != null){
                    mToast.setToastTitle(errorMsg);
                }
            }
        });

        listData = new ArrayList<>();
        // Each row is a label, a hint and the current value joined by '&'; these prefixes must
        // stay identical to TITLE_STR, TIME_STR and LINK_STR, which refreshTitle uses to rebuild
        // the rows.
        String titleStr = "直播标题&14个中文字符&";
        String timeStr  = "开播时间&去设置&";
        String linkStr  = "开播链接&去设置&";
        // Without a model each row ends at its trailing '&', leaving the value part empty.
        if(liveModel != null){
            titleStr += liveModel.getLiveTitle();
            timeStr  += liveModel.getLiveTime();
            linkStr  += liveModel.getLiveLink();
        }

        // This order fixes the index mapping used elsewhere: 0 is the title, 1 the time and 2 the
        // link.
        listData.add(titleStr);
        listData.add(timeStr);
        listData.add(linkStr);

        ListView listView = (ListView) findViewById(R.id.live_lv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) listView.getLayoutParams();
        layoutParams.topMargin = SystemConfiguration.dip2px(this, 15) + MainActivity.navigationHeight;
        mAdapter = new LiveAdapter(this, listData,nightModelUtil);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(this);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        if(modeChanged){
            mAdapter.setNightModel(nightModelUtil.isNightModel());
            mAdapter.notifyDataSetChanged();
        }
    }

    private void initLiveTimeView(){
        // Built once on first use and reused on later taps of the time row.
        if(timePV == null){
            int titleColor = Color.parseColor("#333333");
            timePV = new TimePickerBuilder(this, new OnTimeSelectListener() {
                @Override
                public void onTimeSelect(Date date, View v) {
                    // Formats the picked date as year-month-day hour:minute, matching the picker,
                    // which shows every field except seconds, and stores it as row 1.
                    SimpleDateFormat yearFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
                    refreshTitle(1,yearFormat.format(date));
                }
            }).setType(new boolean []{true, true, true, true, true, false})
                    .setBgColor(Color.parseColor("#f2f2f2")).setSubmitColor(Color.parseColor("#399EFF"))
                    .setSubCalSize(16).setTitleText("开播时间").setTitleSize(16).setContentTextSize(19)
                    .setTitleColor(titleColor).setCancelColor(titleColor)
                    .setTextColorCenter(titleColor).setItemVisibleCount(9).setLineSpacingMultiplier(2.0f)
                    .setLabel("年","月","日","时","分",null).isCenterLabel(false)
                    .setGravity(Gravity.CENTER).isAlphaGradient(true).build();
        }
        timePV.show();
    }

    private static final String TITLE_STR = "直播标题&14个中文字符&";
    private static final String TIME_STR  = "开播时间&去设置&";
    private static final String LINK_STR  = "开播链接&去设置&";
    public void refreshTitle(int viewType,String title){
        // Creates an empty model on the first edit so a screen opened without one can still
        // collect values.
        if(liveModel == null){
            liveModel = new LiveModel();
        }

        String mStr;
        // viewType 0 sets the title and 1 the time; any other value is treated as the link. The
        // same number is the row index for listData.set, e.g. the time picker passes 1 and
        // replaces the second row with TIME_STR plus the formatted time.
        if(viewType == 0){
            liveModel.setLiveTitle(title);
            mStr = TITLE_STR;
        }else if(viewType == 1){
            liveModel.setLiveTime(title);
            mStr = TIME_STR;
        }else{
            liveModel.setLiveLink(title);
            mStr = LINK_STR;
        }
        mStr += title;
        listData.set(viewType,mStr);
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The title and link rows open TitleActivity with viewType 3 or 4 and the current value,
        // if any, as "title"; it is started without asking for a result.
        if(position == 0 || position == 2){
            Intent intent = new Intent(this, TitleActivity.class);
            String refreshTitle = null;
            if(position == 0){
                intent.putExtra("viewType",3);
                if(liveModel != null)
                    refreshTitle = liveModel.getLiveTitle();
            }else{
                intent.putExtra("viewType",4);
                if(liveModel != null)
                    refreshTitle = liveModel.getLiveLink();
            }
            if(refreshTitle != null) intent.putExtra("title", refreshTitle);
            startActivity(intent);
        }else{
            // Row 1 is the start time, edited through the picker.
            initLiveTimeView();
        }
    }
}
