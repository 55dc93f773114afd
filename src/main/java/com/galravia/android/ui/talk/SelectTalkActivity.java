/*
 * Shows a paged list of talks from which the user picks several, then hands the picks to the
 * previous screen. onCreate reads the talk IDs passed in, builds the views, applies night mode and
 * requests page 1. Each response is appended to dataList, then allTalkLoadSuccess or
 * allTalkLoadFail updates the spinners, mPage and canLoadMore. Row taps toggle a row's state and
 * add it to or remove it from talkList, so talkList holds the picked models in the order they were
 * picked. The confirm button passes a non-empty talkList to the activity just below this one when
 * that is a PostStoryActivity, then closes.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.SelectTalkAdapter;
import com.galravia.android.model.TalkModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 时间线-挑选
 */
public class SelectTalkActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Talk IDs passed in by the caller; they go unchanged to the parser with each page.
     */
    private ArrayList<String> talkIdList;
    /**
     * Picked models, the same objects held in dataList, so removal on a second tap finds the exact
     * instance.
     */
    private List<TalkModel> talkList;

    private ListView mListView;
    private List<TalkModel> dataList;
    private SelectTalkAdapter mAdapter;
    /**
     * 1-based page for the next request; it advances only after a page of 30 or more items, so a
     * failed page is retried as is.
     */
    private int mPage;
    /**
     * Cleared before each scroll-triggered request and set again only by a full page, so extra
     * idle events start no duplicate load.
     */
    private boolean canLoadMore;
    private ProgressBar footerBar;
    private Button footerBtn;
    private ProgressBar mBar;
    private CustomRefreshButton refreshBtn;

    private Button sendBtn;

    private CustomRequest mRequest;

    /**
     * @see BaseActivity#onCreate(Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_talk);
        // 接收参数
        Intent intent = getIntent();
        talkIdList = intent.getStringArrayListExtra("talkList");
        // 初始化参数
        talkList = new ArrayList<>();
        dataList = new ArrayList<>();
        mPage = 1;
        canLoadMore = false;
        initView();
        nightModel(false);
        // Runs after initView, which creates the spinners and the adapter this request uses.
        allTalkService();
    }

    /**
     * @see BaseActivity#initView()
     */
    @Override
    public void initView() {
        super.initView();
        QueueName = "selectTalk_queue";
        rootView = (RelativeLayout) findViewById(R.id.selectTalk_layout);
        /* 设置导航 */
        titleTv.setText("挑选分集");
        setNavStyle(false, false);
        sendBtn = createSendButton("确定");
        sendBtn.setOnClickListener(this);
        // ListView相关设置
        mListView = (ListView) findViewById(R.id.selectTalk_lv);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Places the list below the navigation bar.
        layoutParams.topMargin = MainActivity.navigationHeight;
        // Header
        View headerView = View.inflate(this, R.layout.header_select_talk, null);
        // A non-selectable header sits at adapter position 0, hence the minus one in onItemClick;
        // header and footer go in before setAdapter, as older platform versions require.
        mListView.addHeaderView(headerView, null, false);
        // Footer
        View footerView = View.inflate(this, R.layout.footer_more, null);
        footerBtn = (Button) footerView.findViewById(R.id.footerMore_btn);
        footerBtn.setOnClickListener(this);
        footerBar = (ProgressBar) footerView.findViewById(R.id.footerMore_bar);
        mListView.addFooterView(footerView, null, false);
        // ListView数据初始化
        mAdapter = new SelectTalkAdapter(this, dataList);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                    if (canLoadMore) {
                        // The footer is the last adapter item; with 30 talks plus header and
                        // footer the count is 32, so loading starts when position 31 is visible.
                        if (mListView.getLastVisiblePosition() == (mListView.getCount() - 1)) {
                            canLoadMore = false;
                            allTalkService();
                        }
                    }
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
        // 数据加载相关
        refreshBtn = (CustomRefreshButton) findViewById(R.id.selectTalk_refreshBtn);
        refreshBtn.setOnClickListener(this);
        mBar = (ProgressBar) findViewById(R.id.selectTalk_bar);
    }

    /**
     * @see BaseActivity#nightModel(boolean)
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        boolean isNightModel = nightModelUtil.isNightModel();
        int tvColor;
        if (isNightModel) {
            tvColor = R.color.color_6;
            footerBar.setAlpha(0.6f);
        } else {
            tvColor = R.color.color_9;
            footerBar.setAlpha(1.0f);
        }
        footerBtn.setTextColor(getColor(tvColor));
        // The adapter is refreshed only on a real switch; onCreate passes false.
        if (modeChanged) {
            mAdapter.setNightModel(isNightModel);
            mAdapter.notifyDataSetChanged();
        }
        refreshBtn.refreshBtnNightModel(mBar);
    }

    @Override
    protected void navigationClickListener() {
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
        // A changed session closes the page rather than keep picks for the old account.
        if (sessionChanged) {
            isFadeOut = true;
            finish();
        }
    }

    // 拉取分集数据
    private void allTalkService() {
        // Page 1 uses the centre spinner in place of the refresh button; later pages swap the
        // footer button for its spinner.
        if (mPage == 1) {
            mBar.setVisibility(View.VISIBLE);
            refreshBtn.setVisibility(View.GONE);
        } else {
            footerBar.setVisibility(View.VISIBLE);
            footerBtn.setVisibility(View.GONE);
        }
        // Cancels an earlier request so only the newest response appends to dataList.
        Tools.cancelRequest(mRequest);
        Map<String, String> params = new RequestService(this).allTalkParams(mPage);
        String url = "https://m.libaclub.com/newService/interface.php?";
        mRequest = new CustomRequest(url, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    ParseJsonData parseJsonData = new ParseJsonData();
                    List<TalkModel> allTalkList = parseJsonData.parseAllTalk(response, talkIdList);
                    // A null parse result is shown as the generic service error; items are
                    // appended before the success handler refreshes the adapter.
                    if (allTalkList != null) {
                        dataList.addAll(allTalkList);
                        allTalkLoadSuccess(allTalkList.size());
                    } else {
                        allTalkLoadFail(getString(R.string.volley_error_service));
                    }
                } else {
                    // An empty message becomes the generic error, and the session-expired code
                    // also opens login. A message for which Tools.noContainChinese is true is
                    // replaced by the generic text.
                    String message = response.optString("message");
                    if (TextUtils.isEmpty(message)) {
                        message = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                        message = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(SelectTalkActivity.this, null);
                    } else {
                        if (Tools.noContainChinese(message)) {
                            message = getString(R.string.volley_error_service);
                        }
                    }
                    allTalkLoadFail(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String message = VolleyErrorHelper.failMessage(getBaseContext(), error);
                allTalkLoadFail(message);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    // 数据加载成功
    private void allTalkLoadSuccess(int dataSize) {
        if (mPage == 1) {
            mBar.setVisibility(View.GONE);
            // Only page 1 can show the empty hint; an empty later page is treated like a short
            // one.
            if (dataSize == 0) { // 没有数据，提示用户
                refreshBtn.setRefreshText("暂无可供挑选的分集\n请返回创建“+”");
            } else {
                mAdapter.notifyDataSetChanged();
                // 30 items count as a full page: 30 set canLoadMore and move mPage from 1 to 2,
                // while 8 leave both unchanged.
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
                // A short later page ends paging, so the footer spinner is hidden.
                footerBar.setVisibility(View.INVISIBLE);
            }
        }
    }

    // 数据加载失败
    private void allTalkLoadFail(String message) {
        // mPage stays put on failure, so the refresh button or footer button asks for the same
        // page again.
        if (mPage == 1) {
            mBar.setVisibility(View.GONE);
            refreshBtn.setRefreshText(message);
        } else {
            footerBar.setVisibility(View.INVISIBLE);
            footerBtn.setVisibility(View.VISIBLE);
        }
    }

    /**
     * @see View.OnClickListener#onClick(View)
     */
    @Override
    public void onClick(View v) {
        if (v == sendBtn) {
            // With nothing picked, the page only closes.
            if (talkList.size() != 0) {
                List<Activity> activities =  CustomApplication.getInstance().getActivities();
                // 获取上一个Activity
                int parentIndex = activities.indexOf(this) - 1;
                // The entry just before this one in the application's activity list is taken as
                // the previous screen. If this page is first the index is -1, if it is not found
                // the index is -2, and both are skipped.
                if (parentIndex >= 0) {
                    Activity activity = activities.get(parentIndex);
                    // Only a PostStoryActivity receives the picks, through selectTalkFinish; any
                    // other previous screen gets nothing.
                    if (activity instanceof PostStoryActivity) {
                        ((PostStoryActivity) activity).selectTalkFinish(talkList);
                    }
                }
            }
            // Closes in every case, whether or not the picks were delivered.
            finish();
        } else {
            switch (v.getId()) {
                case R.id.selectTalk_refreshBtn: // 拉取数据
                    allTalkService();
                    break;
                case R.id.footerMore_btn: // 拉取数据
                    allTalkService();
                    break;
            }
        }
    }

    /**
     * @see AdapterView.OnItemClickListener#onItemClick(AdapterView, View, int, long)
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The header takes position 0, so position 1 maps to dataList index 0.
        int realPosition = position - 1;
        TalkModel model = dataList.get(realPosition);
        // Flips the state between 0 and 1; any state other than 0 becomes 0.
        int state = model.getTalkState() == 0 ? 1 : 0;
        model.setTalkState(state);
        mAdapter.notifyDataSetChanged();
        // talkList follows the new state, so a second tap on the same row removes the model the
        // first tap added.
        if (state == 0) {
            talkList.remove(model);
        } else {
            talkList.add(model);
        }
    }
}
