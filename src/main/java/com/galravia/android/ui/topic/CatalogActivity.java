package com.galravia.android.ui.topic;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.adapter.list.CatalogAdapter;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.EditModel;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.TopicModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.SelectBoardFragment;
import com.galravia.android.utils.EventBus.DetailEvent;
import com.galravia.android.utils.EventBus.PostTopicEvent;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.CustomToast;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.nanchen.compresshelper.CompressHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * Handles its own button clicks, list row clicks and the adapter's request to pick a cover image.
 */
public class CatalogActivity extends BaseActivity implements
        View.OnClickListener,
        ExpandableListView.OnChildClickListener,
        CatalogAdapter.CatalogAdapterListener {

    /**
     * Set once in onCreate before initView runs, because initView reads it to decide whether the
     * save button starts disabled.
     */
    private boolean isCreate;
    /**
     * When nonzero, a successful save is announced by a PostTopicEvent carrying this id; when
     * zero, the result goes back through setResult.
     */
    private long activityId;

    private int topicId;
    private int boardId;
    private String boardName;
    /**
     * Read from the intent only in edit mode and sent with both the load and the save request.
     */
    private int postId;

    private CustomToast mToast;

    private Button sendBtn;

    private CatalogAdapter mAdapter;

    private CustomRequest mRequest;

    /**
     * Kept so catalogService can cancel an upload that is still running before it starts a new
     * save.
     */
    private MultipartRequest uploadImageRequest;

    /**
     * Holds the title, summary and permission that are sent on save; replaced by the server's copy
     * after a successful load.
     */
    private EditModel editModel;
    private ImageModel imageModel;

    private ExpandableListView mListView;

    /**
     * Group data shared with the adapter: index 0 holds the cover URL, or "" for none, and index 1
     * holds the summary text.
     */
    private List<String> groupList;

    /**
     * Child rows for each group, each row a [label, value] list; group 1 row 0 is the board row
     * (create) or the sort row (edit), and group 1 row 1 is the permission row.
     */
    private List<List<List<String>>> itemsList;

    private ProgressBar mBar;

    private CustomRefreshButton refreshBtn;

    /**
     * Made visible during a save so it lies over the list and blocks input until catalogResult
     * hides it again.
     */
    private View coverView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_catalog);

        // imm is inherited from the base class and is used by setCatalogEtEnable to toggle the
        // soft keyboard.
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

        groupList = new ArrayList<>(2);
        itemsList = new ArrayList<>(2);

        Intent mIntent = getIntent();
        // Missing extras read as 0, so an intent without a topicId always opens in create mode.
        activityId = mIntent.getLongExtra("activityId",0);
        topicId = mIntent.getIntExtra("topicId",0);
        boardId = mIntent.getIntExtra("boardId",0);

        if(topicId == 0) {
            isCreate = true;
            boardName = mIntent.getStringExtra("boardName");
        } else {
            isCreate = false;
            postId = mIntent.getIntExtra("postId",0);
        }

        // Must run before nightModel, which touches refreshBtn and mAdapter, and before
        // addToastView, which needs the rootView assigned here.
        initView();
        nightModel(false);

        mToast = addToastView(rootView);

        /** 展示数据 **/
        if(isCreate) {
            // Create mode needs no network: rows are built at once from blank values and the board
            // passed in the intent.
            initCreateCatalogDataArray();
        } else {
            catalogInfoService();
        }
    }

    /**
     * 该方法仅被 onCreate() 调用
     */
    @Override
    public void initView() {

        super.initView();

        // Every request this screen makes is queued under this name.
        QueueName = "catalog_queue";

        rootView = (RelativeLayout) findViewById(R.id.catalog_layout);

        titleTv.setText(getString(R.string.catalogSet));

        setNavStyle(false, true);

        Resources mResource = getResources();

        /** 保存按钮 **/
        sendBtn = addRightTextButton(getString(R.string.save));
        // In edit mode the button is disabled below and only re-enabled once the load response has
        // been parsed.
        sendBtn.setTextColor(mResource.getColor(R.color.liba_blue));
        sendBtn.setOnClickListener(this);

        if(!isCreate) {
            sendBtn.setEnabled(false);
        }

        /** 展示列表 **/
        mListView = (ExpandableListView) findViewById(R.id.catalog_lv);

        /*** 顶部距离**/
        RelativeLayout.LayoutParams lvParams = (RelativeLayout.LayoutParams) mListView.getLayoutParams();
        // Pushes the list below the navigation bar by the height that MainActivity publishes.
        lvParams.topMargin = MainActivity.navigationHeight;

        /** 底部距离 **/
        View footer = new View(this);
        // An empty transparent footer with a minimum height gives the last row some spacing at the
        // bottom.
        footer.setBackgroundColor(Color.TRANSPARENT);

        int footerHeight = (int) mResource.getDimension(R.dimen.normal_margin_middle);
        footer.setMinimumHeight(footerHeight);

        mListView.addFooterView(footer);

        // The adapter gets the same list objects, so every later change to groupList or itemsList
        // shows up after notifyDataSetChanged.
        mAdapter = new CatalogAdapter(this,nightModelUtil,groupList,itemsList);
        mAdapter.setCatalogAdapterListener(this);

        mListView.setAdapter(mAdapter);

        // Returning true consumes group clicks, so groups can't be collapsed; the data builders
        // expand every group.
        mListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                return true;
            }
        });

        mListView.setOnChildClickListener(this);

        refreshBtn = (CustomRefreshButton) findViewById(R.id.catalog_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) findViewById(R.id.catalog_bar);

        coverView = findViewById(R.id.catalog_coverView);

        RelativeLayout.LayoutParams coverParams = (RelativeLayout.LayoutParams) coverView.getLayoutParams();
        // The blocking cover starts at the same offset as the list, so the navigation bar stays
        // usable while it is shown.
        coverParams.topMargin = MainActivity.navigationHeight;
    }

    /**
     * @param change 是否有改变
     */
    @Override
    public void nightModel(boolean modeChanged) {

        super.nightModel(modeChanged);

        // The refresh button is restyled together with the progress bar it sits with.
        refreshBtn.refreshBtnNightModel(mBar);

        // Rows are redrawn only when the mode has actually switched, not on the first call from
        // onCreate.
        if (modeChanged) {
            mAdapter.notifyDataSetChanged();
        }

        // Looks up the board picker by the tag onChildClick adds it with, and passes the new mode
        // to it if it is on screen.
        android.app.Fragment oldFragment = getFragmentManager().findFragmentByTag("SelectBoardFragment");
        if(oldFragment != null) {
            SelectBoardFragment mFragment = (SelectBoardFragment) oldFragment;
            mFragment.selectBoardNightModel(nightModelUtil, modeChanged);
        }
    }

    /**
     * 该方法仅被 onCreate() 调用
     */
    private void initCreateCatalogDataArray() {

        // A fresh model with empty title and content and permission 0, which catalogService later
        // fills from the input fields.
        editModel = new EditModel();
        editModel.setEditTitle("");
        editModel.setEditContent("");
        editModel.setEditPermission(0);

        // An empty string in group 0 tells the adapter there is no cover yet.
        groupList.add("");

        String content = editModel.getEditContent();

        groupList.add(content);

        List<List<String>> firstGroup = new ArrayList<>();
        // Arrays.asList rows are fixed in size but allow set, which is enough for
        // catalogSelectBoard and onActivityResult to swap the value at index 1.
        firstGroup.add(Arrays.asList("故事集标题(必填)",""));
        firstGroup.add(Arrays.asList("故事简介(选填)",""));

        itemsList.add(firstGroup);

        List<List<String>> secondGroup = new ArrayList<>();
        // Board row at group 1 row 0, which onChildClick and catalogSelectBoard rely on.
        secondGroup.add(Arrays.asList("版块选择",boardName));
        // The default label is written directly, without calling getStoryPermissionName.
        secondGroup.add(Arrays.asList(getString(R.string.permissionSet),"公开"));

        itemsList.add(secondGroup);

        mAdapter.notifyDataSetChanged();

        // All groups are expanded because group clicks are consumed and can't open them.
        for (int i = 0; i < groupList.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * 该方法仅被 catalogInfoService() 调用
     */
    private void initEditCatalogDataArray() {

        // The first image of the loaded post becomes the cover; its URL is remote, so a save
        // without a new pick sends it straight away, with width and height 0.
        List<String> imageList = editModel.getEditImgList();
        if (imageList.size() != 0) {
            String coverImgUrl = imageList.get(0);

            imageModel = new ImageModel();
            imageModel.setGIF(false);
            imageModel.setImageUrl(coverImgUrl);
            imageModel.setImgWidth(0);
            imageModel.setImgHeight(0);

            groupList.add(imageModel.getImageUrl());
        } else {
            groupList.add("");
        }

        String content = editModel.getEditContent();

        groupList.add(content);

        // Same group layout as create mode, so row positions in onChildClick and onActivityResult
        // mean the same things in both modes.
        List<List<String>> firstGroup = new ArrayList<>();

        List<String> itemOne = new ArrayList<>();
        itemOne.add("故事集标题(必填)");

        // The title value is added only when nonempty, so this growable row may hold just its
        // label.
        String mTitle = editModel.getEditTitle();
        if (!TextUtils.isEmpty(mTitle)) {
            itemOne.add(mTitle);
        }

        firstGroup.add(itemOne);
        firstGroup.add(Arrays.asList("故事简介(选填)",""));

        itemsList.add(firstGroup);

        List<List<String>> secondGroup = new ArrayList<>();

        // Edit mode shows a sort row in place of the board row; onChildClick opens
        // SortParagraphActivity for it.
        secondGroup.add(Arrays.asList("目录排序",""));

        List<String> itemFour = new ArrayList<>();
        itemFour.add(getString(R.string.permissionSet));
        // The label is looked up from the loaded permission number.
        itemFour.add(getStoryPermissionName());

        secondGroup.add(itemFour);

        itemsList.add(secondGroup);

        mAdapter.notifyDataSetChanged();

        for (int i = 0; i < groupList.size(); i++) {
            mListView.expandGroup(i);
        }
    }

    /**
     * 标题输入框位于列表的第二个子视图中
     */
    private EditText getTitleEt() {
        // getChildAt counts the list's on-screen child views, so index 1 is the title row only
        // while group 0's header sits at index 0 above it.
        return (EditText) mListView.getChildAt(1).findViewById(R.id.item_catalog_et);
    }

    /**
     * 该方法被 onChildClick() 调用
     */
    public void setCatalogEtEnable(boolean changed) {
        // Locks both text fields while the board picker fragment is shown over them.
        EditText titleEt = getTitleEt();
        titleEt.setEnabled(changed);

        EditText summaryEt = mAdapter.getSummaryEt();
        summaryEt.setEnabled(changed);

        // Only when re-enabling with one of the fields focused is the keyboard toggled back.
        if(changed && (titleEt.hasFocus() || summaryEt.hasFocus())) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * Called with the board chosen in the picker; picking the current board again changes nothing
     * and skips the redraw.
     */
    public void catalogSelectBoard(BoardModel mBoardModel) {
        int newBoardId = mBoardModel.getBoardId();
        if (boardId != newBoardId) {
            boardId = newBoardId;
            boardName = mBoardModel.getBoardName();

            // Group 1 row 0 is the board row in create mode, the only mode in which the picker is
            // opened.
            List<String> itemThree = itemsList.get(1).get(0);
            itemThree.set(1, boardName);

            mAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 该方法被 initEditCatalogDataArray() 调用
     * 该方法被 onActivityResult() 调用
     */
    private String getStoryPermissionName() {

        // Returned unchanged when no array entry matches the current permission number.
        String editPermission = "公开";

        String[] permissionArr = getResources().getStringArray(R.array.storyPermission);

        String permissionNumStr = String.valueOf(editModel.getEditPermission());

        // Each entry in storyPermission begins with its permission number followed by the label,
        // so a match drops the first character: for permission 3, an entry "3abc" yields "abc".
        for(String subStr : permissionArr) {
            if(subStr.startsWith(permissionNumStr)) {
                editPermission = subStr.substring(1);
                break;
            }
        }
        return editPermission;
    }

    /**
     * 加载数据
     * 该方法仅被 onCreate() - onClick() 调用
     */
    private void catalogInfoService() {
        // A reload from the refresh button empties the old rows first so that the rebuild below
        // does not append to them.
        if(groupList.size() != 0) {
            groupList.clear();
            itemsList.clear();
            mAdapter.notifyDataSetChanged();
        }

        // Any earlier load or save still in flight is cancelled before the new request replaces
        // mRequest.
        Tools.cancelRequest(mRequest);

        mBar.setVisibility(View.VISIBLE);
        refreshBtn.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.editParams(topicId, postId);

        mRequest = new CustomRequest("https://m.club.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // A success code with an unparsable body is still reported as a generic
                        // service error.
                        if (ParseJsonData.parseResultCode(response)) {
                            EditModel returnEditModel = ParseJsonData.parseEditInfo(response, 3, 1);
                            if (returnEditModel != null) {
                                mBar.setVisibility(View.GONE);
                                sendBtn.setEnabled(true);

                                // The alpha is restored only in day mode; in night mode the base
                                // styling is left as it is.
                                if (!nightModelUtil.isNightModel()) {
                                    sendBtn.setAlpha(1.0f);
                                }
                                editModel = returnEditModel;
                                initEditCatalogDataArray();
                            } else {
                                catalogInfoLoadFail(getString(R.string.volley_error_service));
                            }
                        } else {

                            // Empty messages and messages flagged by Tools.noContainChinese become
                            // the generic service error; an expired session shows the past-due
                            // text and also opens the login screen.
                            String failMsg = response.optString("message");

                            if (TextUtils.isEmpty(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);

                                StartActivity.startLogInActivity(CatalogActivity.this, null);
                            } else if (Tools.noContainChinese(failMsg)) {
                                failMsg = getString(R.string.volley_error_service);
                            }
                            catalogInfoLoadFail(failMsg);
                        }
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Network and protocol errors are turned into text by VolleyErrorHelper
                        // and shown on the refresh button.
                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        catalogInfoLoadFail(failMsg);
                    }
                },
                paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * 该方法仅被 catalogInfoService() 调用
     * @param message 失败原因
     */
    private void catalogInfoLoadFail(String message) {

        // Hides the progress bar, then hands the reason to the refresh button so the user can
        // retry through onClick.
        if(mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        refreshBtn.setRefreshText(message);
    }

    /**
     * 该方法被 onClick()、manageEditCatalogImageData() 和图片上传成功后调用
     * 该方法响应成功后将结束目录页面
     */
    private void catalogService() {

        // Input is locked and the cover shown before any request starts; catalogResult undoes this
        // on failure.
        setEditCatalogWidgetEnabled(false);

        Tools.cancelRequest(mRequest);

        // An upload still in progress is cancelled so only one save path stays active.
        if(uploadImageRequest != null && uploadImageRequest.running) {
            uploadImageRequest.cancel();
        }

        mToast.setToastTitle(getString(R.string.saving));

        // A local cover takes the else branch; after its upload swaps in the remote URL, this
        // check passes on the second call and the save request is sent.
        if(imageModel == null || !imageModel.getImageUrl().startsWith("file://")) {

            Map<String, String> catalogInfo = new HashMap<>();
            catalogInfo.put("title", editModel.getEditTitle());
            catalogInfo.put("content", editModel.getEditContent());

            int actType;
            if (isCreate) {
                // Action type 0 creates a topic and carries board, type and permission; type 2
                // edits the existing topic and post ids instead.
                actType = 0;
                catalogInfo.put("type", "3");
                catalogInfo.put("forum_id", String.valueOf(boardId));
                catalogInfo.put("tale_type", String.valueOf(editModel.getEditPermission()));
            } else {
                actType = 2;
                catalogInfo.put("topic_id", String.valueOf(topicId));
                catalogInfo.put("post_id", String.valueOf(postId));
            }

            // Holds at most the single cover URL; its size comes from the fields of imageModel.
            List<String> imageUrls = new ArrayList<>(1);
            if (imageModel != null) {
                imageUrls.add(imageModel.getImageUrl());
                catalogInfo.put("pic_width", String.valueOf(imageModel.getImgWidth()));
                catalogInfo.put("pic_height", String.valueOf(imageModel.getImgHeight()));
            }

            RequestService mService = new RequestService(this);
            Map<String, String> paramsMap = mService.manageTopicParams(actType, catalogInfo, imageUrls);
            mRequest = new CustomRequest("https://m.club.example/newService/interface.php?",
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (ParseJsonData.parseResultCode(response)) {

                                if (isCreate) {

                                    // Create mode counts as saved only when the server returns a
                                    // nonzero new topic id, which is stored so the event in
                                    // catalogResult carries it.
                                    int returnTopicId = ParseJsonData.parsePostTopicSuccess(response);

                                    if (returnTopicId != 0) {
                                        topicId = returnTopicId;
                                        catalogResult(true, null);
                                    } else {
                                        catalogResult(false, getString(R.string.volley_error_service));
                                    }
                                } else {
                                    catalogResult(true, null);
                                }
                            } else {
                                // Here only empty messages and expired sessions are rewritten;
                                // other server text is shown as it is.
                                String failMsg = response.optString("message");

                                if (TextUtils.isEmpty(failMsg)) {
                                    failMsg = getString(R.string.volley_error_service);
                                } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                    failMsg = getString(R.string.volley_error_pastDue);

                                    StartActivity.startLogInActivity(CatalogActivity.this, null);
                                }
                                catalogResult(false, failMsg);
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                    catalogResult(false, failMsg);
                }
            }, paramsMap);
            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        } else {
            manageEditCatalogImageData();
        }
    }

    /**
     * 该方法被 catalogService() 和 catalogResult() 调用
     */
    private void setEditCatalogWidgetEnabled(boolean changed) {

        // Passing true unlocks both fields and hides the cover; false locks them and shows the
        // cover.
        EditText titleEt = getTitleEt();
        titleEt.setEnabled(changed);

        EditText summaryEt  = mAdapter.getSummaryEt();
        summaryEt.setEnabled(changed);

        int visibility = changed ? View.GONE : View.VISIBLE;
        coverView.setVisibility(visibility);
    }

    /**
     * 该方法被 manageEditCatalogImageData() 调用
     */
    private void catalogSendImageService() {

        /** 请求接口 **/
        RequestService mService = new RequestService(this);

        // A new topic has no id yet, so create mode uploads with topic id 0.
        Map<String, String> paramsMap;
        if (isCreate) {
            paramsMap = mService.uploadImageParams(boardId, 0, null);
        } else {
            paramsMap = mService.uploadImageParams(boardId, topicId, null);
        }

        // Unlike CustomRequest, MultipartRequest takes the error listener before the success
        // listener.
        uploadImageRequest = new MultipartRequest("https://m.club.example/newService/interface.php?",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                        String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                        catalogResult(false, failMsg);
                    }
                },
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (ParseJsonData.parseResultCode(response)) {

                            // The "data" field carries the uploaded image's remote URL; storing it
                            // and calling catalogService again sends the real save.
                            String imageUrl = response.optString("data");
                            if (!TextUtils.isEmpty(imageUrl)) {

                                imageModel.setImageUrl(imageUrl);

                                catalogService();

                            } else {
                                catalogResult(false, getString(R.string.volley_error_service));
                            }
                        } else {
                            String failMsg = response.optString("message");

                            if(TextUtils.isEmpty(failMsg)) {
                                failMsg = CatalogActivity.this.getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                                failMsg = getString(R.string.volley_error_pastDue);

                                StartActivity.startLogInActivity(CatalogActivity.this, null);
                            } else if(Tools.noContainChinese(failMsg)){
                                failMsg = getString(R.string.volley_error_service);
                            }

                            catalogResult(false, failMsg);
                        }
                    }
                }, imageModel.isGIF(), imageModel.getImageFile(), paramsMap);
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest, QueueName);
    }

    /**
     * GIFs and images already compressed by an earlier attempt are uploaded as they are, so a
     * retry after a failed upload skips compression.
     */
    private void manageEditCatalogImageData() {

        if (imageModel.isGIF()) {
            catalogSendImageService();
        } else {
            if (imageModel.isCompress()) {
                catalogSendImageService();
            } else {
                // The current time in milliseconds names the compressed file.
                String mFileName = String.valueOf(System.currentTimeMillis());

                // Scales the image to within 850 by 1200 in RGB_565 at quality 100.
                File compressFile = new CompressHelper.Builder(this)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setMaxWidth(850.0f)
                        .setMaxHeight(1200.0f)
                        .setQuality(100)
                        .setFileName(mFileName)
                        .build()
                        .compressToFile(imageModel.getImageFile());

                if (compressFile != null) {
                    imageModel.setCompress(true);
                    imageModel.setImageFile(compressFile);

                    // The compressed file is decoded to read its real size, which catalogService
                    // sends as pic_width and pic_height.
                    Bitmap bitmap = BitmapFactory.decodeFile(compressFile.getPath());
                    imageModel.setImgWidth(bitmap.getWidth());
                    imageModel.setImgHeight(bitmap.getHeight());

                    catalogSendImageService();
                } else {

                    // When compression fails the cover is dropped; imageModel is now null, so
                    // catalogService saves without an image and doesn't loop back here.
                    imageModel = null;
                    mAdapter.setCoverImage("");
                    catalogService();
                }
            }
        }
    }

    /**
     * Final step of every save attempt, reached from the save request, the upload request and
     * their error listeners.
     */
    public void catalogResult(boolean success, String message) {
        if (success) {

            // The button stays disabled so a second save can't start during the delayed finish.
            sendBtn.setEnabled(false);

            mToast.setToastTitle(getString(R.string.saveSuccess));

            if (activityId != 0) {

                TopicModel mTopicModel = new TopicModel();
                mTopicModel.setTopicId(topicId);
                mTopicModel.setTopicTitle(editModel.getEditTitle());

                int actionType;
                if (isCreate) {
                    // Action type 3 reports a new topic with its board id, type 1 an edited one.
                    actionType = 3;
                    mTopicModel.setBoardId(boardId);
                } else {
                    actionType = 1;
                }
                PostTopicEvent mEvent = new PostTopicEvent(activityId, actionType, mTopicModel);
                EventBus.getDefault().post(mEvent);
            }

            // Finishing is deferred 300 ms through a Handler on the calling thread's looper.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {

                    if (activityId == 0) {
                        Intent mIntent = new Intent();
                        setResult(Activity.RESULT_OK, mIntent);
                    }
                    finish();
                }
            }, 300);
        } else {
            // On failure input is unlocked and the cover hidden so the user can correct and save
            // again.
            setEditCatalogWidgetEnabled(true);

            mToast.setToastTitle(message);
        }
    }

    @Override
    public void onClick(View v) {
        if (v == sendBtn) {

            EditText titleEt = getTitleEt();
            String mTitle = titleEt.getText().toString().trim();

            // The trimmed title needs at least 4 characters: "  ab " trims to "ab", length 2, and
            // is rejected without a request.
            if (mTitle.length() < 4) {
                mToast.setToastTitle("标题字数不符合要求");
            } else {
                editModel.setEditTitle(mTitle);

                EditText summaryEt = mAdapter.getSummaryEt();
                String mSummary = summaryEt.getText().toString().trim();
                editModel.setEditContent(mSummary);

                catalogService();
            }
        } else if(v == refreshBtn) {
            // Reloads the post after a failed load.
            catalogInfoService();
        }
    }

    @Override
    public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {

        // Group 1 row 0 is the board row when creating and the sort row when editing.
        if (groupPosition == 1 && childPosition == 0) {

            if(isCreate) {
                setCatalogEtEnable(false);

                SelectBoardFragment mFragment = new SelectBoardFragment();

                BoardModel mBoard = new BoardModel();
                mBoard.setBoardId(boardId);
                mBoard.setBoardName(boardName);

                Bundle mBundle = new Bundle();
                mBundle.putSerializable("boardModel", mBoard);
                mFragment.setArguments(mBundle);

                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                // The tag is the one nightModel looks the fragment up by; commitAllowingStateLoss
                // lets the commit go ahead even after the state has been saved.
                mTransaction.add(R.id.catalog_layout, mFragment, "SelectBoardFragment");
                mTransaction.commitAllowingStateLoss();
            } else {
                Intent mIntent = new Intent(this, SortParagraphActivity.class);
                mIntent.putExtra("topicId", topicId);

                startActivity(mIntent);
            }

        } else if(groupPosition == 1 && childPosition == 1) {

            // Skips the launch when the activity returned by assignActivity(1) is already a
            // PermissionActivity.
            Activity topActivity = CustomApplication.getInstance().assignActivity(1);
            if(!(topActivity instanceof PermissionActivity)) {
                int permissionStyle;
                // Style 1 is used for a new topic and style 2 for an existing one, which also gets
                // the topic id.
                if(topicId == 0) {
                    permissionStyle = 1;
                } else {
                    permissionStyle = 2;
                }

                Intent mIntent = new Intent(this, PermissionActivity.class);

                mIntent.putExtra("permissionStyle",permissionStyle);
                mIntent.putExtra("permission",editModel.getEditPermission());

                if(permissionStyle == 2) {
                    mIntent.putExtra("topicId",topicId);
                }
                // Request code 11 is matched in onActivityResult to read the chosen permission.
                startActivityForResult(mIntent,11);
            }
        }

        // Every child click is reported as handled.
        return true;
    }

    @Override
    public void addCoverImage() {

        // Lets the user pick one still image, with GIFs excluded; the result comes back in
        // onActivityResult under CHOOSE_REQUEST.
        PictureSelector.create(this).openGallery(PictureMimeType.ofImage())
                .isGif(false)
                .theme(R.style.picture_black_style)
                .selectionMode(PictureConfig.SINGLE)
                .previewImage(true)
                .forResult(PictureConfig.CHOOSE_REQUEST);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Cancelled pickers change nothing.
        if (resultCode == Activity.RESULT_OK) {
            if(requestCode == 11) {
                // -1 is the default for a missing extra, so a result without a permission leaves
                // the current one.
                int newPermissionStatus = data.getIntExtra("permission", -1);
                if (newPermissionStatus != -1) {
                    editModel.setEditPermission(newPermissionStatus);

                    List<String> itemFour = itemsList.get(1).get(1);

                    String permissionStr = getStoryPermissionName();
                    itemFour.set(1, permissionStr);

                    mAdapter.notifyDataSetChanged();

                    // In edit mode a DetailEvent with code 2 is posted for the topic after the
                    // permission changes.
                    if(!isCreate) {

                        DetailEvent mEvent = new DetailEvent(topicId,2);
                        EventBus.getDefault().post(mEvent);
                    }
                }
            } else if(requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                if (selectList != null && selectList.size() > 0) {

                    // Only the first selection is used, which matches the single-selection mode
                    // set in addCoverImage.
                    String imagePath = selectList.get(0).getPath();
                    ImageModel mImageModel = Tools.getImageModel(imagePath);

                    if(mImageModel.getImageFile() != null) {
                        imageModel = mImageModel;

                        mAdapter.setCoverImage(imageModel.getImageUrl());
                    } else {
                        mToast.setToastTitle(getString(R.string.selectImageFail));
                    }
                } else {
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }
            }
        }
    }
}
