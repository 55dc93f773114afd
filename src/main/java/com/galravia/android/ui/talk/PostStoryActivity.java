/*
 * Builds a new story or edits an existing one: an ordered list of talk items, plus an optional
 * board and a title, sent to the server in a single request. initialize reads the launch intent to
 * choose create or edit mode. initView then builds a drag-and-swipe list whose header holds the
 * board, title, add-item and create-item controls. In edit mode storyAllTalkService loads the
 * existing items before anything can be sent. The public methods refreshSelectBoard, refreshTitle,
 * selectTalkFinish and postTalkSuccess take results from outside, change the header text or
 * dataList, and re-check the send button. postStoryService submits and postStoryResult reacts;
 * both it and the loader store their request in sendRequest and cancel the previous one through
 * Tools.cancelRequest before queueing.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.PostStoryAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.TalkModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PersonalActivity;
import com.galravia.android.ui.fragment.AlbumTypeFragment;
import com.galravia.android.ui.fragment.SelectBoardFragment;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.entity.LocalMedia;
import com.yanzhenjie.recyclerview.OnItemMenuClickListener;
import com.yanzhenjie.recyclerview.SwipeMenu;
import com.yanzhenjie.recyclerview.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.SwipeMenuItem;
import com.yanzhenjie.recyclerview.SwipeRecyclerView;
import com.yanzhenjie.recyclerview.touch.OnItemMoveListener;
import com.yanzhenjie.recyclerview.touch.OnItemMovementListener;
import com.yanzhenjie.recyclerview.touch.OnItemStateChangedListener;
import com.yanzhenjie.recyclerview.widget.DefaultItemDecoration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * The activity is its own listener for clicks, item moves, drag-state changes and swipe-menu
 * clicks, so each of those callbacks works directly on dataList and mAdapter.
 */
public class PostStoryActivity extends BaseActivity implements View.OnClickListener, OnItemMoveListener, OnItemStateChangedListener, OnItemMenuClickListener {

    private RelativeLayout headerView;
    private FrameLayout hintBg;
    private ImageButton closeBtn;
    private Button boardBtn;
    private Button titleBtn;
    private ImageButton createBtn;
    private Button sendBtn;

    private SwipeRecyclerView mRecyclerView;
    private PostStoryAdapter mAdapter;
    /**
     * The same list instance is handed to PostStoryAdapter, so every change made here must be
     * followed by a notify call to reach the screen; its order is also the order in which item ids
     * are sent.
     */
    private List<TalkModel> dataList;

    private View coverView;
    private CustomToast mToast;

    private CustomRefreshButton refreshBtn;
    private ProgressBar mBar;

    /**
     * A null storyId means create mode; otherwise it is the id of the story being edited and is
     * sent back as pond_id.
     */
    private String storyId;
    private boolean isEdit;
    /**
     * Stays null until a board is known, which leaves the header board button on its default text
     * and leaves tag_id out of the send parameters.
     */
    private BoardModel boardModel;
    private String storyTitle;
    /**
     * The item this screen was opened with in create mode, if any; postStoryResult checks whether
     * its id is still among the sent ids.
     */
    private TalkModel talkModel;

    /**
     * Holds whichever request was queued last, the load or the send, so the next one can cancel it
     * first.
     */
    private CustomRequest sendRequest;
    /**
     * Set only after a successful send; the delayed runnable closes the screen, and finish removes
     * it if the screen closes sooner.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Must run before initView, which reads isEdit, storyTitle, boardModel and dataList. The
     * talkInfo extra is read positionally: index 0 is the id, 1 the content, 2 the image URL.
     */
    private void initialize() {
        Intent intent = getIntent();
        storyId = intent.getStringExtra("storyId");
        if (storyId == null) {
            isEdit = false;
            storyTitle = "";
            ArrayList<String> talkInfo = intent.getStringArrayListExtra("talkInfo");
            if (talkInfo != null) {
                talkModel = new TalkModel();
                talkModel.setTalkId(talkInfo.get(0));
                talkModel.setTalkContent(talkInfo.get(1));
                talkModel.setImgUrl(talkInfo.get(2));
                talkModel.setTalkState(0);
            }

        } else {
            isEdit = true;
            // storyTitle must be non-null, because initView and setStorySendBtnState call methods
            // on it directly.
            storyTitle = intent.getStringExtra("topicTitle");
            // A boardId of 0 counts as no board, so boardModel stays null.
            int boardId = intent.getIntExtra("boardId", 0);
            if (boardId != 0) {
                String boardName = intent.getStringExtra("boardName");
                boardModel = new BoardModel();
                boardModel.setBoardId(boardId);
                boardModel.setBoardName(boardName);
            }
        }
        dataList = new ArrayList<>();
    }

    /**
     * Order matters: initialize fills the mode fields, initView builds the views and the adapter
     * over dataList, and only then can the toast be attached to rootView and the night-mode
     * colours be applied.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_story);
        initialize();
        initView();
        mToast = addToastView(rootView);

        nightModel(false);

        if (isEdit) {
            mRecyclerView.setVisibility(View.GONE);//防止未加载完，重复显示
            storyAllTalkService();
        } else {
            // The seed item goes into the list the adapter already holds. When there is no seed
            // the hint box is hidden; selectTalkFinish and postTalkSuccess show it again once
            // items arrive.
            if (talkModel != null) {
                dataList.add(talkModel);
            } else {
                hintBg.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears any pending delayed close and nulls the handler, so a second call to finish does not
     * touch it again.
     */
    @Override
    public void finish() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();

        // This tag is passed with every request added to the application queue.
        QueueName = "postStory_queue";

        rootView = findViewById(R.id.postStory_layout);

        // The title prefix is "edit" in edit mode and "create" otherwise.
        String title = (isEdit ? "编辑" : "创建").concat("\"大生活\"");
        titleTv.setText(title);

        this.setNavStyle(false, false);

        sendBtn = createSendButton("确定");
        sendBtn.setOnClickListener(this);
        sendBtn.setEnabled(false);

        // The top margin equals the navigation bar height, which keeps the first row below the
        // bar.
        mRecyclerView = findViewById(R.id.postStory_recycler);
        ((RelativeLayout.LayoutParams) mRecyclerView.getLayoutParams()).topMargin = MainActivity.navigationHeight;
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        int px15 = SystemConfiguration.dip2px(this, 15);
        int width = SystemConfiguration.getScreenWidth(this);
        // 添加分割线。
        DefaultItemDecoration decoration = new DefaultItemDecoration(Color.TRANSPARENT, width, px15);
        mRecyclerView.addItemDecoration(decoration);

        // The header is inflated with the list as its layout parent but not attached, then added
        // as a header view. Every adapter position is therefore one more than its dataList index.
        headerView = (RelativeLayout) getLayoutInflater().inflate(R.layout.header_post_story, mRecyclerView, false);

        boardBtn = headerView.findViewById(R.id.postStory_board);
        boardBtn.setOnClickListener(this);

        titleBtn = headerView.findViewById(R.id.postStory_title);
        titleBtn.setOnClickListener(this);

        View talkBtn = headerView.findViewById(R.id.postStory_talk);
        talkBtn.setOnClickListener(this);

        createBtn = headerView.findViewById(R.id.postStory_create);
        createBtn.setOnClickListener(this);

        hintBg = headerView.findViewById(R.id.postStory_hint);
        closeBtn = hintBg.findViewById(R.id.postStory_close);
        closeBtn.setOnClickListener(this);

        mRecyclerView.addHeaderView(headerView);

        // A transparent 10 dp footer adds empty space after the last item.
        int px10 = SystemConfiguration.dip2px(this, 10);
        View footView = new View(this);
        footView.setBackgroundColor(Color.TRANSPARENT);
        footView.setMinimumHeight(px10);
        mRecyclerView.addFooterView(footView);

        mRecyclerView.setLongPressDragEnabled(true);
        mRecyclerView.setOnItemMoveListener(this);
        mRecyclerView.setOnItemMovementListener(new OnItemMovementListener() {
            @Override
            public int onDragFlags(RecyclerView recyclerView, RecyclerView.ViewHolder source) {
                // Only holders with view type 0 can be dragged. Float.SIZE is 32, so the
                // expression is 3, which in ItemTouchHelper terms is UP | DOWN; other view types
                // return 0 and stay fixed.
                if (source.getItemViewType() == 0) {
                    return Float.SIZE - 29;
                } else {
                    return 0;
                }
            }

            @Override
            public int onSwipeFlags(RecyclerView recyclerView, RecyclerView.ViewHolder source) {
                // Returning 0 gives no swipe direction for any row.
                return 0;
            }
        });
        mRecyclerView.setOnItemStateChangedListener(this);
        mRecyclerView.setSwipeMenuCreator(new SwipeMenuCreator() {
            public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int viewType) {
                // Each row gets one 80 dp delete item on its right; clicks on it arrive in
                // onItemClick.
                int width = SystemConfiguration.dip2px(PostStoryActivity.this, 80);

                SwipeMenuItem deleteItem = new SwipeMenuItem(PostStoryActivity.this).setWidth(width).setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
                deleteItem.setBackgroundColor(Color.rgb(0xFF, 0x71, 0x69));// 点击的背景。
                deleteItem.setText("删除");// 文字，还可以设置文字颜色，大小等。。
                deleteItem.setTextColor(Color.WHITE);
                rightMenu.addMenuItem(deleteItem);// 在Item右侧添加一个菜单。
            }
        });
        mRecyclerView.setOnItemMenuClickListener(this);

        mAdapter = new PostStoryAdapter(this, dataList);
        mRecyclerView.setAdapter(mAdapter);

        refreshBtn = findViewById(R.id.postStory_refreshBtn);
        mBar = findViewById(R.id.postStory_bar);
        // The refresh button and progress bar only serve the edit-mode load. In create mode they
        // are removed and nulled, and later code checks refreshBtn for null before using it.
        if (isEdit) {
            refreshBtn.setOnClickListener(this);
        } else {
            rootView.removeView(refreshBtn);
            refreshBtn = null;
            rootView.removeView(mBar);
            mBar = null;
        }

        coverView = findViewById(R.id.postStory_coverView);

        // Puts an already chosen board or title into the header; with neither, the buttons keep
        // their layout text.
        if (boardModel != null) {
            String boardText = "# " + boardModel.getBoardName();
            boardBtn.setText(boardText);
        }
        if (!storyTitle.isEmpty()) {
            titleBtn.setText(storyTitle);
        }
    }

    /**
     * Picks a day or night resource set, then repaints the root, send button, header rows, create
     * button, hint box, adapter, refresh button and any open board picker.
     */
    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        boolean nightModel = nightModelUtil.isNightModel();
        int sendColorId;
        int sendId;
        int bgId;
        int headerId;
        int titleColor;
        int textColor;
        int indicatorId;
        int lineId;
        int createColor;

        if (nightModel) {
            bgId = R.color.item_normal_n;
            sendColorId = R.color.send_n;
            sendId = R.drawable.selector_send_n;
            headerId = R.color.view_bg_n;
            titleColor = this.getColor(R.color.color_6);
            textColor = this.getColor(R.color.color_c);
            indicatorId = R.mipmap.item_indicator_n;
            lineId = R.color.separator_n;
            // Grey level used for all three channels of the create button background (68 at night,
            // 245 by day).
            createColor = 68;
        } else {
            bgId = R.color.item_normal_d;
            sendColorId = R.color.send_d;
            sendId = R.drawable.selector_send_d;
            headerId = R.color.view_bg_d;
            titleColor = this.getColor(R.color.color_b);
            textColor = this.getColor(R.color.color_3);
            indicatorId = R.mipmap.item_indicator_d;
            lineId = R.color.separator_d;
            createColor = 245;
        }
        rootView.setBackgroundColor(this.getColor(bgId));

        sendBtn.setTextColor(this.getColorStateList(sendColorId));
        sendBtn.setBackground(this.getDrawable(sendId));

        headerView.setBackgroundColor(this.getColor(headerId));

        Drawable drawable = this.getDrawable(indicatorId);
        int size = drawable.getMinimumWidth();
        drawable.setBounds(0, 0, size, size);
        // Assumes the header layout: a RelativeLayout child has a Button at index 0 and a TextView
        // at index 1, while a LinearLayout child's first child is its separator line.
        for (int i = 0; i < headerView.getChildCount(); i++) {
            View view = headerView.getChildAt(i);
            view.setBackgroundColor(this.getColor(bgId));
            if (view instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) view;
                Button titleBtn = (Button) layout.getChildAt(0);
                titleBtn.setTextColor(textColor);
                titleBtn.setHintTextColor(titleColor);
                titleBtn.setCompoundDrawables(null, null, drawable, null);

                TextView editText = (TextView) layout.getChildAt(1);
                editText.setTextColor(titleColor);

            } else if (view instanceof LinearLayout) {
                LinearLayout layout = (LinearLayout) view;
                layout.getChildAt(0).setBackgroundColor(this.getColor(lineId));
            }
        }

        createBtn.setBackgroundColor(Color.rgb(createColor, createColor, createColor));

        // hintBg is null once the user has closed the hint, and then this block is skipped.
        if (hintBg != null) {
            int hintBgId;
            int closeBgId;
            int closeIcon;
            if (nightModel) {
                hintBgId = R.drawable.stroke_post_story_hint_n;
                closeBgId = R.mipmap.talk_delete_icon3_n;
                closeIcon = R.mipmap.talk_delete_icon2_n;
            } else {
                hintBgId = R.drawable.stroke_post_story_hint_d;
                closeBgId = R.mipmap.talk_delete_icon3_d;
                closeIcon = R.mipmap.talk_delete_icon2_d;
            }
            hintBg.getChildAt(0).setBackgroundDrawable(this.getDrawable(hintBgId));
            ImageView closeIv = (ImageView) hintBg.getChildAt(1);
            closeIv.setImageResource(closeBgId);
            closeBtn.setImageResource(closeIcon);
        }

        // The adapter is told the mode and rebinds only when the mode actually changed.
        if (modeChanged) {
            mAdapter.setNightModel(nightModel);
            mAdapter.notifyDataSetChanged();
        }

        if (refreshBtn != null) {
            refreshBtn.refreshBtnNightModel(mBar);
        }

        // The board picker is found by the tag it was added under in onClick, so it can follow a
        // mode switch while open.
        Fragment selectFragment = this.getFragmentManager().findFragmentByTag("SelectBoardFragment");
        if (selectFragment != null) {
            ((SelectBoardFragment) selectFragment).selectBoardNightModel(nightModelUtil, modeChanged);
        }
    }

    /**
     * Scrolls the list back to the top after a 200 ms delay.
     */
    @Override
    protected void navigationClickListener() {
        mRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mRecyclerView.smoothScrollToPosition(0);
            }
        }, 200);
    }

    /**
     * If the signed-in session changed while the screen was away, it closes with the fade-out flag
     * set.
     */
    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        if (sessionChanged) {
            isFadeOut = true;
            this.finish();
        }
    }

    //- --------------------------------- 网络请求 -------------------------------

    private void storyAllTalkService() {
        // Called only in edit mode, from onCreate and from the refresh button, because refreshBtn
        // and mBar exist only then. The progress bar replaces the refresh button while the request
        // runs.
        Tools.cancelRequest(sendRequest);

        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.storyAllTalkParams(1, storyId);

        sendRequest = new CustomRequest("https://club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Items are shown only when the result code is a success and parsing returns a
                // list; a null list is treated as a service error.
                if (ParseJsonData.parseResultCode(response)) {
                    ParseJsonData parseService = new ParseJsonData();
                    List<TalkModel> allTalk = parseService.parseAllTalk(response, null);
                    if (allTalk != null) {
                        mBar.setVisibility(View.GONE);
                        mRecyclerView.setVisibility(View.VISIBLE);

                        // Appends to dataList. The first load starts from an empty list, and a
                        // retry only follows a failure, which appended nothing.
                        dataList.addAll(allTalk);
                        mAdapter.notifyDataSetChanged();
                        setStorySendBtnState();

                    } else {
                        storyAllTalkLoadFail(getString(R.string.volley_error_service));
                    }

                } else {
                    // Maps server messages to user text: SESSIONHASH_NOT_EXIST becomes the
                    // expired-session string and opens login; a message with no Chinese characters
                    // becomes the generic service error; an empty message also becomes the generic
                    // service error.
                    String message = response.optString("message");
                    if (!TextUtils.isEmpty(message)) {
                        if ("SESSIONHASH_NOT_EXIST".equals(message)) {
                            message = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(PostStoryActivity.this, null);
                        } else if (Tools.noContainChinese(message)) {
                            message = getString(R.string.volley_error_service);
                        }
                    } else {
                        message = getString(R.string.volley_error_service);

                    }
                    storyAllTalkLoadFail(message);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = VolleyErrorHelper.failMessage(getBaseContext(), error);
                storyAllTalkLoadFail(errorMessage);
            }
        }, params);

        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    /**
     * On failure the bar is hidden and the message goes onto the refresh button, which the user
     * taps to retry.
     */
    private void storyAllTalkLoadFail(String message) {
        mBar.setVisibility(View.GONE);
        refreshBtn.setRefreshText(message);
    }

    /**
     * Sending is allowed only with a title of 1 to 14 characters and at least one item. For
     * example, a 15-character title or an empty list disables the button.
     */
    private void setStorySendBtnState() {
        int titleLength = storyTitle.length();
        boolean containTitle = titleLength != 0 && titleLength < 15;
        boolean isSend = containTitle && dataList.size() > 0;
        sendBtn.setEnabled(isSend);
    }

    /**
     * The cover view is shown, presumably to block input while sending; the failure branch of
     * postStoryResult hides it again.
     */
    private void postStoryService() {
        coverView.setVisibility(View.VISIBLE);
        Tools.cancelRequest(sendRequest);
        mToast.setToastTitle(getString(R.string.sending));

        Map<String, String> customParams = new HashMap<>();
        if (boardModel != null) {
            customParams.put("tag_id", String.valueOf(boardModel.getBoardId()));
        }
        customParams.put("title", storyTitle);

        // Each id is written with a leading comma, so ids a and b give ",a,b".
        StringBuilder quackIds = new StringBuilder();
        for (int i = 0; i < dataList.size(); i++) {
            TalkModel talkModel = dataList.get(i);
            quackIds.append(",");
            quackIds.append(talkModel.getTalkId());
        }
        final String talkIdStr = quackIds.toString();
        customParams.put("quackIds", talkIdStr);

        // Method code 0 creates a story, 1 edits it; in edit mode the story id also goes in as
        // pond_id.
        int methodCode = 0;
        if (isEdit) {
            customParams.put("pond_id", storyId);
            methodCode = 1;//发表/编辑池塘(需要池塘的ID)
        }

        // Copied into a final local so the anonymous listener can read it.
        final boolean isEdited = isEdit;
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.manageStoryParams(methodCode, customParams);

        sendRequest = new CustomRequest("https://club.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean isSuccess = ParseJsonData.parseResultCode(response);
                String resultValue;
                if (isSuccess) {
                    if (isEdited) {
                        postStoryResult(true, null);
                    } else {
                        JSONObject data = response.optJSONObject("data");
                        if (data != null) {
                            // A create counts as successful only if the response has a non-empty
                            // pond_id in data; otherwise the generic service error is reported.
                            String storyId = data.optString("pond_id");
                            if (storyId.length() == 0) {
                                resultValue = getString(R.string.volley_error_service);
                                postStoryResult(false, resultValue);
                            } else {
                                String resultId = storyId;
                                // If the screen was opened with a seed item whose id no longer
                                // appears in the joined id string, an empty id is passed on.
                                // TalkDetailActivity is then not notified, and DetailActivity
                                // receives an empty storyId.
                                if (talkModel != null && !talkIdStr.contains(talkModel.getTalkId())) {
                                    resultId = "";
                                }
                                postStoryResult(true, resultId);
                            }
                        } else {
                            resultValue = getString(R.string.volley_error_service);
                            postStoryResult(false, resultValue);
                        }
                    }
                } else {
                    resultValue = response.optString("message");
                    if (!TextUtils.isEmpty(resultValue)) {
                        if ("SESSIONHASH_NOT_EXIST".equals(resultValue)) {
                            resultValue = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(PostStoryActivity.this, null);
                        } else if (Tools.noContainChinese(resultValue)) {
                            resultValue = getString(R.string.volley_error_service);
                        }
                    } else {
                        resultValue = getString(R.string.volley_error_service);
                    }
                    postStoryResult(false, resultValue);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMessage = VolleyErrorHelper.failMessage(getBaseContext(), error);
                postStoryResult(false, errorMessage);
            }
        }, params);

        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    /**
     * On success, value is the new story id in create mode, or null after an edit. On failure it
     * is the message to show.
     */
    private void postStoryResult(boolean isSuccess, final String value) {
        if (isSuccess) {
            sendBtn.setEnabled(false);
            String message = isEdit ? "编辑成功" : "发布成功";
            mToast.setToastTitle(message);

            if (!isEdit) {
                // Looks at the activity just below this one in the application's activity list;
                // index 0 means there is none, so nothing is notified.
                List<Activity> activities = CustomApplication.getInstance().getActivities();
                int index = activities.indexOf(this);
                if (index > 0) {
                    Activity activity = activities.get(--index);
                    if (activity instanceof PersonalActivity) {
                        ((PersonalActivity) activity).customOnResume(false);
                        // After refreshing the personal screen, the new story's detail screen
                        // opens 500 ms later, while this screen's own close is scheduled at 350
                        // ms.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Intent intent = new Intent(PostStoryActivity.this, DetailActivity.class);
                                intent.putExtra("storyId", value);
                                intent.putExtra("floorId", 0);
                                intent.putExtra("adId", 0);
                                intent.putExtra("containGold", 0);
                                startActivity(intent);
                            }
                        }, 500);

                    } else if (activity instanceof TalkDetailActivity) {
                        // The talk detail screen is told about the new story only when the id is
                        // non-empty.
                        if (value.length() != 0) {
                            ((TalkDetailActivity) activity).postStorySuccess(value);
                        }
                    }
                }
            }

            // The close is delayed 350 ms, keeping the success toast up briefly. After an edit it
            // first sets RESULT_OK for the caller.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    //编辑时回传成功结果
                    if (isEdit) {
                        setResult(Activity.RESULT_OK, new Intent());
                    }
                    PostStoryActivity.this.finish();
                }
            };
            mHandler.postDelayed(mRunnable, 350);

        } else {
            // On failure the cover is removed so the user can fix the input and retry.
            coverView.setVisibility(View.GONE);
            mToast.setToastTitle(value);
        }
    }

    //-------------------------------- 下个环节交互 --------------------------------

    public void refreshSelectBoard(BoardModel boardModel) {
        // Replaces the board and header text only if there was no board or the id differs; picking
        // the same board again changes nothing.
        if (this.boardModel == null || this.boardModel.getBoardId() != boardModel.getBoardId()) {
            this.boardModel = boardModel;
            String boardText = "# " + this.boardModel.getBoardName();
            boardBtn.setText(boardText);
        }
    }

    /**
     * Stores the new title and re-checks the send button, since the title length is one of its
     * conditions.
     */
    public void refreshTitle(String old) {
        storyTitle = old;
        titleBtn.setText(storyTitle);

        setStorySendBtnState();
    }

    /**
     * In create mode without a seed item the hint was hidden in onCreate, so it is shown again
     * once items are added, unless the user has closed it, which makes hintBg null.
     */
    public void selectTalkFinish(List<TalkModel> selectList) {
        if (!isEdit) {
            if (talkModel == null) {
                if (hintBg != null && hintBg.getVisibility() == View.GONE) {
                    hintBg.setVisibility(View.VISIBLE);
                }
            }
        }
        //添加被选中的小美好
        dataList.addAll(selectList);
        mAdapter.notifyDataSetChanged();

        setStorySendBtnState();
    }

    /**
     * Same hint rule as selectTalkFinish, but the new item goes to the front of the list.
     */
    public void postTalkSuccess(TalkModel talkModel) {
        if (!isEdit) {
            if (this.talkModel == null) {
                if (hintBg != null && hintBg.getVisibility() == View.GONE) {
                    hintBg.setVisibility(View.VISIBLE);
                }
            }
        }
        //添加心情
        dataList.add(0, talkModel);
        mAdapter.notifyDataSetChanged();
        setStorySendBtnState();
    }

    //-------------------------------- 控件点击事件 --------------------------------

    @Override
    public void onClick(View v) {
        // The send button is matched by reference because it is created in code; the other
        // controls are matched by view id.
        if (v == sendBtn) {
            String message = null;
            int titleLength = storyTitle.length();

            // Same range as setStorySendBtnState: 1 to 14 characters, checked again here before
            // sending.
            if (titleLength == 0 || titleLength > 14) {
                message = "封面标题字数不符合要求";
            } else {
                if (dataList.size() == 0) {
                    message = "请创建一个\"小美好\"";
                } else {
                    postStoryService();
                }
            }
            if (message != null) {
                mToast.setToastTitle(message);
            }
        } else {
            int selectId = v.getId();
            if (selectId == R.id.postStory_refreshBtn) {
                storyAllTalkService();
            } else if (selectId == R.id.postStory_board) {
                // The picker is added over the root with a fixed tag, which nightModel and
                // onBackPressed use to find it. commitAllowingStateLoss lets the commit go through
                // even after state is saved.
                FragmentTransaction transaction = this.getFragmentManager().beginTransaction();
                Fragment selectFragment = new SelectBoardFragment();
                Bundle bundle = new Bundle();
                bundle.putInt("viewType", 1);
                if (boardModel != null) {
                    bundle.putSerializable("boardModel", boardModel);
                }
                selectFragment.setArguments(bundle);
                transaction.add(R.id.postStory_layout, selectFragment, "SelectBoardFragment");
                transaction.commitAllowingStateLoss();

            } else if (selectId == R.id.postStory_title) {
                // The title screen is opened with the current title so it can be edited there.
                Intent intent = new Intent(this, TitleActivity.class);
                intent.putExtra("viewType", 1);
                intent.putExtra("title", storyTitle);
                startActivity(intent);

            } else if (selectId == R.id.postStory_talk) {
                // The ids already in the story are passed to the selection screen.
                ArrayList<String> talkList = new ArrayList<>();
                for (TalkModel talkBean : dataList) {
                    talkList.add(talkBean.getTalkId());
                }
                Intent intent = new Intent(this, SelectTalkActivity.class);
                intent.putStringArrayListExtra("talkList", talkList);
                startActivity(intent);

            } else if (selectId == R.id.postStory_close) {
                // Closing the hint removes it for good; nulling hintBg makes nightModel and the
                // add handlers skip it.
                headerView.removeView(hintBg);
                hintBg = null;

            } else if (selectId == R.id.postStory_create) {
                // Opens the album-type fragment under the tag onBackPressed looks for.
                FragmentTransaction transaction = getFragmentManager().beginTransaction();
                transaction.add(R.id.postStory_layout, new AlbumTypeFragment(), "AlbumTypeFragment");
                transaction.commitAllowingStateLoss();
            }
        }
    }

    //-------------------------------- recyclerView --------------------------------

    @Override
    public boolean onItemMove(RecyclerView.ViewHolder srcHolder, RecyclerView.ViewHolder targetHolder) {
        // 不同的ViewType不能拖拽换位置。
        if (srcHolder.getItemViewType() != targetHolder.getItemViewType())
            return false;

        // 真实的Position：需要减掉HeaderView的个数。
        int fromPosition = srcHolder.getAdapterPosition() - 1;
        // For example, dragging the row at adapter position 1 onto position 3 swaps dataList
        // indexes 0 and 2.
        int toPosition = targetHolder.getAdapterPosition() - 1;

        Collections.swap(dataList, fromPosition, toPosition);
        mAdapter.notifyItemMoved(fromPosition, toPosition);
        return true;// 返回true，表示数据交换成功，ItemMove就会回调。
    }

    /**
     * Left empty, since onSwipeFlags gives no swipe direction.
     */
    @Override
    public void onItemDismiss(RecyclerView.ViewHolder srcHolder) {
    }

    /**
     * When a drag starts, any open swipe menu is closed and the dragged row is darkened. When it
     * ends, the whole list is rebound and the row returns to its normal grey.
     */
    @Override
    public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
        if (actionState == ItemTouchHelper.ACTION_STATE_DRAG) {
            mRecyclerView.smoothCloseMenu();
            int bgId;
            if (nightModelUtil.isNightModel()) {
                bgId = 64;
            } else {
                bgId = 221;
            }
            ((PostStoryAdapter.PostStoryViewHolder) viewHolder).getBgView().setBackgroundColor(Color.rgb(bgId, bgId, bgId));
        } else if (actionState == ItemTouchHelper.ACTION_STATE_IDLE) {//操作结束后actionState==0
            mAdapter.notifyDataSetChanged();

            int bgId;
            if (nightModelUtil.isNightModel()) {
                bgId = 68;
            } else {
                bgId = 234;
            }
            // The idle callback may come with a null holder, so the colour reset is skipped then.
            if (viewHolder != null) {
                ((PostStoryAdapter.PostStoryViewHolder) viewHolder).getBgView().setBackgroundColor(Color.rgb(bgId, bgId, bgId));
            }
        }

    }

    //侧滑菜单
    @Override
    public void onItemClick(SwipeMenuBridge swipeMenuBridge, int position) {
        // 任何操作必须先关闭菜单，否则可能出现Item菜单打开状态错乱。
        swipeMenuBridge.closeMenu();
        // Deletes the dataList entry at the position the menu reports, then rebinds everything;
        // the send button state is not re-checked here.
        dataList.remove(position);
        mAdapter.notifyDataSetChanged();
    }

    //-------------------------------- onActivityResult --------------------------------

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only requests 188 (pictures) and 189 (a video) that end with RESULT_OK open the
        // item-creation screen with the picked files.
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == 189)
            if (resultCode == Activity.RESULT_OK) {
                // Collects the local path of every picked file, in the order the picker returns
                // them.
                ArrayList<String> pathList = new ArrayList<>();
                for (LocalMedia localMedia : PictureSelector.obtainMultipleResult(intent)) {
                    pathList.add(localMedia.getPath());
                }
                Intent talkIntent = new Intent(this, TalkActivity.class);
                talkIntent.putExtra("viewType", 4);
                // talkImgType is true for a picture pick and false for the video request.
                talkIntent.putExtra("talkImgType", requestCode == PictureConfig.CHOOSE_REQUEST);
                talkIntent.putStringArrayListExtra("pathList", pathList);
                startActivity(talkIntent);
            }
    }

    //-------------------------------- 生命周期 --------------------------------

    @Override
    public void onBackPressed() {
        // An open board picker gets its closing animation and the activity stays. Otherwise an
        // album fragment is closed, or else the activity finishes.
        Fragment selectFragment = this.getFragmentManager().findFragmentByTag("SelectBoardFragment");
        if (selectFragment != null) {
            ((SelectBoardFragment) selectFragment).selectBoardTranslateAnimation(false);
            return;
        }

        Fragment albumFragment = this.getFragmentManager().findFragmentByTag("AlbumTypeFragment");
        if (albumFragment != null) {
            ((AlbumTypeFragment) albumFragment).openOrCloseFragment(false);
        } else {
            finish();
        }
    }
}
