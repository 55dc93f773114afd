/*
 * Builds a search screen: a keyword field sits in the navigation bar, and a collapsible panel
 * holds two lists for picking a theme and one of its boards. The keyword and the chosen theme and
 * board are turned into a URL that the embedded topic list fragment loads. onCreate sizes the
 * panel, builds the views, applies day or night colors, then loads theme and board data from the
 * saved copy or, if there is none, from the network. searchLoadSuccess enables the keyword field,
 * adds an "all" entry at index 0 of the theme list and of each board list, and picks the starting
 * selection from the intent extras. themePosition and boardPosition index into listData and its
 * board arrays, and the click handlers and loadWebViewUrl all share them.
 */
package com.galravia.android.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SearchListAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.SaveThemeDataUtil;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpandableLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 搜索
 */
public class SearchActivity extends BaseActivity implements
        View.OnClickListener,
        AdapterView.OnItemClickListener,
        View.OnKeyListener {

    /*
     * 版块
     */
    private TextView themeTv, boardTv;
    /**
     * Opens and closes the list panel; its icon is switched between down and up arrows to match
     * the panel's state.
     */
    private ImageButton openBtn;
    /**
     * Shows the failure message; clicking it hides it and sends the theme and board request again.
     */
    private CustomRefreshButton refreshBtn;

    /*
     * 列表
     */
    private LinearLayout linearBg;
    /**
     * Panel holding both lists; every collapse or expand first sets its height to listBgHeight.
     */
    private ExpandableLayout listBg;
    private ListView themeList, boardList;
    private SearchListAdapter themeAdapter, boardAdapter;
    /**
     * One map per theme with keys themeId, themeName and boardArray (a List<BoardModel>); after
     * searchLoadSuccess, index 0 is the added all-themes entry.
     */
    private List<Map> listData;
    /**
     * Name lists backing the two adapters; boardListData holds only the current theme's board
     * names and is cleared and refilled in place, because its adapter keeps this same list object.
     */
    private List<String> themeListData, boardListData;

    /*
     * 其他
     */
    private RelativeLayout mLayout;
    private ProgressBar mBar;
    private EditText searchEt;
    /**
     * Last request sent; it is cancelled before a new one is queued.
     */
    private CustomRequest mRequest;
    private InputMethodManager imm;
    private CustomToast mToast;
    private String keyWord;
    /**
     * Indices, not ids: themePosition into listData, boardPosition into that theme's boardArray,
     * which matches boardListData because both are filled in the same order.
     */
    private int themePosition, boardPosition;
    private TopicListFragment mFragment;
    /**
     * Panel height computed once in onCreate and reapplied before each animation.
     */
    private int listBgHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // Created before initView because the adapters are built around these exact list objects.
        themeListData = new ArrayList<String>();
        boardListData = new ArrayList<String>();
        themePosition = 0;
        boardPosition = 0;
        /*
         * 动画播放高度：版块选择列表最大高度=屏幕高度-导航条高度-搜索条高度
         */
        float viewHeight = SystemConfiguration.getViewHeight(SearchActivity.this);
        float marginTop = getResources().getDimension(R.dimen.nav_height);
        marginTop += getResources().getDimension(R.dimen.item_search);
        // Example: view height 1800, nav height 120, search row 100 gives a panel height of 1580
        // px.
        listBgHeight = (int) (viewHeight - marginTop);
        // 获取输入法管理对象
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        // 初始化界面
        initView();
        // 设置模式
        nightModel(false);
        // toast初始化
        mToast = addToastView(mLayout);
        // 获取主题和版块数据
        getThemeData();
    }

    /**
     * Stops the fragment's web view loading before the activity closes.
     */
    @Override
    public void finish() {
        // 关闭Fragment的webview
        mFragment.getTopicListWebView().stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        // Tag passed with each request so it joins this named queue.
        QueueName = "search_queue";

        // 初始化导航条
        initNavigation();

        // 布局
        mLayout = (RelativeLayout) findViewById(R.id.search_layout);
        listBg = (ExpandableLayout) findViewById(R.id.search_listBg);
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.search_fragment);
        // Offsets the fragment's content by the search row height so it starts below that row.
        mFragment.setMarginTop((int) getResources().getDimension(R.dimen.item_search));

        // 主题列表
        themeList = (ListView) findViewById(R.id.search_themeList);
        // Both adapters share nightModelUtil and are given the name lists directly, so refilling a
        // list and calling notifyDataSetChanged is enough to redraw its rows.
        themeAdapter = new SearchListAdapter(this, 1, themeListData, nightModelUtil);
        themeList.setAdapter(themeAdapter);
        themeList.setOnItemClickListener(this);

        boardList = (ListView) findViewById(R.id.search_boardList);
        boardAdapter = new SearchListAdapter(this, 2, boardListData, nightModelUtil);
        boardList.setAdapter(boardAdapter);
        boardList.setOnItemClickListener(this);

        linearBg = (LinearLayout) findViewById(R.id.search_linear);
        themeTv = (TextView) findViewById(R.id.search_themeTv);
        boardTv = (TextView) findViewById(R.id.search_boardTv);
        openBtn = (ImageButton) findViewById(R.id.search_openBtn);
        openBtn.setOnClickListener(this);

        // 刷新
        refreshBtn = (CustomRefreshButton) findViewById(R.id.search_refreshBtn);
        refreshBtn.setOnClickListener(this);

        // 进度条
        mBar = (ProgressBar) findViewById(R.id.search_progressBar);
    }

    // 初始化导航条
    private void initNavigation() {
        // 导航条删除标题和右侧按钮
        navLayout.removeView(titleTv);
        // The title and right button are removed so the keyword field can fill the navigation bar
        // beside the back button.
        navLayout.removeView(rightBtn);

        // 输入框
        searchEt = new EditText(SearchActivity.this);
        searchEt.setId(R.id.search_nav_et);
        float mSize = getResources().getDimension(R.dimen.textSize_min);
        // The dimension comes in pixels and is converted to a dip value, because
        // setTextSize(float) reads its argument as scaled pixels.
        int textSize = SystemConfiguration.px2dip(SearchActivity.this, mSize);
        searchEt.setTextSize(textSize);
        searchEt.setSingleLine(true);
        // 边距
        int marginSmall = (int) getResources().getDimension(R.dimen.normal_margin_small);
        RelativeLayout.LayoutParams paramsOne = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT);
        paramsOne.addRule(RelativeLayout.RIGHT_OF, R.id.nav_backBtn);
        // Example: with marginSmall 10 the margins are left 5, top 7, right 20, bottom 7.
        paramsOne.setMargins((int) (marginSmall * 0.5), (int) (marginSmall * 0.7),
                marginSmall * 2, (int) (marginSmall * 0.7));
        searchEt.setLayoutParams(paramsOne);
        navLayout.addView(searchEt);
        // 样式
        searchEt.setSingleLine(true);
        Drawable imgIcon = getResources().getDrawable(R.mipmap.search_icon);
        // setCompoundDrawables does not draw a drawable whose bounds are unset, so the icon's own
        // size is applied here.
        imgIcon.setBounds(0, 0, imgIcon.getMinimumWidth(), imgIcon.getMinimumHeight());
        searchEt.setCompoundDrawables(imgIcon, null, null, null);
        searchEt.setPadding(marginSmall, marginSmall, marginSmall, marginSmall);
        searchEt.setCompoundDrawablePadding(marginSmall);
        // Shows a search action on the keyboard; the search itself starts from onKey when Enter
        // arrives.
        searchEt.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        searchEt.setOnKeyListener(this);
        // Disabled until searchLoadSuccess, so no search can run before listData exists.
        searchEt.setEnabled(false);
        searchEt.setOnClickListener(this);
        searchEt.setHint(getString(R.string.keyWord));
        searchEt.setHintTextColor(getResources().getColor(R.color.color_a));
    }

    /**
     * Each call gives a day resource and a night resource; nightModelUtil chooses one for the
     * current mode.
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // 输入框
        nightModelUtil.backgroundDrawable(searchEt, R.drawable.stroke_search_d,
                R.drawable.stroke_search_n);
        nightModelUtil.textColor(searchEt, R.color.color_3, R.color.color_a);
        nightModelUtil.editTextCursorColor(searchEt);

        // 背景
        nightModelUtil.backgroundColor(mLayout, R.color.white, R.color.nav_bg_n);
        nightModelUtil.backgroundColor(linearBg, R.color.color_c, R.color.color_4);
        // 主题文字
        nightModelUtil.backgroundColor(themeTv, R.color.white, R.color.nav_bg_n);
        nightModelUtil.textColor(themeTv, R.color.color_3, R.color.color_a);
        // 版块文字
        nightModelUtil.backgroundColor(boardTv, R.color.white, R.color.nav_bg_n);
        nightModelUtil.textColor(boardTv, R.color.color_3, R.color.color_a);
        // 展开按钮
        nightModelUtil.backgroundColor(openBtn, R.color.white, R.color.nav_bg_n);
        // 列表背景
        nightModelUtil.backgroundColor(listBg, R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.backgroundColor(themeList, R.color.white, R.color.item_normal_n);

        // Adapters are redrawn only on a real mode switch; on the first call from onCreate the
        // lists are still empty.
        if (modeChanged) {
            themeAdapter.notifyDataSetChanged();
            boardAdapter.notifyDataSetChanged();
        }
    }

    // 获取主题和版块数据
    private void getThemeData() {
        SaveThemeDataUtil mUtil = new SaveThemeDataUtil(this);
        List<Map> saveList = mUtil.getSaveThemeData();
        // Null means nothing has been saved and a request is sent; any non-null list goes straight
        // to searchLoadSuccess.
        if (saveList == null) {
            // 缓存中没有数据，网络请求
            themeAndBoardService();
        } else {
            listData = saveList;
            searchLoadSuccess();
        }
    }

    // 主题和板块数据请求
    private void themeAndBoardService() {
        // 取消请求
        Tools.cancelRequest(mRequest);
        mBar.setVisibility(View.VISIBLE);

        RequestService mService = new RequestService(this);
        Map requestParams = mService.themeAndBoardParameters();
        mRequest = new CustomRequest("https://m.forum-site.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject jsonObject) {
                listData = ParseJsonData.parseTheme(jsonObject);
                // An empty parse result is treated as a service error, and only non-empty
                // responses are saved for later launches.
                if (listData.size() != 0) {
                    // 保存数据
                    SaveThemeDataUtil mUtil = new SaveThemeDataUtil(getBaseContext());
                    mUtil.saveThemeData(jsonObject.toString());
                    // 请求成功，执行操作
                    searchLoadSuccess();
                } else {
                    searchLoadFail(getString(R.string.volley_error_service));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError volleyError) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), volleyError);
                searchLoadFail(failMsg);
            }
        }, requestParams);
        // Queued under QueueName; the response and error callbacks run searchLoadSuccess or
        // searchLoadFail.
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    // 数据请求成功
    private void searchLoadSuccess() {
        // 设置输入框可以点击
        searchEt.setEnabled(true);
        searchEt.requestFocus();
        // 弹出输入键盘
        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);

        // 添加全部主题，ID为0
        Map<String, Object> allThemeMap = new HashMap<String, Object>();
        allThemeMap.put("themeId", 0);
        allThemeMap.put("themeName", getString(R.string.allTheme));
        allThemeMap.put("boardArray", new ArrayList<BoardModel>());
        // The all-themes entry starts with an empty boardArray, so after the loop below it holds
        // only the all-boards item.
        listData.add(0, allThemeMap);

        // 每个主题添加全部版块，ID为0
        for (Map map : listData) {
            int themeId = (int) map.get("themeId");
            List<BoardModel> boardList = (List<BoardModel>) map.get("boardArray");
            BoardModel boardModel = new BoardModel();
            boardModel.setThemeId(themeId);
            boardModel.setBoardId(0);
            boardModel.setBoardName(getString(R.string.allBoard));
            boardList.add(0, boardModel);

            themeListData.add((String) map.get("themeName"));
        }

        // 设置主题和版块
        Intent mIntent = getIntent();
        // Missing extras default to 0, which selects the all-themes and all-boards entries.
        int selectedThemeId = mIntent.getIntExtra("themeId", 0);
        int selectedBoardId = mIntent.getIntExtra("boardId", 0);
        // 版块id为0时按主题id选择主题，版块选全部版块
        // 不为0时按版块id查找所在的主题和版块
        if (selectedBoardId == 0) {
            for (int i = 0; i < listData.size(); i++) {
                Map mMap = listData.get(i);
                boardListData.clear();
                if ((int) mMap.get("themeId") != selectedThemeId) {
                    continue;
                } else {
                    themePosition = i;
                    themeTv.setText((String) mMap.get("themeName"));

                    List<BoardModel> boardList = (List<BoardModel>) mMap.get("boardArray");
                    for (int j = 0; j < boardList.size(); j++) {
                        BoardModel boardModel = boardList.get(j);
                        boardListData.add(boardModel.getBoardName());
                    }
                    break;
                }
            }
            // 版块下标0为全部版块
            boardPosition = 0;
            boardTv.setText(boardListData.get(boardPosition));
        } else {
            // Board id given: each pass refills boardListData with one theme's names, and the loop
            // stops at the first theme whose board matched, because themeTv then has text.
            // Example: board 7 found at j=2 in theme index 1 gives themePosition 1 and
            // boardPosition 2.
            for (int i = 0; i < listData.size(); i++) {
                Map mMap = listData.get(i);
                boardListData.clear();

                List<BoardModel> boardList = (List<BoardModel>) mMap.get("boardArray");
                for (int j = 0; j < boardList.size(); j++) {
                    BoardModel boardModel = boardList.get(j);
                    String boardName = boardModel.getBoardName();
                    boardListData.add(boardName);
                    if (boardModel.getBoardId() == selectedBoardId) {
                        themePosition = i;
                        themeTv.setText((String) mMap.get("themeName"));
                        boardPosition = j;
                        boardTv.setText(boardName);
                    }
                }

                if (!TextUtils.isEmpty(themeTv.getText())) {
                    break;
                }
            }
        }

        // 删除刷新按钮和进度条
        mLayout.removeView(mBar);
        mLayout.removeView(refreshBtn);

        // 显示视图
        linearBg.setVisibility(View.VISIBLE);

        // 版块列表初始化
        themeAdapter.setSelectedItem(themePosition);
        themeAdapter.notifyDataSetChanged();
        boardAdapter.setSelectedItem(boardPosition);
        boardAdapter.notifyDataSetChanged();
    }

    // 数据请求失败
    private void searchLoadFail(String failMsg) {
        // Hides the spinner and shows the message on the refresh button, which the user can click
        // to retry.
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(failMsg);
    }

    // 加载webView的网址
    private void loadWebViewUrl() {
        // The positions must be valid indices here; a theme id or board id of 0 comes from the
        // added "all" entries.
        Map mMap = listData.get(themePosition);
        int themeId = (int) mMap.get("themeId");
        List<BoardModel> mList = (List<BoardModel>) mMap.get("boardArray");
        BoardModel boardModel = mList.get(boardPosition);
        int boardId = boardModel.getBoardId();

        RequestService mService = new RequestService(this);
        String webUrl = mService.searchTopicListRequest(themeId, boardId, keyWord);
        // The fragment loads the built URL.
        mFragment.setTopicListWebUrl(webUrl);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Tapping the keyword field closes the panel if it is not fully gone.
            case R.id.search_nav_et:
                if (listBg.getVisibility() != View.GONE) {
                    listBg.setLayoutHeight(listBgHeight);
                    listBg.collapse();
                    openBtn.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));
                }
                break;
            case R.id.search_openBtn:
                int visible = listBg.getVisibility();
                if (visible == View.VISIBLE) {
                    listBg.setLayoutHeight(listBgHeight);
                    listBg.collapse();
                    openBtn.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));
                } else {
                    listBg.setLayoutHeight(listBgHeight);
                    listBg.expand();
                    // The keyboard is hidden when the panel opens so it does not cover the lists.
                    imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                    openBtn.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_up));
                }
                break;

            case R.id.search_refreshBtn:
                // Hidden while the request runs again; searchLoadFail sets its text if the request
                // fails.
                v.setVisibility(View.GONE);
                themeAndBoardService();
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Choosing a different theme rebuilds the board names and resets the selection to index 0
        // (all boards). The panel stays open so a board can be picked; tapping the theme already
        // selected does nothing.
        if (parent == themeList) {
            if (themePosition != position) {
                themePosition = position;
                themeAdapter.setSelectedItem(themePosition);
                themeAdapter.notifyDataSetChanged();
                themeTv.setText(themeListData.get(themePosition));

                List<BoardModel> mList = (List<BoardModel>) listData.get(position).get("boardArray");
                boardListData.clear();
                for (int i = 0; i < mList.size(); i++) {
                    BoardModel boardModel = mList.get(i);
                    boardListData.add(boardModel.getBoardName());
                }
                boardPosition = 0;
                boardTv.setText(boardListData.get(boardPosition));
                boardAdapter.setSelectedItem(boardPosition);
                boardAdapter.notifyDataSetChanged();
            }
        } else {
            // Tapping any board, even the one already selected, closes the panel and starts a
            // search if a keyword is present.
            if (boardPosition != position) {
                boardPosition = position;
                boardAdapter.setSelectedItem(boardPosition);
                boardAdapter.notifyDataSetChanged();
                boardTv.setText(boardListData.get(boardPosition));
            }

            // 关闭列表
            listBg.setLayoutHeight(listBgHeight);
            listBg.collapse();
            openBtn.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));

            keyWord = searchEt.getText().toString();
            if (TextUtils.isEmpty(keyWord)) {
                // An empty keyword only shows a toast with the keyword hint text.
                mToast.setToastTitle(getString(R.string.keyWord));
            } else {
                loadWebViewUrl();
            }
        }
    }

    @Override
    public boolean onKey(View v, int keyCode, KeyEvent event) {
        // Enter starts the search; returning true consumes the key, so the single-line field never
        // receives it.
        if ((keyCode == KeyEvent.KEYCODE_ENTER)) {
            keyWord = searchEt.getText().toString();
            if (TextUtils.isEmpty(keyWord)) {
                mToast.setToastTitle(getString(R.string.keyWord));
            } else {
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);

                // linearBg is shown only after data has loaded, so the panel is collapsed only
                // when it exists in a usable state.
                if (linearBg.getVisibility() == View.VISIBLE) {
                    // 关闭列表
                    listBg.setLayoutHeight(listBgHeight);
                    listBg.collapse();
                    openBtn.setImageDrawable(getResources().getDrawable(R.mipmap.arrow_down));
                }
                loadWebViewUrl();
            }
            return true;
        }
        return false;
    }
}
