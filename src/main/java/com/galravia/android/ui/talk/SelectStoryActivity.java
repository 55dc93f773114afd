/*
 * Shows a paged list of stories and lets the user pick one, in one of two modes set by the
 * viewType extra. Mode 0 hands the chosen story ID and title back to the caller. Any other mode
 * saves the current talk into the chosen story through a second request. onCreate reads the
 * extras, builds the views, applies night mode and requests page 1. Each page is appended to
 * dataList, then allStoryLoadSuccess or allStoryLoadFail updates the spinners, the page counter
 * and the canLoadMore flag. Row taps keep at most one row marked and record its storyId and
 * storyTitle, which the confirm button then returns or submits.
 */
package com.galravia.android.ui.talk;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectStoryAdapter;
import com.galravia.android.model.TopicModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 时间线-选故事
 */
public class SelectStoryActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Story IDs passed in by the caller in non-zero modes; they go unchanged to the parser with
     * each page.
     */
    private ArrayList<String> storyList;
    /**
     * 0 selects the return-the-choice mode; any other value selects the save-to-story mode, which
     * also needs talkId.
     */
    private int viewType;

    private String talkId; // 时间线ID
    /**
     * Filled from the intent in mode 0 and replaced on each row tap; in the other mode a null
     * value makes the confirm button just close the page.
     */
    private String storyId; // 选中的故事ID
    private String storyTitle;// 故事标题

    private ListView mListView;
    private List<TopicModel> dataList;
    private SelectStoryAdapter mAdapter;
    /**
     * 1-based page number sent with the next list request; it advances only after a page of 30 or
     * more items, so a failed request retries the same page.
     */
    private int mPage;
    /**
     * Guards the scroll-triggered load: it is cleared just before a request and set again only by
     * a full page, so repeated idle scroll events cannot start duplicate loads.
     */
    private boolean canLoadMore;
    private ProgressBar footerBar;
    private Button footerBtn;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;

    private CustomToast mToast;

    private ImageButton headerBtn; // 头部（创建新故事）
    /**
     * Built only when page 1 comes back empty in mode 0, and null otherwise; onClick relies on
     * this when the header button forwards its click.
     */
    private ImageButton createBtn; // 无数据时显示（创建新故事）
    private Button sendBtn;// 确认

    /**
     * Kept so each new request can cancel the previous one of the same kind before it is queued.
     */
    private CustomRequest infoRequest;
    private CustomRequest saveRequest;

    /**
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_story);
        // 接收参数
        Intent intent = getIntent();
        viewType = intent.getIntExtra("viewType", 0);
        // Mode 0 arrives with a current choice, so the confirm button can return it even if the
        // user taps nothing.
        if (viewType == 0) {
            storyId = intent.getStringExtra("storyId");
            storyTitle = intent.getStringExtra("topicTitle");
        } else {
            talkId = intent.getStringExtra("talkId");
            storyList = intent.getStringArrayListExtra("storyList");
        }
        // 初始化参数
        dataList = new ArrayList<>();
        mPage = 1;
        canLoadMore = false;
        initView();
        nightModel(false);
        mToast = addToastView(rootView);
        // Requests page 1; mPage, dataList and canLoadMore must already be set, and initView must
        // have created the spinners this call toggles.
        allStoryService();
    }

    /**
     * @see BaseActivity#initView()
     */
    @Override
    public void initView() {
        super.initView();
        QueueName = "selectStory_queue";
        rootView = (RelativeLayout) findViewById(R.id.selectStory_layout);
        /* 设置导航 */
        titleTv.setText("收至合集");
        setNavStyle(false, false);
        sendBtn = createSendButton("确定");
        sendBtn.setOnClickListener(this);
        // ListView相关设置
        mListView = (ListView) findViewById(R.id.selectStory_lv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Pushes the list below the navigation bar, using the height MainActivity exposes.
        layoutParams.topMargin = MainActivity.navigationHeight;
        // Header
        View headerView = View.inflate(this, R.layout.header_select_story, null);
        // 头部添加创建故事按钮
        if (viewType == 0) {
            // Only mode 0 wires the create button; in other modes headerBtn stays null and
            // allStoryLoadSuccess skips showing it.
            headerBtn = (ImageButton) headerView.findViewById(R.id.selectStory_create);
            headerBtn.setOnClickListener(this);
        }
        // The header is non-selectable and counts as adapter position 0, which is why onItemClick
        // subtracts one; headers and footers are added before setAdapter, as older platform
        // versions require.
        mListView.addHeaderView(headerView, null, false);
        // Footer
        View footerView = View.inflate(this, R.layout.footer_more, null);
        footerBtn = (Button) footerView.findViewById(R.id.footerMore_btn);
        footerBtn.setOnClickListener(this);
        footerBar = (ProgressBar) footerView.findViewById(R.id.footerMore_bar);
        mListView.addFooterView(footerView, null, false);
        // ListView数据初始化
        mAdapter = new SelectStoryAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (canLoadMore) {
                        // The footer is the last adapter item, so reaching it means the end of the
                        // list; with 30 stories plus header and footer the count is 32, so the
                        // last visible position must be 31.
                        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                            // Cleared before the request so later idle events do nothing until
                            // this load succeeds with a full page.
                            canLoadMore = false;
                            allStoryService();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // 数据加载相关
        refreshBtn = (CustomRefreshButton) findViewById(R.id.selectStory_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.selectStory_bar);
    }

    /**
     * @see BaseActivity#nightModel(boolean)
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        int tvColor;
        if (nightModelUtil.isNightModel()) {
            tvColor = R.color.color_6;
            footerBar.setAlpha(0.6f);
        } else {
            tvColor = R.color.color_9;
            footerBar.setAlpha(1.0f);
        }
        footerBtn.setTextColor(getColor(tvColor));
        // The adapter is refreshed only on an actual mode switch; the first call from onCreate
        // passes false.
        if (modeChanged) {
            mAdapter.setNightModel(nightModelUtil.isNightModel());
            mAdapter.notifyDataSetChanged();
        }
        refreshBtn.refreshBtnNightModel(mBar);
    }

    @Override
    protected void navigationClickListener() {
        // Waits 200 ms, then scrolls the list back to the top.
        mListView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mListView.smoothScrollToPosition(0);
            }
        }, 200);
    }

    /**
     * @see BaseActivity#customOnResume(boolean)
     */
    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // A changed session closes the page rather than keep showing choices for the previous
        // account.
        if (sessionChanged) {
            isFadeOut = true;
            finish();
        }
    }

    // 拉取故事数据
    private void allStoryService() {
        // Page 1 uses the centre spinner and hides the refresh button; later pages show the footer
        // spinner in place of the footer button.
        if (mPage == 1) {
            mBar.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
        } else {
            footerBar.setVisibility(View.VISIBLE);
            footerBtn.setVisibility(View.GONE);
        }

        // Cancels an earlier list request so only the newest response appends to dataList.
        Tools.cancelRequest(infoRequest);
        Map<String, String> params = new RequestService(this).allStoryParams(mPage);
        String url = "https://m.libaclub.com/newService/interface.php?";
        infoRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Items are appended before allStoryLoadSuccess runs, so its notifyDataSetChanged
                // shows them; a null parse result is reported as a generic service error.
                if (ParseJsonData.parseResultCode(response)) {
                    ParseJsonData parseJsonData = new ParseJsonData();
                    List<TopicModel> allStoryList = parseJsonData.parseAllStory(response, storyList, storyId);
                    if (allStoryList != null) {
                        dataList.addAll(allStoryList);
                        allStoryLoadSuccess(allStoryList.size());
                    } else {
                        allStoryLoadFail(getString(R.string.volley_error_service));
                    }
                } else {
                    // Maps a server-side failure to a message. An empty message becomes the
                    // generic service error, and the session-expired code also opens the login
                    // screen. A message for which Tools.noContainChinese returns true is replaced
                    // by the generic text.
                    String message = response.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                        message = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(SelectStoryActivity.this, null);
                    } else {
                        if (Tools.noContainChinese(message)) {
                            message = getString(R.string.volley_error_service);
                        }
                    }
                    allStoryLoadFail(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
                allStoryLoadFail(message);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(infoRequest, QueueName);
    }

    // 数据加载成功
    private void allStoryLoadSuccess(int dataSize) {
        // Page 1 decides between the empty state and the list; later pages only refresh the list
        // and update paging.
        if (mPage == 1) {
            mBar.setVisibility(View.GONE);
            // With no stories, mode 0 adds a create button in the middle of the page, while other
            // modes show an empty-state text on the refresh button.
            if (dataSize == 0) { // 没有数据
                if (viewType == 0) {
                    createBtn = new ImageButton(this);
                    createBtn.setBackgroundColor(Color.TRANSPARENT);
                    createBtn.setImageDrawable(getDrawable(R.mipmap.create_story_btn));
                    createBtn.setOnClickListener(this);
                    int icoWidth = SystemConfiguration.dip2px(this, 165);
                    int icoHeight = SystemConfiguration.dip2px(this, 215);
                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(icoWidth, icoHeight);
                    params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                    // The top margin is half the button width plus the navigation bar height; if
                    // dip2px yields 330 for the width, the button starts 165 pixels below the bar.
                    params.topMargin = (int)(icoWidth * 0.5f) + MainActivity.navigationHeight;
                    rootView.addView(createBtn, params);
                } else {
                    refreshBtn.setRefreshText("暂无大生活");
                }
            } else {
                if (headerBtn != null) {
                    headerBtn.setVisibility(View.VISIBLE);
                }
                mAdapter.notifyDataSetChanged();
                // 30 counts as a full page: 30 items set canLoadMore and move mPage from 1 to 2,
                // while 12 items leave canLoadMore false and mPage at 1.
                canLoadMore = dataSize > 29;
                if (canLoadMore) {
                    mPage ++;
                    footerBar.setVisibility(View.VISIBLE);
                }
            }
        } else {
            /* 数据添加成功 */
            mAdapter.notifyDataSetChanged();
            canLoadMore = dataSize > 29;
            if (canLoadMore) {
                mPage += 1;
            } else {
                // A short later page marks the end of the list, so the footer spinner is hidden.
                footerBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 数据加载失败
    private void allStoryLoadFail(String message) {
        // mPage is not advanced on failure, so a retry through the refresh button or footer button
        // requests the same page again.
        if (mPage == 1) {
            mBar.setVisibility(View.GONE);
            refreshBtn.setRefreshText(message);
        } else {
            footerBar.setVisibility(View.INVISIBLE);
            footerBtn.setVisibility(View.VISIBLE);
        }
    }

    // 保存时间线到合集
    private void addToStoryService() {
        // Cancels an earlier save so repeated taps on confirm send only the latest one.
        Tools.cancelRequest(saveRequest);
        Map<String, String> params = new RequestService(this).addToStoryParams(talkId, storyId);
        String url = "https://m.libaclub.com/newService/interface.php?";
        saveRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (ParseJsonData.parseResultCode(response)) {
                    // Disabling confirm stops a second save during the 500 ms before the page
                    // closes.
                    sendBtn.setEnabled(false);
                    mToast.setToastTitle("成功收至合集");
                    final Intent intent = new Intent().putExtra("storyId", storyId);
                    // The delay keeps the success toast visible before the result carrying storyId
                    // is set and the page finishes.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            setResult(RESULT_OK, intent);
                            finish();
                        }
                    }, 500);
                } else {
                    // Uses the same message mapping as the list request, but the result only
                    // appears as a toast and the page stays open.
                    String message = response.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                        message = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(SelectStoryActivity.this, null);
                    } else {
                        if (Tools.noContainChinese(message)) {
                            message = getString(R.string.volley_error_service);
                        }
                    }
                    mToast.setToastTitle(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(message);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(saveRequest, QueueName);
    }

    /**
     * 回传故事标题并关闭页面
     */
    public void refreshTitle(String title) {
        // Returns the given title under the same topicTitle key the confirm button uses in mode 0.
        Intent intent = new Intent();
        intent.putExtra("topicTitle", title);
        setResult(RESULT_OK, intent);
        isFadeOut = true;
        finish();
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v == sendBtn) {
            // Mode 0 sends no request; it returns the current storyId and title, including values
            // that came in with the intent.
            if (viewType == 0) { // 返回已选的故事ID与title
                Intent intent = new Intent();
                intent.putExtra("storyId", storyId);
                intent.putExtra("topicTitle", storyTitle);
                setResult(RESULT_OK, intent);
                finish();
            } else {
                // With nothing chosen in save mode there is nothing to save, so the page just
                // closes.
                if (storyId == null) {
                    finish();
                } else {
                    addToStoryService();
                }
            }
        } else if (v == createBtn) {
            // Opens TitleActivity with viewType 1; no result is requested.
            Intent intent = new Intent(this, TitleActivity.class);
            intent.putExtra("viewType", 1);
            startActivity(intent);
        } else {
            switch (v.getId()) {
                case R.id.selectStory_refreshBtn: // 拉取数据
                    allStoryService();
                    break;
                case R.id.selectStory_create: // Header按钮
                    // Forwards to the create branch. If createBtn is still null, onClick receives
                    // null, which equals createBtn, so the same TitleActivity launch runs.
                    onClick(createBtn);
                    break;
                case R.id.footerMore_btn: // 拉取数据
                    allStoryService();
                    break;
            }
        }
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        /* 取消上次选中 */
        for (int i = 0 ; i < dataList.size() ; i ++) {
            // Clears the first row marked with state 1; the break relies on at most one row being
            // marked, which this method maintains.
            TopicModel model = dataList.get(i);
            if (model.getStoryState() == 1) {
                model.setStoryState(0);
                break;
            }
        }
        /* 保存选中项 */
        int realPosition = position - 1;
        // Adapter positions include the header at 0, so tapping the first story reports position 1
        // and maps to dataList index 0.
        TopicModel model = dataList.get(realPosition);
        storyId = model.getStoryId();
        storyTitle = model.getTopicTitle();
        model.setStoryState(1);
        mAdapter.notifyDataSetChanged();
    }
}
