/*
 * Shows a side panel that lists a topic's paragraphs inside DetailActivity, sliding in from the
 * left over a dimmed backdrop. When the activity is created, it applies the current night mode and
 * requests the paragraph list with Volley, filling listData, which the adapter shares. An empty
 * result shows the tips view, and a failure puts a message on the refresh button. Tapping a row
 * passes its replyId back to the activity and slides the panel out. The activity can also call the
 * public night-mode, add-button and slide methods directly.
 */
package com.galravia.android.ui.fragment;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectParagraphAdapter;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 说明：选择段落fragment
 */
public class SelectParagraphFragment extends Fragment implements View.OnClickListener, AdapterView.OnItemClickListener {
    /**
     * Set in onAttach and cleared in onDetach; the click, item and response handlers all call into
     * it.
     */
    private DetailActivity detailActivity;
    private View rootView;
    private RelativeLayout contentRl;//内容所在的Layout（设置宽度）
    private TextView titleTv;//标题TV
    private ImageButton addParagraphBtn;//添加段落btn
    private View shadowView;//阴影
    private ListView mListView;//ListView
    private SelectParagraphAdapter mAdapter;//适配器
    private List<Map<String, Object>> listData;
    private TextView tipsTv;
    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;
    private CustomRequest mRequest;//网络请求
    private int topicId;//主题ID
    /**
     * Guards selectParagraphTranslateAnimation against overlapping slides; a delayed runnable
     * resets it, not the animation's end.
     */
    private boolean isAnimating;

    @Override
    public void onAttach(Context activity) {
        super.onAttach(activity);
        // The cast means the fragment only works when attached to a DetailActivity; any other host
        // throws ClassCastException here.
        detailActivity = (DetailActivity) activity;
        isAnimating = false;
        // The adapter keeps this same list object, so later loads add to or clear it in place
        // rather than replacing it.
        listData = new ArrayList<>();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_select_paragraph, container, false);
        rootView.setOnClickListener(this);
        Bundle mBundle = getArguments();
        // The fragment needs arguments carrying topicId and isSelf before it is added; topicId is
        // sent with every paragraph request.
        topicId = mBundle.getInt("topicId");
        boolean isSelf = mBundle.getBoolean("isSelf");
        contentRl = (RelativeLayout) rootView.findViewById(R.id.fragment_selectParagraph_bg);
        int contentRlWidth = SystemConfiguration.getScreenWidth(detailActivity);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) contentRl.getLayoutParams();
        // The panel takes three quarters of the screen width, e.g. a 1080 px screen gives
        // round(810.0) = 810 px.
        mParams.width = Math.round(contentRlWidth * 0.75f);

        titleTv = (TextView) rootView.findViewById(R.id.fragment_selectParagraphTitle);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();
        // Pushes the title below the status bar, using the height stored statically on
        // MainActivity.
        titleParams.topMargin = MainActivity.statusHeight;
        View topShadow = rootView.findViewById(R.id.fragment_selectParagraphShadowTop);
        // Both the top edge and the bottom shadow get a cubic black-to-transparent scrim, anchored
        // at the top and bottom respectively.
        Drawable gradientScrimDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.TOP);
        topShadow.setBackgroundDrawable(gradientScrimDrawable);
        addParagraphBtn = (ImageButton) rootView.findViewById(R.id.fragment_selectParagraphBtn);
        addParagraphBtn.setOnClickListener(this);
        shadowView = rootView.findViewById(R.id.fragment_selectParagraphShadowBottom);
        Drawable cubicGradientScrimDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(cubicGradientScrimDrawable);
        // The add button and its shadow are only switched on here; when isSelf is false they keep
        // the visibility the layout gives them.
        if (isSelf) {
            addParagraphBtn.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
        }
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        mListView = (ListView) rootView.findViewById(R.id.fragment_selectParagraphLv);
        // The adapter reads listData by reference and uses the night-mode helper to style its
        // rows.
        mAdapter = new SelectParagraphAdapter(detailActivity, listData, nightModelUtil);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);

        tipsTv = (TextView) rootView.findViewById(R.id.fragment_selectParagraphTips);
        refreshBtn = (CustomRefreshButton) rootView.findViewById(R.id.fragment_selectParagraphRefreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) rootView.findViewById(R.id.fragment_selectParagraphBar);
        return rootView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //night model
        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        boolean isNightModel = nightModelUtil.isNightModel();
        // Passes notifyAdapter as false because no rows have loaded yet at this point.
        selectParagraphNightModel(isNightModel, false);
        //service
        refreshParagraphService();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        //取消请求
        Tools.cancelRequest(mRequest);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        detailActivity = null;
    }

    /**
     * Applies day or night colours to the panel, title, add button, refresh button and list
     * divider; notifyAdapter lets the caller restyle rows already shown, and this is skipped when
     * the list is empty.
     */
    public void selectParagraphNightModel(boolean isNightModel, boolean notifyAdapter) {
        Resources mResources = getResources();
        int mColor;
        if (isNightModel) {
            contentRl.setBackgroundColor(mResources.getColor(R.color.item_normal_n));
            titleTv.setTextColor(mResources.getColor(R.color.word_color_n));
            addParagraphBtn.setImageDrawable(mResources.getDrawable(R.mipmap.add_paragraph_n));
            // Divider grey level: 70 gives rgb(70,70,70) at night and 221 gives rgb(221,221,221)
            // by day.
            mColor = 70;
        } else {
            contentRl.setBackgroundColor(mResources.getColor(R.color.item_normal_d));
            titleTv.setTextColor(mResources.getColor(R.color.word_color_d));
            addParagraphBtn.setImageDrawable(mResources.getDrawable(R.mipmap.add_paragraph_d));
            mColor = 221;
        }
        refreshBtn.refreshBtnNightModel(mBar);
        mListView.setDivider(new ColorDrawable(Color.rgb(mColor, mColor, mColor)));
        int dividerHeight = (int) getResources().getDimension(R.dimen.line_height);
        mListView.setDividerHeight(dividerHeight);
        //notifyAdapter
        if (notifyAdapter && !listData.isEmpty()) {
            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Puts the panel into a loading state and sends one request for this topic's paragraphs; a
     * successful response appends its rows to listData.
     */
    public void refreshParagraphService() {
        //清空提示控件的显示情况
        if (listData.size() == 0) {
            if (tipsTv.getVisibility() != View.GONE) {
                tipsTv.setVisibility(View.GONE);
            }
        } else {
            listData.clear();
            mAdapter.notifyDataSetChanged();
        }
        // Any earlier request is cancelled first, so two responses cannot both append to listData.
        Tools.cancelRequest(mRequest);
        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService mService = new RequestService(detailActivity);
        Map<String, String> topicInfo = ImmutableMap.of("topic_id", String.valueOf(topicId));
        Map<String, String> paramsMap = mService.manageParagraphParams(0, topicInfo);
        mRequest = new CustomRequest("https://m.forum-service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        //响应码正确时表示刷新成功
                        if (ParseJsonData.parseResultCode(response)) {
                            mBar.setVisibility(View.GONE);
                            ParseJsonData parseData = new ParseJsonData();
                            List<Map<String, Object>> returnList = parseData.parseParagraphData(response);
                            if (returnList != null) {
                                if (returnList.isEmpty()) {
                                    if (tipsTv.getVisibility() != View.VISIBLE) {
                                        tipsTv.setVisibility(View.VISIBLE);
                                    }
                                } else {
                                    listData.addAll(returnList);
                                    mAdapter.notifyDataSetChanged();
                                }
                            } else {
                                selectParagraphLoadFail(getString(R.string.volley_error_service));
                            }
                        } else {
                            // On an error code, the server message is kept only when
                            // Tools.noContainChinese returns false; an empty message falls back to
                            // the generic service error. SESSIONHASH_NOT_EXIST shows the
                            // expired-session text and also opens the login screen.
                            String failMsg = response.optString("message");
                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(detailActivity, null);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            selectParagraphLoadFail(failMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP failures are turned into display text by VolleyErrorHelper.
                String failMsg = VolleyErrorHelper.failMessage(detailActivity, error);
                selectParagraphLoadFail(failMsg);
            }
        }, paramsMap);
        // Tagged with the class name in the app-wide request queue.
        CustomApplication.getInstance().addRequestQueue(mRequest, "SelectParagraphFragment");
    }

    /**
     * Ends a failed load by stopping the spinner and handing the message to the refresh button,
     * which the user can tap to retry.
     */
    private void selectParagraphLoadFail(String message) {
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
        refreshBtn.setRefreshText(message);
    }

    /**
     * Lets the activity toggle the add button and its bottom shadow together; only the button's
     * visibility is checked, so the two are kept in step.
     */
    public void setAddParagraphState(boolean isSelf) {
        int mVisibility = addParagraphBtn.getVisibility();
        if (isSelf && mVisibility != View.VISIBLE) {
            addParagraphBtn.setVisibility(View.VISIBLE);
            shadowView.setVisibility(View.VISIBLE);
        } else if (!isSelf && mVisibility != View.GONE) {
            addParagraphBtn.setVisibility(View.GONE);
            shadowView.setVisibility(View.GONE);
        }
    }

    //平移动画
    public void selectParagraphTranslateAnimation(final boolean isOpen) {
        // Ignores calls while a slide is running; the flag clears after 300 ms, slightly longer
        // than the 250 ms animations.
        if (isAnimating) {
            return;
        } else {
            isAnimating = true;
        }
        //延迟恢复动画开始标识
        Handler mHandler = new Handler();
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                isAnimating = false;
            }
        }, 300);
        // One transaction serves both directions: opening commits a show at once so the panel is
        // visible while it slides in, and closing holds the transaction until the slide ends and
        // then commits a hide.
        final FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
        if (isOpen) {
            mTransaction.show(SelectParagraphFragment.this);
            mTransaction.commitAllowingStateLoss();
        }
        int beginColor;
        int endColor;
        float fromXValue;
        float toXValue;
        //开始结束位置类型
        if (isOpen) {
            // The backdrop fades between transparent and black with alpha 0x4d, which is 77 of 255
            // or about 30%.
            beginColor = 0x00000000;
            endColor = 0x4d000000;
            // X offsets are measured in panel widths: -1 puts the panel one full width to the
            // left, off-screen, and 0 is its resting place.
            fromXValue = -1.0f;
            toXValue = 0.0f;
        } else {
            beginColor = 0x4d000000;
            endColor = 0x00000000;
            fromXValue = 0.0f;
            toXValue = -1.0f;
        }
        //背景渐变
        ValueAnimator animator = ObjectAnimator.ofInt(rootView, "backgroundColor", beginColor, endColor);
        animator.setDuration(250);
        animator.setEvaluator(new ArgbEvaluator());
        animator.start();
        //平移动画
        TranslateAnimation translateAni = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromXValue,
                Animation.RELATIVE_TO_SELF, toXValue, Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0);
        translateAni.setDuration(250);
        // fillAfter holds the panel at its end position; otherwise a closing panel would snap back
        // into view before the hide is committed.
        translateAni.setFillAfter(true);
        contentRl.startAnimation(translateAni);
        translateAni.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                if (!isOpen) {
                    mTransaction.hide(SelectParagraphFragment.this);
                    mTransaction.commitAllowingStateLoss();
                }
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.fragment_select_paragraph_layout:
                // Slides the panel out, with the same 300 ms guard as any other close.
                selectParagraphTranslateAnimation(false);
                break;
            case R.id.fragment_selectParagraphBtn:
                // Asks the activity to start posting with type 4, then hides the panel without
                // animation 350 ms later.
                detailActivity.startPostTopicActivity(4);
                Handler mHandler = new Handler();
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                        mTransaction.hide(SelectParagraphFragment.this);
                        mTransaction.commitAllowingStateLoss();
                    }
                }, 350);
                break;
            case R.id.fragment_selectParagraphRefreshBtn:
                // Reloads the list from scratch, the same way as the first load.
                refreshParagraphService();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Each row map is expected to hold an Integer under replyId; the activity uses it to
        // select that paragraph before the panel slides out.
        int replyId = (int) listData.get(position).get("replyId");
        detailActivity.selectParagraph(replyId);
        selectParagraphTranslateAnimation(false);
    }
}
