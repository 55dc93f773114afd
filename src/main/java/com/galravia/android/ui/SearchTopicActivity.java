/*
 * Runs the topic search screen: a navigation bar holding a search-type button, a keyword field and
 * a cancel button, a grid of popular and past searches, and a results area whose web page is
 * loaded by a TopicListFragment. On start it builds the theme list from resources, requests the
 * popular searches and each theme's boards, and reads the saved history into the grid. Submitting
 * a keyword, tapping a grid entry, picking a search type, or switching theme or board all end in
 * searchTopicService. That method reads the keyword and selected board, saves the history and
 * hands a search URL to the fragment. The fields popularStr, searchState and selectedModel carry
 * the mode of the last search between the click, tab and fragment callbacks.
 */
package com.galravia.android.ui;

import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.androidkun.xtablayout.XTabLayout;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.RecordAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.SearchTypeDialog;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.optimus.edittextfield.EditTextField;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the listener for its own views, the search-type dialog, both tab bars, the result
 * fragment and the history adapter, so every user action comes back into one of the callbacks at
 * the end of this class.
 */
public class SearchTopicActivity extends BaseActivity
        implements View.OnClickListener,SearchTypeDialog.SearchTypeListener,XTabLayout.OnTabSelectedListener,
        TopicListFragment.TopicListListener,RecordAdapter.RecordAdapterClickListener{

    //布局相关
    private CustomToast mToast;
    private RelativeLayout bgRl; //背景整体布局
    private EditTextField searchEt; //搜索框
    private Button cancelBtn; //取消按钮

    private XTabLayout themeTab; //主题导航
    private XTabLayout boardTab; //版块导航
    private int themeHeight; //主题栏的高度
    private int boardHeight; //版块栏的高度(不包含主题栏)
    /**
     * Holds 4dp converted to pixels and serves as the unit for several margins: times 6 is the
     * search box's right margin while cancel is hidden, times 1 while it shows, times 3 indents
     * the field, and times 2 spaces the board tabs.
     */
    private int bgRlRight; //背景布局rightMargin长度

    /**
     * Adapter position of the "history" header, set to popular count + 1 once popular searches
     * arrive (header at 0, items 1..n). For example, 5 popular items put the history header at 6;
     * -1 means only position 0 is a header.
     */
    private int headerPosition; //用于标记adapter分组头部position

    private TopicListFragment mFragment; //子页面
    private RecyclerView mRecyclerView; //最大的容器View(管理搜索内容)
    private RecordAdapter mAdapter;

    private CustomWebView mWebView;

    private Button typeBtn; //搜索类型按钮
    private SearchTypeDialog searchTypeDialog; //搜索类型弹框
    /**
     * Search type code sent with each non-popular search; "3" is used in place of it for popular
     * searches.
     */
    private String searchType; //搜索类型参数值

    /**
     * Non-null only while the last search came from a popular entry; it decides whether reloads,
     * field taps and cancel act in popular mode.
     */
    private String popularStr; //用于判断是否是搜索热门数据的值
    /**
     * Exact string of the history header entry in dataList; finding it gives the index where the
     * history block starts, so the block can be cut off and rebuilt.
     */
    private String recordSearchTag; //历史搜索与弹框清空记录的界定标识

    /**
     * Entries have the form "kind&position#text": kind 1 is popular and kind 2 is history,
     * position -1 marks a header, and a history entry with empty text is the load-more item.
     */
    private List<String> dataList; //记录所有显示的历史搜索与热门搜索


    /**
     * One map per theme with keys themeId, themeName and boardList; the index here matches the
     * theme tab's position and the number in its "1#i" tag.
     */
    private List<Map<String,Object>> allThemeList; //帖子所有主题信息[主题分区热帖]
    /**
     * Board used for the next search; its themeId of 0 means the "all" theme, which hides the
     * board bar.
     */
    private BoardModel selectedModel; //当前主题当前所在版块
    /**
     * Board tab backgrounds: drawable_n for unselected, drawable_s for selected. drawable_s is
     * reloaded by nightModel whenever the mode changes.
     */
    private Drawable drawable_n;
    private Drawable drawable_s;

    private CustomDialog clearDialog; //清空记录弹框

    /**
     * Becomes true after the first non-empty search, and from then on tapping the field also
     * reveals the cancel button.
     */
    private boolean searchState; //当前搜索状态(判断是否展示过搜索结果)

    //生命周期相关
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_topic);
        this.imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Type "0" is the title search, matching the "标题" label set on typeBtn.
        this.searchType = "0"; //默认是标题搜索
        // Must stay equal to the header string setRecordDataValue inserts, because both
        // setRecordDataValue and the clear dialog look it up with indexOf.
        this.recordSearchTag = "2&-1#历史搜索"; //历史搜索与弹框清空记录的界定标识
        this.allThemeList = new ArrayList<>();
        this.headerPosition = -1;//存储为没有分组头部
        this.searchState = false; //初始显示状态
        this.bgRlRight = SystemConfiguration.dip2px(this, 4);
        this.drawable_n = getResources().getDrawable(R.drawable.shape_search_board_n);

        //初始化[所有]主题分区信息
        List<String> mAllThemeList = new ArrayList<String>();
        // Each resource entry must be "id#name" with an integer id, or parseInt or newArr[1] below
        // throws.
        Collections.addAll(mAllThemeList, getResources().getStringArray(R.array.themeNames));
        //["0#全部"].addAll(["1-N#主题名"])
        mAllThemeList.add(0, "0#全部");
        // For each theme, "0#全部" gives themeId 0 and name "全部". It also seeds a board list whose
        // only board is board 0 "全部"; searchThemeService later appends the real boards after it.
        for (int i = 0; i < mAllThemeList.size(); i++) {
            Map<String, Object> themeMap = new HashMap<>();
            String mStr = mAllThemeList.get(i);
            String[] newArr = mStr.split("#");
            int themeId = Integer.parseInt(newArr[0]);
            themeMap.put("themeId", themeId);
            themeMap.put("themeName", newArr[1]);
            //向版块列表添加"全部"
            BoardModel thisModel = new BoardModel();
            thisModel.setThemeId(themeId);
            thisModel.setBoardId(0);
            thisModel.setBoardName("全部");
            // Theme 0's "all" board becomes the initial selection, so the first search covers
            // every theme.
            if (themeId == 0) {
                //设置当前主题默认版块为"全部"
                selectedModel = thisModel;
            }
            List<BoardModel> boardList = new ArrayList<>();
            boardList.add(thisModel);
            themeMap.put("boardList", boardList);
            allThemeList.add(themeMap);
        }

        // dataList must exist before initView, which hands it to the adapter; the popular and
        // history loaders then fill this same list.
        this.dataList = new ArrayList<>();
        // initView builds the views that nightModel and addToastView use, so it has to run first.
        initView();

        //设置页面信息(夜间模式参数)
        nightModel(false);

        this.mToast = addToastView(rootView);

        //展示默认的"全部"内容
        initThemeData();

        //弹起搜索框
        onClick(searchEt);

        //加载热门搜索内容
        searchPopularService();

        // Fetches the boards without blocking; until the response merges them in, every theme
        // offers only its "all" board.
        searchThemeService();
        //通过Handler延时弹起软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.SHOW_FORCED);
                }
            }
        }, 300);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Focus is requested again each time the screen resumes so typing goes straight into the
        // field.
        this.searchEt.setFocusable(true);
        this.searchEt.requestFocus();
    }


    //设置页面布局
    @Override
    public void initView() {
        super.initView();
        // Requests made by this screen are queued under this name.
        this.QueueName = "searchTopic_queue";

        this.rootView = (RelativeLayout) findViewById(R.id.searchTopic_layout);

        //nav开始
        initSearchTopicNavigation();

        //contentView开始
        RelativeLayout contentRl = (RelativeLayout) findViewById(R.id.searchTopic_content);
        //动态设置topMargin
        RelativeLayout.LayoutParams contentParams = (RelativeLayout.LayoutParams) contentRl.getLayoutParams();
        // Pushes the content below the navigation bar, whose height MainActivity exposes
        // statically.
        contentParams.topMargin = MainActivity.navigationHeight;


        //主题导航
        this.themeTab = (XTabLayout) findViewById(R.id.searchTopic_theme);
        RelativeLayout.LayoutParams paramsTag = (RelativeLayout.LayoutParams) this.themeTab.getLayoutParams();
        // Heights come from the layout params, so the layout must give both tab bars a fixed
        // height rather than wrap_content; they are later added to form the fragment's top margin.
        this.themeHeight = paramsTag.height;

        //版块导航
        this.boardTab = (XTabLayout) findViewById(R.id.searchTopic_board);
        paramsTag = (RelativeLayout.LayoutParams) this.boardTab.getLayoutParams();
        this.boardHeight = paramsTag.height;
        // The board bar starts hidden because the default theme is "all".
        boardTab.setVisibility(View.GONE);


        //fragment
        this.mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.searchTopic_fragment);
        // The fragment starts below the theme bar only, which matches the initial "all" theme.
        this.mFragment.setMarginTop(this.themeHeight);
        this.mFragment.setTopicListListener(this);

        this.mWebView = (CustomWebView) findViewById(R.id.fragment_topicList_webView);
        // A press hides the keyboard and a release calls performClick. Returning false leaves the
        // event to the web view, so scrolling and links still work.
        mWebView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isClickEvent = false;
                int currentAction = motionEvent.getAction();
                if (currentAction == MotionEvent.ACTION_DOWN) {
                    imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
                } else if (currentAction == MotionEvent.ACTION_UP) {
                    mWebView.performClick();
                }
                return isClickEvent;
            }
        });

        //recycler
        this.mRecyclerView = (RecyclerView) findViewById(R.id.searchTopic_recycler);
        //初始化adapter
        GridLayoutManager gridLM = new GridLayoutManager(this, 2);
        // The grid has 2 columns; position 0 (the first header) and the history header take both,
        // and every item takes one. With 5 popular items, positions 0 and 6 are full-width.
        gridLM.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int spanSize = 1;
                if (position == 0 || (headerPosition != -1 && position == headerPosition)) {
                    spanSize = 2;
                }
                return spanSize;
            }
        });
        this.mRecyclerView.setLayoutManager(gridLM);

        this.mAdapter = new RecordAdapter(this, nightModelUtil.isNightModel(), dataList);
        this.mRecyclerView.setAdapter(mAdapter);
        this.mAdapter.setOnClickListener(this);
        // Dragging the list while the cursor shows hides the keyboard; returning false keeps
        // scrolling working.
        this.mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                boolean isClickEvent = false;
                int currentAction = motionEvent.getAction();
                if (currentAction == MotionEvent.ACTION_MOVE
                        && searchEt.isCursorVisible()) {
                    searchTopicKeyboardState(false);
                }
                return isClickEvent;
            }
        });
    }


    /**  *******************************************************************************************************
     *                                      ------页面布局------
     *********************************************************************************************************/

    //自定义搜索帖子界面顶部导航
    private void initSearchTopicNavigation() {
        //初始化导航栏
        this.navLayout.removeView(this.titleTv);
        // The stock title is removed and the nav bar's click handling cleared so the bar can host
        // the search controls built below.
        setNavStyle(false, false);
        //取消导航点击事件
        this.navLayout.setOnClickListener(null);

        Resources mResources = getResources();

        //"取消"按钮
        this.cancelBtn = new Button(this);
        this.cancelBtn.setId(R.id.search_topic_nav_cancel);
        this.cancelBtn.setBackgroundColor(Color.TRANSPARENT);
        this.cancelBtn.setText(getString(R.string.cancel));
        this.cancelBtn.setTextAppearance(this, 0);
        this.cancelBtn.setAllCaps(false);
        // setTextSize takes sp, so the pixel dimension is converted back to a scale-independent
        // value.
        this.cancelBtn.setTextSize(SystemConfiguration.px2dip(this
                , mResources.getDimension(R.dimen.textSize_16)));
        this.cancelBtn.setMinHeight(0);
        this.cancelBtn.setMinWidth(0);
        cancelBtn.setStateListAnimator(null);
        int margin_10 = SystemConfiguration.dip2px(this, 10);
        cancelBtn.setPadding(0, 0, margin_10, 0);
        // The button's width is its height plus 10dp, and that extra width is taken up by the
        // right padding.
        int btnHeight = (int) mResources.getDimension(R.dimen.button_width);
        int btnWidth = btnHeight + margin_10;
        RelativeLayout.LayoutParams cancelParams =
                new RelativeLayout.LayoutParams(btnWidth, btnHeight);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        cancelParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        this.cancelBtn.setOnClickListener(this);
        this.navLayout.addView(cancelBtn, cancelParams);
        //首先隐藏掉取消按钮
        this.cancelBtn.setVisibility(View.GONE);

        //搜索背景布局Rl
        this.bgRl = new RelativeLayout(this);
        int bgHeight = SystemConfiguration.dip2px(this, 30);
        RelativeLayout.LayoutParams bgParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, bgHeight);
        bgParams.addRule(RelativeLayout.RIGHT_OF, R.id.nav_backBtn);
        bgParams.addRule(RelativeLayout.LEFT_OF, R.id.search_topic_nav_cancel);
        bgParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        bgParams.rightMargin = bgRlRight * 6;
        bgParams.bottomMargin = SystemConfiguration.dip2px(this, 7);
        navLayout.addView(bgRl, bgParams);

        int margin_4 = SystemConfiguration.dip2px(this, 4);
        float textSize_12 = SystemConfiguration.px2dip(this
                , mResources.getDimension(R.dimen.textSize_12));

        //搜索类型按钮
        this.typeBtn = new Button(this);
        this.typeBtn.setId(R.id.search_topic_nav_type);
        typeBtn.setBackgroundColor(Color.TRANSPARENT);
        typeBtn.setTextAppearance(this, 0);
        typeBtn.setText("标题");
        typeBtn.setTextSize(textSize_12);
        typeBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        // This line sets cancelBtn again even though it sits among the typeBtn settings; typeBtn
        // keeps its default minimum height.
        cancelBtn.setMinHeight(0);
        typeBtn.setMinWidth(0);
        typeBtn.setMinimumWidth(0);
        // Left padding is 12dp and right padding is 10dp, and the triangle icon set in nightModel
        // sits 4dp from the text.
        typeBtn.setPadding(margin_4 * 3, 0, margin_10, 0);
        typeBtn.setStateListAnimator(null);
        typeBtn.setGravity(Gravity.CENTER);
        typeBtn.setOnClickListener(this);
        typeBtn.setCompoundDrawablePadding(margin_4);
        RelativeLayout.LayoutParams typeBtnParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        bgRl.addView(typeBtn, typeBtnParams);


        //搜索输入框
        searchEt = new EditTextField(this);
        searchEt.setBackgroundColor(Color.TRANSPARENT);
        searchEt.requestFocus();
        searchEt.setTextSize(textSize_12);
        searchEt.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        searchEt.setPadding(0, 0, 0, 0);
        searchEt.setSingleLine(true);
        searchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEt.setHint(getString(R.string.searchTopicHint));
        searchEt.setClearButtonMode(EditTextField.ClearButtonMode.WHILEEDITING);
        searchEt.setOnClickListener(this);
        nightModelUtil.editTextCursorColor(searchEt);
        RelativeLayout.LayoutParams searchEtParams =
                new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The field fills whatever the type button leaves; when the button is GONE it starts at
        // the box's left edge, and setTypeBtnVisible supplies the indent.
        searchEtParams.addRule(RelativeLayout.RIGHT_OF, R.id.search_topic_nav_type);
        bgRl.addView(searchEt, searchEtParams);
        searchEt.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                boolean isClickEvent = false;
                //键盘搜索键
                if (i == 3) {
                    searchTopicService(false);
                    isClickEvent = true;
                }
                return isClickEvent;
            }
        });
    }

    //设置夜间模式
    @Override
    public void nightModel(boolean modeChanged) {
        // Also called from onCreate with false; that path only applies colors. The true branch
        // re-styles tab views and child components that already exist.
        super.nightModel(modeChanged);

        Resources mResources = getResources();
        int drawableId;
        int selectedColor;
        if (nightModelUtil.isNightModel()) {
            //夜间模式
            this.cancelBtn.setTextColor(mResources.getColor(R.color.color_6));
            bgRl.setBackgroundDrawable(mResources.getDrawable(R.drawable.stroke_search_topic_n));
            typeBtn.setTextColor(mResources.getColor(R.color.color_c));
            drawableId = R.mipmap.search_triangle_n;
            searchEt.setTextColor(mResources.getColor(R.color.color_c));
            searchEt.setHintTextColor(Color.rgb(102, 102, 102));

            themeTab.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            selectedColor = Color.rgb(204, 204, 204);
            mRecyclerView.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            this.drawable_s = mResources.getDrawable(R.drawable.shape_search_board_s_n);
        } else {
            //日间模式
            this.cancelBtn.setTextColor(mResources.getColor(R.color.color_3));
            bgRl.setBackgroundDrawable(mResources.getDrawable(R.drawable.stroke_search_topic_d));
            typeBtn.setTextColor(mResources.getColor(R.color.color_3));
            drawableId = R.mipmap.search_triangle_d;
            searchEt.setTextColor(mResources.getColor(R.color.color_3));
            searchEt.setHintTextColor(Color.rgb(187, 187, 187));

            themeTab.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            selectedColor = Color.rgb(51, 51, 51);
            mRecyclerView.setBackgroundColor(mResources.getColor(R.color.nav_bg_d));
            this.drawable_s = mResources.getDrawable(R.drawable.shape_search_board_s_d);

        }

        //设置三角
        Drawable drawable = mResources.getDrawable(drawableId);
        // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
        // intrinsic size.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        typeBtn.setCompoundDrawables(null, null, drawable, null);

        //"主题"Tab字体颜色
        int tabTextColor = Color.rgb(153, 153, 153);
        themeTab.setTabTextColors(tabTextColor, selectedColor);

        // This reaches into the XTabLayout's view tree: child 0 is the strip of tab views, and
        // child 1 of each tab is its text. Failures are swallowed so a different structure, or a
        // board bar with no selected tab, does not stop the mode change.
        if (modeChanged) {
            try {
                //动态加载Change(字体和背景)
                LinearLayout tabLl = (LinearLayout) themeTab.getChildAt(0);
                for (int i = 0; i < tabLl.getChildCount(); i++) {
                    LinearLayout subView = (LinearLayout) tabLl.getChildAt(i);
                    TextView mTv = (TextView) subView.getChildAt(1);
                    mTv.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
                }

                //改变版块Tab
                LinearLayout boardLl = (LinearLayout) boardTab.getChildAt(0);
                int mPosition = boardTab.getSelectedTabPosition();
                // Only the selected board tab gets the new selected background; unselected tabs
                // keep drawable_n, which does not change with the mode.
                boardLl.getChildAt(mPosition).setBackground(this.drawable_s);


            } catch (Exception e) {
            }

            //更改Fragment布局样式
            mFragment.topicListNightModel(nightModelUtil);

            //更改搜索类型选择弹框模式
            if (searchTypeDialog != null) {
                searchTypeDialog.searchTypeNightModel(true);
            }

            //更改搜索记录列表样式
            this.mAdapter.setNightModel(nightModelUtil.isNightModel(), true);
        }
    }

    @Override
    public WebView getActivityWebView() {
        return this.mWebView;
    }


    /**  ********************************************************************************************************
     *                                      ------管理数据------
     *********************************************************************************************************/

    //初始化主题数据(默认主题为"全部")
    private void initThemeData() {
        // Each theme tab is tagged "1#index" so onTabSelected can tell it from board tabs and find
        // its entry in allThemeList.
        for (int i = 0; i < this.allThemeList.size(); i++) {
            String themeName = (String) this.allThemeList.get(i).get("themeName");
            XTabLayout.Tab mTab = themeTab.newTab().setText(themeName);
            String tag = "1#" + i;
            mTab.setTag(tag);
            // Passing false adds the tab without selecting it; the default is selected once, after
            // the loop.
            themeTab.addTab(mTab, false);

            if (i == 0) {
                try {
                    LinearLayout tabLl = (LinearLayout) themeTab.getChildAt(0);
                    LinearLayout subView = (LinearLayout) tabLl.getChildAt(0);
                    LinearLayout.LayoutParams mParams
                            = (LinearLayout.LayoutParams) subView.getLayoutParams();
                    // Only the first theme tab gets a left margin, which aligns it with the search
                    // box.
                    mParams.leftMargin = this.bgRlRight;

                } catch (Exception e) {
                }
            }
        }
        //设置默认选中的Tab
        themeTab.getTabAt(0).select();
        themeTab.setOnTabSelectedListener(this);
    }

    //向recyclerView设置数据(loadMore:true上拉加载更多搜索记录,false第一次加载，数据整理即可)
    private void setRecordDataValue(boolean loadMore) {
        // History is read from storage again on every call, so it reflects the newest saved order.
        List<String> returnList = getRecordData();
        int returnListSize = returnList.size();

        int dataListCount = this.dataList.size();
        // The last entry, the load-more item, has the form "2&N#"; substring(2) of the part before
        // '#' yields N, which is also the record index the next page starts from.
        if (loadMore) {
            //移除末尾的加载更多条目
            String mStr = dataList.get(dataListCount - 1);
            String[] newArr = mStr.split("#", 2);
            int lastPosition = Integer.parseInt(newArr[0].substring(2));
            this.dataList.remove(mStr);

            List<String> subList;
            // With 20 records, the first page shows 0..6 plus load-more at 7. Here lastPosition=7
            // and 20 > 16, so records 7..14 are taken and "" added as load-more at 15. On the next
            // tap 20 > 24 fails, so records 15..19 finish the list with no load-more.
            if (returnListSize > lastPosition + 9) {
                subList = returnList.subList(lastPosition, lastPosition + 9 - 1);
                // subList is a view, so this add also inserts "" into returnList. That is harmless
                // because returnList is discarded after this call.
                subList.add("");
            } else {
                subList = returnList.subList(lastPosition, returnListSize);
            }
            for (int j = 0; j < subList.size(); j++) {
                String position = String.valueOf(lastPosition + j);
                String titleStr = "2&" + position + "#" + subList.get(j);
                dataList.add(titleStr);
            }
        } else {
            // A first load drops any previous history block, from its header to the end, before
            // adding it again, so repeated calls never duplicate entries.
            int mPosition = dataList.indexOf(this.recordSearchTag);
            if (mPosition != -1) {
                List<String> subList = dataList.subList(mPosition, dataListCount);
                this.dataList.removeAll(subList);
            }

            if (returnListSize != 0) {
                this.dataList.add(this.recordSearchTag);
                List<String> subList;
                // More than 8 records show 7 and a load-more item; exactly 8 or fewer show all.
                // Adding "" through the view puts it at index 7 of returnList, which is why
                // reading returnList.get(i) for i up to 7 picks it up.
                if (returnListSize > 8) {
                    subList = returnList.subList(0, 7);
                    subList.add("");
                } else {
                    subList = returnList;
                }

                for (int i = 0; i < subList.size(); i++) {
                    String titleStr = "2&" + i + "#" + returnList.get(i);
                    dataList.add(titleStr);
                }
            }
        }
        this.mAdapter.notifyDataSetChanged();
    }


    //从本地读取历史搜索信息
    private List<String> getRecordData() {
        List<String> returnList = new ArrayList<>();

        ConfigurationManager cManager = new ConfigurationManager(this);
        // Passing an empty string is used here to read the stored history, which is a JSON array
        // of strings.
        String recordJsonStr = cManager.manageSearchRecord("");
        if (recordJsonStr.length() != 0) {
            try {
                JSONArray recordArr = new JSONArray(recordJsonStr);
                //将JSONArray转换成List返回
                for (int i = 0; i < recordArr.length(); i++) {
                    String mStr = recordArr.optString(i);
                    // Empty strings are skipped so a stored "" can never be mistaken for the
                    // load-more item.
                    if (mStr.length() != 0) {
                        returnList.add(mStr);
                    }
                }
            } catch (JSONException ignored) {
            }
        }
        return returnList;
    }


    //处理历史搜索记录信息
    private void manageRecordData(String mData) {
        ConfigurationManager cManager = new ConfigurationManager(this);
        // null clears all stored history; the caller has already removed the history block from
        // the list.
        if (mData == null) {
            //清空本地所有历史搜索记录
            cManager.manageSearchRecord(null);
        } else {
            List<String> recordList = getRecordData();
            int mIndex = recordList.indexOf(mData);
            // A keyword already at index 0 needs no change, so nothing is saved or redrawn;
            // otherwise any older copy is removed and the keyword moved to the front, so each
            // keyword appears once.
            if (mIndex != 0) {
                if (mIndex != -1) {
                    recordList.remove(mIndex);
                }
                recordList.add(0, mData);

                JSONArray mJsonArray = new JSONArray();
                //将本地历史搜索记录信息存入JSONArray
                for (int i = 0; i < recordList.size(); i++) {
                    String mRecordStr = recordList.get(i);
                    mJsonArray.put(mRecordStr);
                }
                cManager.manageSearchRecord(mJsonArray.toString());

                //开始展示效果(延时操作)
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRecordDataValue(false);

                    }
                }, 300);
            }
        }
    }

    //动态计算搜索框的位置
    private void setTypeBtnVisible(boolean visible) {
        RelativeLayout.LayoutParams mLayoutParams
                = (RelativeLayout.LayoutParams) this.searchEt.getLayoutParams();
        // true hides the type button and indents the field by 12dp, as in popular-search mode;
        // false shows the button with no indent.
        if (visible) {
            //隐藏搜索类型按钮
            this.typeBtn.setVisibility(View.GONE);
            mLayoutParams.leftMargin = this.bgRlRight * 3;
        } else {
            this.typeBtn.setVisibility(View.VISIBLE);
            mLayoutParams.leftMargin = 0;
        }
    }

    //设置键盘的状态
    private void searchTopicKeyboardState(boolean isShow) {
        // Showing only makes the cursor visible; the keyboard is opened by the system on the tap.
        // Elsewhere, a visible cursor is taken to mean the keyboard is up.
        if (isShow) {
            this.searchEt.setCursorVisible(true);
        } else {
            imm.hideSoftInputFromWindow(searchEt.getWindowToken(), 0);
            this.searchEt.setCursorVisible(false);
        }
    }

    //设置当前选中的主题
    private void setThemeBtnValue(int index) {
        // Old board tabs are cleared first; onTabSelected has already detached the board listener,
        // so removing and re-adding tabs starts no searches.
        this.boardTab.removeAllTabs();
        Map<String, Object> themeMap = this.allThemeList.get(index);
        final List<BoardModel> mBoardList = (List<BoardModel>) themeMap.get("boardList");
        // Switching theme always resets to that theme's "all" board at index 0.
        selectedModel = mBoardList.get(0);

        //重新发送搜索请求
        searchTopicService(false);

        // For the "all" theme the results are faded out for 300 ms to mask the margin jump. Its
        // board listener is not attached again, which does no harm because the board bar stays
        // hidden.
        if (index == 0) {
            final View fragmentView = this.mFragment.getView();
            if (fragmentView != null) {
                fragmentView.setAlpha(0);
                //延时恢复显示
                fragmentView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        fragmentView.setAlpha(1);
                    }
                }, 300);
            }

        } else {
            LinearLayout tabLl = (LinearLayout) this.boardTab.getChildAt(0);
            //boardTab初始化
            int listSize = mBoardList.size();
            for (int i = 0; i < listSize; i++) {
                BoardModel mBoardModel = mBoardList.get(i);
                XTabLayout.Tab mTab = this.boardTab.newTab().setText(mBoardModel.getBoardName());
                // Board tabs are tagged "2#index", and the index is used in onTabSelected to pick
                // from this theme's boardList.
                String tag = "2#" + i;
                mTab.setTag(tag);
                this.boardTab.addTab(mTab, false);

                //设置每个Tab的边距与背景
                try {
                    LinearLayout subView = (LinearLayout) tabLl.getChildAt(i);
                    LinearLayout.LayoutParams mParams =
                            (LinearLayout.LayoutParams) subView.getLayoutParams();
                    // Every board tab gets an 8dp left margin and the last also gets an 8dp right
                    // margin. The first tab starts with the selected background to match select()
                    // below.
                    mParams.leftMargin = this.bgRlRight * 2;
                    if (i == listSize - 1) {
                        mParams.rightMargin = this.bgRlRight * 2;
                    }

                    subView.setBackground(i == 0 ? this.drawable_s : this.drawable_n);
                } catch (Exception ignored) {
                }
            }
            // The select happens while the listener is still detached, so it does not trigger a
            // second search; the listener is attached after the fade-in starts.
            this.boardTab.getTabAt(0).select();

            //设置Tab加载动画
            Animation mAnim = new AlphaAnimation(0, 1);
            mAnim.setDuration(200);
            this.boardTab.startAnimation(mAnim);
            this.boardTab.setOnTabSelectedListener(this);
        }
    }

    /**  ************************************************************************************************************
     *                                      ------服务相关------
     ***************************************************************************************************************/

    //热门搜索服务
    private void searchPopularService() {
        RequestService mService = new RequestService(this);
        // The argument 2 and the timeout of 2 passed below are forwarded as they are; their
        // meaning lives in RequestService and CustomApplication.
        Map<String, String> paramsMap = mService.popularSearchParams(2);
        CustomRequest mRequest = new CustomRequest("https://m.club-site.example/newService/interface.php?"
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Popular entries go into dataList before setRecordDataValue runs, so the popular
                // block always precedes the history block. headerPosition is computed on the basis
                // of that order.
                if (ParseJsonData.parseResultCode(response)) {
                    ParseJsonData mParse = new ParseJsonData();
                    List<String> returnList = mParse.parsePopularSearch(response);
                    int listSize = returnList.size();
                    if (listSize != 0) {
                        //修改头部标签position
                        headerPosition = listSize + 1;
                        dataList.add("1&-1#热门搜索");
                        for (int i = 0; i < listSize; i++) {
                            String titleStr = "1&" + i + "#" + returnList.get(i);
                            dataList.add(titleStr);
                        }
                    }
                }
                // History is shown whether the request succeeds, fails or returns nothing, so past
                // searches appear even offline.
                setRecordDataValue(false);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                setRecordDataValue(false);
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueueWithTimeOut(mRequest, this.QueueName, 2);
    }

    //获取所有主题与版块信息(第一层Tab)
    private void searchThemeService() {
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.allThemeAndBoardParams();
        CustomRequest mRequest = new CustomRequest("https://m.club-site.example/newService/interface.php?"
                , new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    // Each returned map carries a themeId and a boardList. The boards are appended
                    // after each local theme's "all" board; themes with no match keep only "all",
                    // and no error listener is set.
                    List<Map> returnList = ParseJsonData.parseTheme(response);
                    if (returnList.size() != 0) {
                        for (int i = 0; i < allThemeList.size(); i++) {
                            Map<String, Object> themeMap = allThemeList.get(i);
                            int themeId = (int) themeMap.get("themeId");
                            for (Map mMap : returnList) {
                                int mThemeId = (int) mMap.get("themeId");
                                if (mThemeId == themeId) {
                                    List<BoardModel> boardList =
                                            (List<BoardModel>) themeMap.get("boardList");
                                    boardList.addAll((List<BoardModel>) mMap.get("boardList"));
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }, null, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, this.QueueName);
    }

    private void searchTopicService(boolean isPopularSearch) {
        // The keyword is trimmed, so input of only spaces counts as empty and shows the prompt
        // instead of searching.
        String keyWord = this.searchEt.getText().toString().trim();
        if (TextUtils.isEmpty(keyWord)) {
            mToast.setToastTitle("请输入关键字");
            //隐藏刷新按钮
            Button refreshBtn = (Button) findViewById(R.id.fragment_topicList_refreshBtn);
            // The fragment's refresh button is found by id in this activity's view tree and
            // hidden, so no reload of an empty search is offered.
            refreshBtn.setVisibility(View.GONE);
        } else {
            this.searchState = true; //修改为有效的搜索状态
            searchTopicKeyboardState(false);

            // Once a search runs, the cancel button goes away and the search box takes back its
            // 24dp right margin.
            if (this.cancelBtn.getVisibility() != View.GONE) {
                this.cancelBtn.setVisibility(View.GONE);
                RelativeLayout.LayoutParams mParams =
                        (RelativeLayout.LayoutParams) this.bgRl.getLayoutParams();
                mParams.rightMargin = this.bgRlRight * 6;
            }
            final RecyclerView fRecyclerView = this.mRecyclerView;
            // The history list is hidden 250 ms later, after the keyboard has started to close.
            mRecyclerView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    fRecyclerView.setVisibility(View.GONE);
                }
            }, 250);

            String mSearchType;
            // Popular searches use type "3", hide both tab bars and drop the fragment margin to 0.
            // The keyword is not saved to history but kept in popularStr, so later reloads repeat
            // it.
            if (isPopularSearch) {
                //切换到"热门搜索"
                mSearchType = "3";
                setTypeBtnVisible(true);

                this.popularStr = keyWord;

                this.boardTab.setVisibility(View.GONE);
                this.themeTab.setVisibility(View.GONE);
                this.mFragment.setMarginTop(0);

            } else {
                // Normal searches use the chosen type and save the keyword to history. They clear
                // popularStr and size the fragment margin to the bars shown: theme bar only for
                // theme 0, theme plus board bar otherwise.
                mSearchType = this.searchType;

                manageRecordData(keyWord);
                this.popularStr = null;

                this.themeTab.setVisibility(View.VISIBLE);
                if (this.selectedModel.getThemeId() == 0) {
                    this.boardTab.setVisibility(View.GONE);
                    this.mFragment.setMarginTop(this.themeHeight);
                } else {
                    this.boardTab.setVisibility(View.VISIBLE);
                    this.mFragment.setMarginTop(this.themeHeight + this.boardHeight);
                }
            }

            // Theme and board ids come from selectedModel, so the result URL always reflects the
            // current tab selection.
            Map<String, Object> infoMap = new HashMap<>();
            infoMap.put("themeId", selectedModel.getThemeId());
            infoMap.put("boardId", this.selectedModel.getBoardId());
            infoMap.put("type", mSearchType);
            infoMap.put("keyWord", keyWord);

            String webUrl = RequestService.getWebUrlWithAct(this, "search", infoMap);
            mFragment.setTopicListWebUrl(webUrl);
        }
    }


    /** *******************************************************************************************************
     *                                          ------接口相关------
     *********************************************************************************************************/

    //SearchType接口
    @Override
    public void selectSearchType(String mType) {
        // The dialog sends "code#label"; the code becomes searchType and the label replaces the
        // button text.
        String[] strArr = mType.split("#");
        this.searchType = strArr[0];
        this.typeBtn.setText(strArr[1]);

        //重新加载数据
        searchTopicService(false);
    }

    @Override
    public void searchTypeDialogDismiss() {
        // The field was disabled when the dialog opened so it could not take focus behind the
        // dialog.
        this.searchEt.setEnabled(true);
    }

    //TabSelected(从Tab的tag判断)
    @Override
    public void onTabSelected(XTabLayout.Tab tab) {
        Object tagObj = tab.getTag();
        if (tagObj != null) {
            String tag = (String) tagObj;
            // The tag prefix selects the branch: "1" is a theme tab and "2" is a board tab; the
            // number after '#' indexes the theme or board list. Tabs without a tag are ignored.
            String[] newArr = tag.split("#");
            int mPosition = Integer.parseInt(newArr[1]);
            if (newArr[0].equals("1")) {
                // The board listener is detached before rebuilding so the board tabs added and
                // selected in setThemeBtnValue do not fire extra searches.
                boardTab.setOnTabSelectedListener(null);
                setThemeBtnValue(mPosition);
            } else {
                LinearLayout boardLl = (LinearLayout) boardTab.getChildAt(0);
                try {
                    View tabView = boardLl.getChildAt(tab.getPosition());
                    tabView.setBackground(this.drawable_s);
                } catch (Exception ignored) {
                }


                // The board is looked up inside the currently selected theme's list, so board tag
                // indexes are only valid for the theme they were built for.
                int themePosition = themeTab.getSelectedTabPosition();
                Map<String, Object> themeMap = this.allThemeList.get(themePosition);
                List<BoardModel> boardList = (List<BoardModel>) themeMap.get("boardList");
                selectedModel = boardList.get(mPosition);
                //重新加载数据
                searchTopicService(false);
            }
        }

    }

    @Override
    public void onTabUnselected(XTabLayout.Tab tab) {
        Object tagObj = tab.getTag();
        if (tagObj != null) {
            String tag = (String) tagObj;
            String[] newArr = tag.split("#");
            // Only board tabs change background on deselection; theme tabs show selection through
            // their text color.
            if (newArr[0].equals("2")) {
                LinearLayout boardLl = (LinearLayout) boardTab.getChildAt(0);
                try {
                    View tabView = boardLl.getChildAt(tab.getPosition());
                    tabView.setBackground(this.drawable_n);
                } catch (Exception ignored) {
                }
            }

        }
    }

    @Override
    public void onTabReselected(XTabLayout.Tab tab) {
    }

    //TopicListFragment接口
    @Override
    public void topicListLoadData() {
        // The fragment's reload repeats the last search in its mode: popular if popularStr is set,
        // otherwise normal.
        searchTopicService(this.popularStr != null);
    }


    //RecordAdapter接口
    //点击热门搜索或历史搜索条目(空字符串表示加载更多历史记录)
    @Override
    public void onItemClick(boolean isPopularSearch, String searchStr) {
        // A popular entry becomes a popular-mode search; a history entry becomes a normal search,
        // which also moves it to the front of the history.
        if (isPopularSearch) {
            this.searchEt.setText(searchStr);
            searchTopicService(true);
        } else {
            // An empty history text is the load-more item, so it appends the next page instead of
            // searching.
            if (searchStr.length() == 0) {
                //加载更多历史搜索记录
                setRecordDataValue(true);
            } else {
                this.searchEt.setText(searchStr);
                searchTopicService(false);
            }
        }
    }


    @Override
    public void clearRecordClick() {
        searchTopicKeyboardState(false);
        // The dialog is built once and reused; its listener captures dataList and recordSearchTag,
        // which persist across uses.
        if (this.clearDialog == null) {
            String titleStr = "确认删除全部历史记录？";
            String messageStr = "";
            this.clearDialog = new CustomDialog(this, 5, titleStr, messageStr);
            this.clearDialog.setCustomDialogListener(new CustomDialog.CustomDialogListener() {
                @Override
                public void positiveListener() {
                    //清空Adapter
                    int mPosition = dataList.indexOf(recordSearchTag);
                    if (mPosition != -1) {
                        List<String> mList = dataList.subList(mPosition, dataList.size());
                        dataList.removeAll(mList);
                        mAdapter.notifyDataSetChanged();
                        //清空本地历史搜索记录
                        manageRecordData(null);
                    }
                }

                @Override
                public void negativeListener() {
                }
            });
        }
        // When the cursor shows, the keyboard is taken to be up, so the dialog waits 500 ms for
        // the keyboard to close.
        if (this.searchEt.isCursorVisible()) {
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    clearDialog.show();
                }
            }, 500);
        } else {
            this.clearDialog.show();
        }
    }

    //设置点击事件
    @Override
    public void onClick(View view) {
        // The type button hides the keyboard, disables the field until the dialog is dismissed,
        // and creates the dialog once with the current night-mode helper.
        if (view == this.typeBtn) {
            //显示搜索类型
            searchTopicKeyboardState(false);
            this.searchEt.setEnabled(false);
            if (this.searchTypeDialog == null) {
                this.searchTypeDialog = new SearchTypeDialog(this, nightModelUtil);
                this.searchTypeDialog.setSearchTypeListener(this);
            }
            // The dialog waits 300 ms when the keyboard was up, for the same reason as the clear
            // dialog.
            if (this.searchEt.isCursorVisible()) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        searchTypeDialog.show();
                    }
                }, 300);
            } else {
                this.searchTypeDialog.show();
            }
        } else if (view == this.searchEt) {
            searchTopicKeyboardState(true);
            // The cancel button appears only after a search has been shown, because before that
            // there are no results to return to; the box's right margin shrinks to 4dp to make
            // room.
            if (this.searchState) {
                if (this.cancelBtn.getVisibility() == View.GONE) {
                    RelativeLayout.LayoutParams mParams =
                            (RelativeLayout.LayoutParams) this.bgRl.getLayoutParams();
                    this.cancelBtn.setVisibility(View.VISIBLE);
                    mParams.rightMargin = this.bgRlRight;
                }
            }
            // Tapping the field always brings the history grid back over the results and shows the
            // type button again.
            this.mRecyclerView.setVisibility(View.VISIBLE);

            this.setTypeBtnVisible(false);
            // Leaving popular mode clears the field so the popular keyword is not mistaken for
            // typed input; popularStr is kept so cancel can restore it.
            if (this.popularStr != null) {
                this.searchEt.setText("");
            }
        } else if (view == this.cancelBtn) {
            // Cancel puts back the 24dp margin, hides the keyboard and the grid, and shows the
            // results again.
            view.setVisibility(View.GONE);
            RelativeLayout.LayoutParams mParams =
                    (RelativeLayout.LayoutParams) this.bgRl.getLayoutParams();
            mParams.rightMargin = this.bgRlRight * 6;

            searchTopicKeyboardState(false);
            this.mRecyclerView.setVisibility(View.GONE);

            // If the results came from a popular search, the keyword is put back and the type
            // button hidden, matching the state searchTopicService left.
            if (this.popularStr != null) {
                this.searchEt.setText(popularStr);
                this.setTypeBtnVisible(true);
            }
        }
    }
}
