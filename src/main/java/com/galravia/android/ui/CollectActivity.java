/*
 * Shows the user's saved topics in an embedded topic-list fragment, with a two-button segmented
 * switch in the navigation bar that chooses between the collection list and the bookmark list.
 * initView builds the switch before onCreate looks up the fragment, so work that needs the
 * fragment is guarded by null checks until then. Every reload goes through loadCollectService,
 * whether it comes from onCreate, a switch change or a resume. That method reads the checked
 * button and hands the fragment a new page URL.
 */
package com.galravia.android.ui;

import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.SystemConfiguration;

public class CollectActivity extends BaseActivity{

    //mark: - 自定义初始化
    private RadioGroup mRadioGroup;

    /**
     * Looked up from the layout in onCreate after initView and nightModel(false) have run, so it
     * is null during both of those calls.
     */
    private TopicListFragment mFragment;

    //mark: - 周期方法
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collect);
        initView();

        // False means only styling is applied here; the early return in nightModel keeps it from
        // touching the fragment, which has not been looked up yet.
        nightModel(false);

        //获取TopicListFragment
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.collect_fragment);
        View fragmentView = mFragment.getView();
        if (fragmentView != null) {
            RelativeLayout.LayoutParams fragmentParams = (RelativeLayout.LayoutParams) fragmentView.getLayoutParams();
            fragmentParams.topMargin = MainActivity.navigationHeight;
        }
        mFragment.setMarginTop(0);

        // 加载收藏或书签
        loadCollectService();
    }

    //mark: - 初始化视图
    @Override
    public void initView() {
        super.initView();
        rootView = (RelativeLayout) findViewById(R.id.collect_layout);

        //移除标题
        navLayout.removeView(titleTv);

        //设置按钮样式
        setNavStyle(false,true);

        //添加单选视图组
        mRadioGroup = new RadioGroup(this);
        mRadioGroup.setOrientation(RadioGroup.HORIZONTAL);
        mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // initView runs before mFragment is assigned, so a check change raised while the
                // buttons are being set up is ignored here rather than reaching
                // loadCollectService, which uses the fragment.
                if (mFragment != null){
                    loadCollectService(); //刷新数据
                }
            }
        });
        // The group is 160dp wide, centred in the bar and top-aligned with the back button, with a
        // 9dp margin above and below.
        int radioGroupWidth = SystemConfiguration.dip2px(this, 160);
        RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(radioGroupWidth, RelativeLayout.LayoutParams.MATCH_PARENT);
        mParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        mParams.addRule(RelativeLayout.ALIGN_TOP, R.id.nav_backBtn);
        int marginTop = SystemConfiguration.dip2px(this, 9);
        mParams.setMargins(0, marginTop, 0, marginTop);
        navLayout.addView(mRadioGroup, mParams);

        //添加RadioButton
        for (int i = 0; i < 2; i++) {
            RadioButton radioBtn = new RadioButton(this);
            if (i == 0) {
                radioBtn.setId(R.id.collect_radio_collect);
                radioBtn.setText("收藏");
                // Checking the first button makes the collection list the one loaded by onCreate.
                radioBtn.setChecked(true);
            } else {
                radioBtn.setId(R.id.collect_radio_bookmark);
                radioBtn.setText("书签");
            }

            // getDimension yields pixels while setTextSize(float) expects scaled units, so the
            // value is converted back before it is applied.
            float textSize = getResources().getDimension(R.dimen.textSize_small);
            textSize = SystemConfiguration.px2dip(getBaseContext(), textSize);
            radioBtn.setTextSize(textSize);
            // A transparent button drawable hides the radio circle, so the background selectors
            // set in nightModel are what mark the checked segment.
            radioBtn.setButtonDrawable(new ColorDrawable(Color.TRANSPARENT));
            radioBtn.setGravity(Gravity.CENTER);
            // Zero width with weight 1 gives each of the two buttons half of the group's width.
            RadioGroup.LayoutParams btnParams = new RadioGroup.LayoutParams(0, RadioGroup.LayoutParams.MATCH_PARENT);
            btnParams.weight = 1;
            mRadioGroup.addView(radioBtn, btnParams);
        }
    }

    //mark: - 是否夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        nightModelUtil.backgroundDrawable(mRadioGroup, R.drawable.stroke_radio_group_message_d,R.drawable.stroke_radio_group_message_n);

        RadioButton radioCollect = (RadioButton) findViewById(R.id.collect_radio_collect);
        RadioButton radioBookMark = (RadioButton) findViewById(R.id.collect_radio_bookmark);
        nightModelUtil.backgroundDrawable(radioCollect, R.drawable.selector_radio_message_d,R.drawable.selector_radio_message_n);
        nightModelUtil.backgroundDrawable(radioBookMark,R.drawable.selector_radio_message_d,R.drawable.selector_radio_message_n);

        int colorRes = nightModelUtil.isNightModel() ? R.color.radio_message_n : R.color.radio_message_d;
        ColorStateList mColor = getResources().getColorStateList(colorRes);
        radioCollect.setTextColor(mColor);
        radioBookMark.setTextColor(mColor);

        // The fragment is restyled only on a real mode switch; the first call from onCreate stops
        // here.
        if (!modeChanged){
            return;
        }
        if (mFragment !=null){
            mFragment.topicListNightModel(nightModelUtil);
        }
    }

    //mark: - 导航栏点击事件
    @Override
    public void navigationClickListener(){
        super.navigationClickListener();
        if (mFragment !=null){
            mFragment.topicListScrollToTop();
        }
    }

    //mark: - 系统回调
    @Override
    public void customOnResume(boolean sessionChanged) {
        // Reloads so the list belongs to the new session.
        super.customOnResume(sessionChanged);
        if (mFragment != null){
            //刷新收藏
            loadCollectService();
        }
    }

    // mark: - TopicListWebView获取
    @Override
    public WebView getActivityWebView(){
        if (mFragment != null){
            return mFragment.getTopicListWebView();
        }
        return null;
    }

    //mark: - 网络请求
    // 收藏或书签服务
    private void loadCollectService() {
        // Any checked id other than the collection button selects the bookmark list, and no extra
        // URL parameters are passed.
        boolean isCollect = (mRadioGroup.getCheckedRadioButtonId() == R.id.collect_radio_collect);
        String webUrl = RequestService.getWebUrlWithAct(this, isCollect ? "myCollection" : "myBookmark", null);
        // mFragment must already be set: onCreate calls this only after the lookup, and the other
        // callers check it for null first.
        mFragment.setTopicListWebUrl(webUrl);
    }
}
