/*
 * Shows a grid of image paths to pick from, in one of two modes set by the "maxCount" setting.
 * With maxCount 0, tapping an image opens ClipImageActivity with it. Otherwise taps toggle paths
 * in selectedList up to maxCount, and a bottom bar shows a counter and a complete button. The
 * caller's class simple name, passed as "className", decides which activity cancel and complete
 * return to. Complete carries the selection, and in multi-pick mode finish also hands it back as
 * the result.
 */
package com.galravia.android.ui.account;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.adapter.list.PickImageAdapter;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.ReplyActivity;
import com.galravia.android.ui.message.MessageDetailActivity;
import com.galravia.android.ui.setting.FeedbackActivity;
import com.galravia.android.widget.CustomToast;

import java.util.ArrayList;

public class PickImageActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private RelativeLayout mLayout, bottomView;
    private GridView mGridView;
    private PickImageAdapter mAdapter;
    /**
     * countList holds every path shown in the grid; selectedList holds the paths picked so far,
     * seeded by the caller and changed in place.
     */
    private ArrayList<String> countList, selectedList;
    /**
     * True when maxCount is 0; the bottom bar, countTv and completeBtn are set up only when it is
     * false.
     */
    private boolean singleStyle;
    private String className;
    private CustomToast mToast;
    private String navTitle;
    private int maxCount;
    private TextView countTv;
    private Button completeBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pick_image);
        // Every setting comes from the "childData" bundle, which must be present.
        Bundle bundle = getIntent().getBundleExtra("childData");
        className = bundle.getString("className");
        maxCount = bundle.getInt("maxCount");
        singleStyle = maxCount == 0;
        navTitle = bundle.getString("navTitle");
        countList = bundle.getStringArrayList("childList");
        selectedList = bundle.getStringArrayList("selectedList");
        initView();
        nightModel(false);
        mToast = addToastView(mLayout);
    }

    @Override
    public void finish() {
        // In multi-pick mode, every way of closing returns the current selection as RESULT_OK.
        if (!singleStyle) {
            Intent mIntent = new Intent();
            mIntent.putStringArrayListExtra("selectedList", selectedList);
            setResult(RESULT_OK, mIntent);
        }
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        navLayout.removeView(rightBtn);
        Button cancelBtn = addRightTextButton(getString(R.string.cancel));
        // Reuses the nav_rightBtn id, so onClick recognises the cancel button by id.
        cancelBtn.setId(R.id.nav_rightBtn);
        cancelBtn.setOnClickListener(this);
        titleTv.setText(navTitle);
        mLayout = (RelativeLayout) findViewById(R.id.pickImage_layout);
        mGridView = (GridView) findViewById(R.id.pick_image_grid);
        // The grid is made visible 350 ms after it is set up.
        mGridView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mGridView.setVisibility(View.VISIBLE);
            }
        }, 350);
        if (singleStyle) {
            // In single-pick mode the adapter gets no selection list.
            mAdapter = new PickImageAdapter(this, countList, null);
        } else {
            mAdapter = new PickImageAdapter(this, countList, selectedList);
        }
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        if (!singleStyle) {
            bottomView = (RelativeLayout) findViewById(R.id.pick_image_bottom);
            bottomView.setVisibility(View.VISIBLE);
            countTv = (TextView) findViewById(R.id.pick_image_count);
            completeBtn = (Button) findViewById(R.id.pick_image_complete);
            completeBtn.setOnClickListener(this);
            setCountText();
        }
    }

    private void setCountText() {
        int selectedCount = selectedList.size();
        float alpha;
        // With nothing picked, the counter hides and the complete button is disabled at 0.6 alpha.
        // Otherwise the count is shown and the button is fully opaque, or 0.6 in night mode.
        if (selectedCount == 0) {
            countTv.setVisibility(View.GONE);
            completeBtn.setEnabled(false);
            alpha = 0.6f;
        } else {
            countTv.setVisibility(View.VISIBLE);
            countTv.setText(String.valueOf(selectedCount));
            completeBtn.setEnabled(true);
            alpha = nightModelUtil.isNightModel() ? 0.6f : 1;
        }
        completeBtn.setAlpha(alpha);
        // On each change the counter shrinks from 1.2 times to normal size around its centre over
        // 200 ms.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.2f,1,1.2f,1, Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
        scaleAnimation.setDuration(200);
        scaleAnimation.setFillBefore(false);
        countTv.startAnimation(scaleAnimation);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        RelativeLayout mLayout = (RelativeLayout) findViewById(R.id.pickImage_layout);
        nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
        if (!singleStyle) {
            nightModelUtil.backgroundColor(mLayout, R.color.view_bg_d, R.color.view_bg_n);
            View lineView = findViewById(R.id.pick_image_line);
            nightModelUtil.backgroundColor(lineView, R.color.color_c, R.color.color_3);
            float mAlpha = nightModelUtil.isNightModel() ? 0.6f : 1;
            countTv.setAlpha(mAlpha);
            // A disabled complete button stays at 0.6 alpha in either theme, matching
            // setCountText.
            if (completeBtn.isEnabled()) {
                completeBtn.setAlpha(mAlpha);
            } else {
                completeBtn.setAlpha(0.6f);
            }
        }
        if (modeChanged) {
            // Only a real mode switch redraws the grid cells.
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        switch (viewId) {
            case R.id.nav_rightBtn :
            case R.id.pick_image_complete :
                // Disabled at once, so repeated taps cannot start the target twice.
                v.setEnabled(false);
                Intent mIntent;
                // The target is found by comparing className with the simple names of five
                // activities; for any other name nothing is started.
                if (className.equals(ReplyActivity.class.getSimpleName())) {
                    mIntent = new Intent(PickImageActivity.this, ReplyActivity.class);
                } else if (className.equals(AccountActivity.class.getSimpleName())) {
                    mIntent = new Intent(PickImageActivity.this, AccountActivity.class);
                } else if (className.equals(AccountSetActivity.class.getSimpleName())) {
                    mIntent = new Intent(PickImageActivity.this, AccountSetActivity.class);
                } else if (className.equals(FeedbackActivity.class.getSimpleName())) {
                    mIntent = new Intent(PickImageActivity.this, FeedbackActivity.class);
                } else if (className.equals(MessageDetailActivity.class.getSimpleName())) {
                    mIntent = new Intent(PickImageActivity.this, MessageDetailActivity.class);
                } else {
                    return;
                }
                // Only complete attaches the selection; cancel returns without it.
                if (viewId == R.id.pick_image_complete) {
                    mIntent.putStringArrayListExtra("selectedList", selectedList);
                }
                // With CLEAR_TOP, an existing instance of the target is brought back and the
                // activities above it are closed.
                mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(mIntent);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        String imagePath = countList.get(position);
        if (singleStyle) {
            Uri uri = Uri.parse(imagePath);
            if (uri == null) {
                mToast.setToastTitle("图片不可用，请重选");
            } else {
                Intent mIntent = new Intent(PickImageActivity.this, ClipImageActivity.class);
                // className is passed on to the clip screen.
                mIntent.putExtra("className", className);
                mIntent.setData(uri);
                startActivity(mIntent);
            }
        } else {
            boolean containPath = selectedList.contains(imagePath);
            // Tapping a picked image removes it. An unpicked one is added unless the list already
            // holds maxCount paths; for example, with maxCount 9 and nine picked, a tenth tap only
            // shows the limit toast.
            if (containPath) {
                selectedList.remove(imagePath);
                setCountText();
                // The counter and grid are refreshed after each change, so the shown selection
                // follows the list.
                mAdapter.notifyDataSetChanged();
            } else {
                if (selectedList.size() == maxCount) {
                    mToast.setToastTitle("最多选择" + String.valueOf(maxCount) + "张");
                } else {
                    selectedList.add(imagePath);
                    setCountText();
                    mAdapter.notifyDataSetChanged();
                }
            }
        }
    }
}
