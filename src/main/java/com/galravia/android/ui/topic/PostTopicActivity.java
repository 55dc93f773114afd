/*
 * Drives a compose screen for new posts, questions, stories and posts under a parent topic;
 * initialize reads the mode from the "viewType" extra, and most methods branch on it for labels,
 * draft keys, validation and request fields. onCreate runs initialize, then initView, then starts
 * the anonymous-status or latest-story lookup and the video-service check. A send runs
 * postTopicService, which re-enters itself after each local image upload and after the video
 * upload, so images go up one at a time before the post request. Board and story-collection
 * choices arrive from fragments, child activities and EventBus events matched by activityId.
 */
package com.galravia.android.ui.topic;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.OnKeyboardListener;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.BoardModel;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.TopicModel;
import com.galravia.android.model.VideoModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.service.YOUKUVideoService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.ContactActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.ui.fragment.SelectBoardFragment;
import com.galravia.android.ui.fragment.SelectCatalogFragment;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.EventBus.PostTopicEvent;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpressionView;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.SingleButtonDialog;
import com.galravia.android.widget.custom_recyclerview.CallbackWrap;
import com.galravia.android.widget.custom_recyclerview.ImageRecyclerAdapter;
import com.galravia.android.widget.custom_recyclerview.OnTouchListener;
import com.galravia.android.widget.custom_recyclerview.RecyclerItemDecoration;
import com.luck.picture.lib.PictureSelectionModel;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.nanchen.compresshelper.CompressHelper;
import com.umeng.analytics.MobclickAgent;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * Implements the click, focus and touch listeners itself, plus the image adapter's click and
 * delete callbacks and the single-button dialog's positive and negative callbacks, so one onClick
 * routes every button by identity or by view id.
 */
public class PostTopicActivity extends BaseActivity implements
        View.OnClickListener,View.OnFocusChangeListener,
        ImageRecyclerAdapter.ImageRecyclerAdapterListener,
        View.OnTouchListener, SingleButtonDialog.SingleButtonDialogListener{

    private RecyclerView mRecyclerView;
    private ImageRecyclerAdapter mAdapter;

    /**
     * Fed from the scroll view's touches through onTouch; the inner mGestureListener decides what
     * taps and scrolls do.
     */
    private GestureDetector mGestureDetector;
    private ScrollView mScrollView;
    private EditText titleEt;
    private EditText contentEt;
    private Button sendBtn;

    // 发帖时，标签按钮
    private ImageButton emoticonBtn;
    private ImageButton imageBtn;
    private TextView imageNumTv;    // 图片数量
    private ImageButton videoBtn;
    private TextView videoNumTv;
    private Button boardBtn;
    private ImageButton inviteBtn;

    private SimpleDraweeView videoDrawee;
    private RelativeLayout videoBg;

    private RelativeLayout bottomView;
    private ExpressionView expressionView;
    /**
     * Its visibility also serves as a sending flag: setPostTopicWidgetEnabled shows it while a
     * send is under way, and the video upload callbacks test it to decide whether to resume or
     * abandon a pending post.
     */
    private View coverView; // 发帖时遮挡其它按钮

    // 匿名功能
    boolean canAnonymous;
    private RelativeLayout anonymousRl; // 匿名状态区域
    private ImageButton anonymousBtn;   // 开启或关闭匿名
    /**
     * Null until a successful anonymous-status response gives a non-empty cost; postTopicService
     * only sends anonymous as 1 while it is non-null.
     */
    private String goldConsume; // 匿名消耗仙贝
    private TextView rootTitleTv;   // 父帖子标题
    /**
     * Created on the first switch-on and reused after that, with only its message updated.
     */
    private CustomDialog goldDialog;    // 匿名消耗仙贝提示框

    private int constantMinHeight;  // 有图片或视频时内容输入框的最小高度
    /**
     * Starts at 0 and is only computed by the keyboard listener in anonymous-capable modes, so
     * until the keyboard first appears the layout listener applies 0 when there is no media.
     */
    private int contentMinHeight;   // 无图片和视频时内容输入框的最小高度

    /**
     * Shared by the anonymous-status and latest-story lookups; postTopicAnonymousService and
     * story-collection events cancel whatever is in flight here.
     */
    private CustomRequest functionRequest;
    /**
     * Cancelled at the start of every postTopicService pass, so only the newest send request stays
     * alive.
     */
    private CustomRequest sendRequest;
    private CustomRequest videoRequest;
    /**
     * Holds the single image upload in progress; a new send pass cancels it if it is still
     * running.
     */
    private MultipartRequest uploadImageRequest;

    /**
     * Hold the delayed step after a successful post so finish can remove it if the screen closes
     * first.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Prefix marking an ImageModel URL as a local file not yet uploaded; postTopicService uploads
     * any URL with it, and a finished upload replaces the URL with the server's value, which takes
     * that image out of the check.
     */
    private String startWithFile = "file://";
    /**
     * Ordered images for the post, both local and already uploaded; this list object is handed to
     * the adapter, and each add or remove here is followed by updateRecyclerHeight and
     * notifyDataSetChanged.
     */
    private List<ImageModel> imageModelList;

    // 发帖与回复
    private TopicModel topicModel;
    // 创建发帖,提问,选择版块
    private BoardModel boardModel;

    // 视频定义
    private VideoModel videoModel;
    /**
     * Created anew for each selected video in postTopicVideoSelectFinish and cancelled on delete,
     * on finish, or when the video service reports unavailable.
     */
    private YOUKUVideoService videoService;

    // 每次打开此页面，设置唯一的活动id，类似于token
    private long activityId;

    private CustomToast mToast;
    /**
     * Set only by a successful postTopicResult; finish then stores empty drafts instead of the
     * current text.
     */
    private boolean sendSuccess;

    private String titleStr; // 标题
    /**
     * Refreshed from the inputs by a send click and by finish; postTopicService may append a video
     * embed tag to contentStr.
     */
    private String contentStr;  // 内容

    /**
     * Value 6 is also used: a normal post tied to a parent topic given by the topicId and
     * topicTitle extras.
     */
    int viewType;   // 1发帖,2提问,3写故事,4新增故事
    /**
     * Replaced whole by the list returned from the contact screen (request 11) and sent as a
     * comma-joined invite field for questions.
     */
    private ArrayList<Integer> inviteUserIdList;    // 邀请用户ID

    /**
     * Reads the mode and its models from the intent before initView, which depends on viewType,
     * boardModel and topicModel. Mode 4 gets only a topicModel, so boardModel stays null and image
     * uploads take the board id from topicModel; every other mode gets a boardModel, using a fixed
     * default board when none is passed, and mode 6 also gets a parent topicModel. Mode 3 starts
     * without a topicModel until a collection is chosen or looked up.
     */
    private void initialize(){
        Intent mIntent = getIntent();
        viewType= mIntent.getIntExtra("viewType",1);

        // 新增故事
        if (viewType == 4){
            int mTopicId = mIntent.getIntExtra("topicId",0);
            String mTopicTitle = mIntent.getStringExtra("topicTitle");
            int mBoardId = mIntent.getIntExtra("boardId",0);

            topicModel = new TopicModel();
            topicModel.setTopicId(mTopicId);
            topicModel.setTopicTitle(mTopicTitle);
            topicModel.setBoardId(mBoardId);

        }else {
            // 版块信息
            Serializable mSerializable = mIntent.getSerializableExtra("boardModel");
            if (mSerializable != null){
                boardModel = (BoardModel) mSerializable;
            }else {
                boardModel = new BoardModel();
                boardModel.setBoardId(13);
                boardModel.setBoardName("老干部闲聊");
            }

            if (viewType == 6){
                // 带父帖子的发帖
                int mTopicId = mIntent.getIntExtra("topicId",0);
                String mTopicTitle = mIntent.getStringExtra("topicTitle");
                topicModel = new TopicModel();
                topicModel.setTopicId(mTopicId);
                topicModel.setTopicTitle(mTopicTitle);
            }
        }

        // Only plain posts (1) and parent-topic posts (6) support anonymity; this flag gates the
        // anonymous views, the status lookup and the min-height logic.
        canAnonymous = viewType == 1 || viewType == 6;

        imageModelList = new ArrayList<>();
        inviteUserIdList = new ArrayList<>();

        sendSuccess = false;

        imm =(InputMethodManager)
                getSystemService(INPUT_METHOD_SERVICE);

        mGestureDetector = new GestureDetector(new mGestureListener());
        // 80 passed through dip2px; the content box's floor once any image or a video is attached.
        constantMinHeight = SystemConfiguration.dip2px(this,80);
    }

    /**
     * Order matters: initialize must fill viewType and the models before initView reads them, and
     * nightModel styles views created in initView. The anonymous lookup waits 300 ms and the
     * keyboard is toggled after 200 ms; mode 3 instead loads the latest story collection, and
     * every mode checks the video service.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_post_topic);
        // 页面ID (记录用)
        activityId = System.currentTimeMillis();

        initialize();
        initView();

        // addToastView attaches the toast to rootView, which initView has just assigned.
        mToast = addToastView(rootView);
        nightModel(false);

        if(canAnonymous){
            new android.os.Handler().postDelayed(
                new Runnable() {
                    @Override
                    public void run() {
                        postTopicAnonymousService();
                    }
                }, 300);

        }else if (viewType ==3 ){
            // 获取故事集信息
            lastStoryInfoService();

        }

        // 检查视频服务状态
        postVideoStatusService();

        new android.os.Handler().postDelayed(
            new Runnable() {
                public void run() {
                    if (imm != null){
                        imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                }
            }, 200);
    }

    // 退出时保存未发布的标题与内容
    @Override
    public void finish(){
        // After a successful post the drafts are cleared by saving empty strings; otherwise the
        // trimmed text is kept under the draft pair matching the mode: questions (2), stories (3
        // and 4), or posts (1 and 6).
        if (sendSuccess){
            titleStr = "";
            contentStr = "";
        }else {
            titleStr = titleEt.getText().toString().trim();
            contentStr = contentEt.getText().toString().trim();
        }

        ConfigurationManager cManager =
                new ConfigurationManager(PostTopicActivity.this);
        if (viewType == 2){
            cManager.manageQuizTitle(titleStr);
            cManager.manageQuizContent(contentStr);

        }else if (viewType == 3 || viewType ==4){
            cManager.manageParagraphTitle(titleStr);
            cManager.manageParagraphContent(contentStr);

        }else {
            cManager.manageTopicTitle(titleStr);
            cManager.manageTopicContent(contentStr);
        }

        // Drops the pending post-success step; when that step itself calls finish, the removal
        // finds nothing left and the handler is just cleared.
        if(mHandler != null){
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        super.finish();

        // 取消上传视频
        if (videoService != null){
            // Runs after super.finish, so any video still uploading is abandoned whenever the
            // screen closes, whether or not the post went out.
            videoService.cancelUploadVideo();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Events are only received between onStart and onStop; a non-sticky PostTopicEvent sent
        // while the screen is stopped is not delivered here.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView(){
        super.initView();

        // Every request this screen adds to the application queue is tagged with this name.
        QueueName = "post_topic_queue";
        rootView = (RelativeLayout) findViewById(R.id.postTopic_layout);

        // 获得键盘状态,相应处理
        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
        // When the keyboard appears the emoticon panel is closed, and in anonymous-capable modes
        // contentMinHeight becomes the screen height minus the navigation bar, a multiple of the
        // 50dp title height and the keyboard. Example with screen 1920, navigation 150, title
        // height 150 and keyboard 800: mode 1 uses ratio 3.2, giving 1920-150-480-800 = 490 px;
        // mode 6 uses 4.28 and subtracts 642 instead, leaving room for the parent title.
        mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                if (isPopup){

                    emoticonBtn.setSelected(false);
                    expressionView.setVisibility(View.GONE);

                    // 根据键盘高度调整输入框最小高度
                    if (canAnonymous){
                        int screenHeight =
                                SystemConfiguration.getScreenHeight(PostTopicActivity.this);
                        contentMinHeight = screenHeight - MainActivity.navigationHeight;

                        int titleHeight =
                                (int) getResources().getDimension(R.dimen.height_50);
                        float ratio = 3.2f;

                        if (viewType == 6){
                            // 带父帖子标题
                            ratio = 4.28f;
                        }

                        contentMinHeight = contentMinHeight -
                                (int)(titleHeight * ratio) - keyboardHeight;

                    }
                }
            }
        });

        setNavStyle(false,true);
        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(this);

        titleEt = (EditText)findViewById(R.id.post_topic_titleEt);
        RelativeLayout.LayoutParams titleParams =
                (RelativeLayout.LayoutParams) titleEt.getLayoutParams();
        // Pushes the title below the navigation bar height kept in MainActivity.
        titleParams.topMargin = MainActivity.navigationHeight;

        titleEt.requestFocus();
        nightModelUtil.editTextCursorColor(titleEt);
        titleEt.setOnFocusChangeListener(this);

        contentEt = (EditText)findViewById(R.id.post_topic_contentEt);
        nightModelUtil.editTextCursorColor(contentEt);
        contentEt.setOnFocusChangeListener(this);
        // 取消scrollView与EditText手势冲突
        contentEt.setOnTouchListener(null);

        mScrollView = (ScrollView)findViewById(R.id.post_topic_sv);
        // Touches on the scroll view go through onTouch to the gesture detector.
        mScrollView.setOnTouchListener(this);

        emoticonBtn = (ImageButton)findViewById(R.id.post_topic_emoticon);
        emoticonBtn.setSelected(false);
        emoticonBtn.setOnClickListener(this);

        imageBtn = (ImageButton)findViewById(R.id.post_topic_image);
        imageBtn.setOnClickListener(this);
        imageNumTv = (TextView)findViewById(R.id.post_topic_image_tv);

        videoBtn = (ImageButton)findViewById(R.id.post_topic_video);
        videoBtn.setOnClickListener(this);
        videoNumTv = (TextView)findViewById(R.id.post_topic_video_tv);

        boardBtn = (Button) findViewById(R.id.post_topic_board);

        View shadowView = findViewById(R.id.post_topic_shadow);
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(
                0xFF000000,0,Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);

        // 图片排列
        initPostTopicRecyclerView();

        // 视频排列
        videoBg = (RelativeLayout) findViewById(R.id.post_topic_video_bg);
        videoDrawee = (SimpleDraweeView) findViewById(R.id.post_topic_video_drawee);

        // The video preview spans the screen width minus both side margins at a 16:9 ratio; e.g. a
        // 1080 px screen with 30 px margins gives 1020 wide and 1020*9/16 = 573 px high.
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        int viewDraweeWidth = SystemConfiguration.getScreenWidth(this) - (marginLeft*2);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams)
                videoDrawee.getLayoutParams();
        mParams.height = viewDraweeWidth*9/16;

        findViewById(R.id.post_topic_addVideo_delete).setOnClickListener(this);
        bottomView = (RelativeLayout)findViewById(R.id.post_topic_bottomView);

        expressionView = (ExpressionView)findViewById(R.id.post_topic_emoticonView);
        // The emoticon panel inserts into contentEt, and initContentValue below loads the draft
        // through it.
        expressionView.setContentEt(contentEt);

        coverView = findViewById(R.id.post_topic_coverView);

        anonymousRl = (RelativeLayout)findViewById(R.id.post_topic_anonymous_rl);
        anonymousBtn = (ImageButton)findViewById(R.id.post_topic_anonymous_btn);
        rootTitleTv = (TextView)findViewById(R.id.post_topic_anonymous_tv);

        // 提取缓存
        ConfigurationManager cManager =
                new ConfigurationManager(PostTopicActivity.this);

        // Each mode restores the draft finish saved under its own keys; the manage methods are
        // called with null here and their return values used as the restored text.
        String navTitle,titleHintStr,contentHintStr;
        // 提问
        if (viewType == 2){
            navTitle = "提问";

            titleStr = cManager.manageQuizTitle(null);
            titleHintStr = "问题(4~100个汉字)";
            contentStr = cManager.manageQuizContent(null);
            contentHintStr = "问题描述(4~2000个汉字)";

            // Only questions get an invite button, built in code and placed to the right of the
            // video button; in other modes inviteBtn stays null.
            inviteBtn = new ImageButton(this);
            inviteBtn.setBackgroundColor(Color.TRANSPARENT);
            inviteBtn.setOnClickListener(this);
            inviteBtn.setScaleType(ImageView.ScaleType.CENTER);

            int btnWidth = (int) getResources().getDimension(R.dimen.button_width);
            int btnHeight = (int) getResources().getDimension(R.dimen.height_50);
            RelativeLayout.LayoutParams btnParams =
                    new RelativeLayout.LayoutParams(btnWidth,btnHeight);
            btnParams.addRule(RelativeLayout.RIGHT_OF,R.id.post_topic_video);
            bottomView.addView(inviteBtn,btnParams);

            MobclickAgent.onEvent(this,"tiwen");

        }else if (viewType == 3 || viewType == 4){

            if (viewType == 3){
                navTitle = "写故事";
            }else {
                navTitle = "新增";
            }

            titleStr = cManager.manageParagraphTitle(null);
            titleHintStr = "标题(可留空)";
            contentStr = cManager.manageParagraphContent(null);
            contentHintStr = "说出你的故事...";

            MobclickAgent.onEvent(this,"gushi");

        }else {
            navTitle = "发帖";

            titleStr = cManager.manageTopicTitle(null);
            titleHintStr = "标题(4~100个汉字)";
            contentStr = cManager.manageTopicContent(null);
            contentHintStr = "发言内容(4~2000个汉字)";

            MobclickAgent.onEvent(this,"fayan");
        }

        titleTv.setText(navTitle);
        titleEt.setHint(titleHintStr);
        contentEt.setHint(contentHintStr);

        titleEt.setText(titleStr);
        int titleLength = titleEt.getText().length();
        // Puts the cursor at the end of the restored title.
        titleEt.setSelection(titleLength,titleLength);
        expressionView.initContentValue(contentStr);

        // 设置状态
        onFocusChange(titleEt,true);

        // 选择版块
        setBoardBtnTitle();
        // Story additions (4) show the fixed topic title as bold text that cannot be tapped;
        // nightModel later uses isClickable to tell the two button looks apart.
        if (viewType == 4){
            // 新增故事，禁止点击选择版块
            boardBtn.setClickable(false);
            boardBtn.setBackgroundColor(Color.TRANSPARENT);
            boardBtn.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        }else {
            boardBtn.setOnClickListener(this);
            boardBtn.setTextColor(getColor(R.color.liba_blue));
            boardBtn.setBackground(getResources().getDrawable(R.drawable.stroke_select_board));
            boardBtn.setTypeface(Typeface.defaultFromStyle(Typeface.NORMAL));
        }

        // In anonymous modes only mode 6 keeps the parent-title view; plain posts remove it and
        // null the field, which nightModel checks before styling it.
        if(canAnonymous){
            if (viewType == 6){
                // 显示父帖子标题
                rootTitleTv.setText(topicModel.getTopicTitle());
            }else {
                anonymousRl.removeView(rootTitleTv);
                rootTitleTv = null;
            }

            anonymousBtn.setOnClickListener(this);

            // 动态调整内容输入框最小高度
            mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(
            new ViewTreeObserver.OnGlobalLayoutListener() {
                // On every layout pass picks the content box floor: constantMinHeight when any
                // image or the video exists, otherwise contentMinHeight. The local
                // contentMinHeight below is the box's current minimum and hides the field.
                // setMinHeight is only called on a change, since each call requests another layout
                // from inside this layout listener.
                @Override
                public void onGlobalLayout() {

                    int minHeight = constantMinHeight;
                    if (imageModelList.size() == 0 && videoModel == null){
                        minHeight = contentMinHeight;
                    }

                    int contentMinHeight = contentEt.getMinHeight();
                    if (contentMinHeight != minHeight){
                        contentEt.setMinHeight(minHeight);
                    }
                }
            });

        }else {
            // 去除匿名部分
            anonymousRl.removeView(rootTitleTv);
            rootTitleTv = null;
            anonymousRl.removeView(anonymousBtn);
            anonymousBtn = null;
            // Every anonymous view field ends up null here, so code reached in other modes must
            // test for null or check canAnonymous first, as postTopicService does.
            rootView.removeView(anonymousRl);
            anonymousRl = null;
        }
    }

    /**
     * Builds a three-column grid whose cell size is a third of the screen width minus both side
     * margins and two gaps. Example: 1080 px screen, 30 px margins and a 15 px gap give
     * (1080-60-30)/3 = 330 px cells, with horizontal item padding half the gap. A long press hands
     * the item to ItemTouchHelper to start a drag.
     */
    private void initPostTopicRecyclerView(){
        mRecyclerView = (RecyclerView)findViewById(R.id.post_topic_recycler);

        // 控制间距
        int paddingTop = (int)getResources().getDimension(R.dimen.normal_margin_small);

        // 控制图片大小
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        int itemHeight =
                (SystemConfiguration.getScreenWidth(this) - (marginLeft*2) - (paddingTop*2))/3;

        int paddingLeft = (int)(paddingTop * 0.5);

        // 控制间距
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(paddingTop,paddingLeft));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this,3));

        mAdapter = new ImageRecyclerAdapter(this,itemHeight,imageModelList);
        mAdapter.setImageRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);

        final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        mHelper.attachToRecyclerView(mRecyclerView);

        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                mHelper.startDrag(vh);
            }
        });
    }

    /**
     * Restyles views for day or night; modeChanged true additionally refreshes the emoticon panel
     * and the image grid. Views that may be missing (rootTitleTv, anonymousBtn and the two picker
     * fragments) are reached through null checks or tag lookups.
     */
    @Override
    public void nightModel(boolean modeChanged){
        super.nightModel(modeChanged);

        nightModelUtil.backgroundColor(rootView,R.color.nav_bg_d,R.color.item_normal_n);
        nightModelUtil.backgroundColor(titleEt,R.color.nav_bg_d,R.color.item_normal_n);
        nightModelUtil.textColor(titleEt,R.color.word_color_d,R.color.word_color_n);
        nightModelUtil.hintTextColor(titleEt,R.color.color_c6,R.color.color_6);

        // Divider gray level with equal RGB channels: 221 by day, 85 at night.
        int color = 221;
        if (nightModelUtil.isNightModel()){
            color = 85;
        }

        findViewById(R.id.custom_line).setBackgroundColor(Color.rgb(color,color,color));

        nightModelUtil.textColor(contentEt,R.color.word_color_d,R.color.word_color_n);
        nightModelUtil.hintTextColor(contentEt,R.color.color_c6,R.color.color_6);

        nightModelUtil.setImageDrawable(emoticonBtn,
                R.drawable.selector_emoticon_keyboard_d,
                R.drawable.selector_emoticon_keyboard_n);
        nightModelUtil.setImageDrawable(imageBtn,
                R.mipmap.add_image_d,
                R.mipmap.add_image_n);
        nightModelUtil.setImageDrawable(videoBtn,
                R.mipmap.add_video_d,
                R.mipmap.add_video_n);

        nightModelUtil.setImageDrawable(inviteBtn,
                R.mipmap.invite_btn_d,
                R.mipmap.invite_btn_n);

        nightModelUtil.backgroundColor(bottomView,R.color.nav_bg_d,R.color.nav_bg_n);

        // A tappable board button follows the back button's alpha; the fixed title in mode 4 only
        // changes text color.
        if (boardBtn.isClickable()){
            boardBtn.setAlpha(backBtn.getAlpha());
        }else {
            nightModelUtil.textColor(boardBtn,R.color.word_color_d,R.color.word_color_n);
        }

        nightModelUtil.backgroundColor(expressionView,R.color.emoji_bg_d,R.color.emoji_bg_n);

        if (modeChanged){
            expressionView.expressionNightModel();
            mAdapter.notifyDataSetChanged();
        }

        // 日夜间模式 对应 视频默认图片
        int draweeId;
        int overlayColor;
        if (nightModelUtil.isNightModel()){
            draweeId = R.drawable.stroke_image_true_n;
            overlayColor = R.color.view_bg_n;
        }else {
            draweeId = R.drawable.stroke_image_true_d;
            overlayColor = R.color.view_bg_d;
        }

        videoDrawee.setBackground(getResources().getDrawable(draweeId));

        // Keeps any existing rounding, else creates corner rounding; the overlay color paints the
        // rounded-off corners to match the page background.
        GenericDraweeHierarchy hierarchy= videoDrawee.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        if(roundingParams == null){
            roundingParams = RoundingParams.fromCornersRadius(
                    getResources().getDimension(R.dimen.corner_image));
        }

        roundingParams.setOverlayColor(getResources().getColor(overlayColor));
        hierarchy.setRoundingParams(roundingParams);

        if (rootTitleTv!= null){
            nightModelUtil.backgroundDrawable(rootTitleTv,
                    R.drawable.shape_post_topic_title_d,
                    R.drawable.shape_post_topic_title_n);

            nightModelUtil.textColor(rootTitleTv,R.color.color_6,R.color.color_9);
        }

        if (anonymousBtn != null){
            nightModelUtil.backgroundDrawable(anonymousBtn,
                    R.drawable.selector_anonymous_d,
                    R.drawable.selector_anonymous_n);
        }

        // 选择版块
        FragmentManager fManager = getFragmentManager();
        Fragment mFragment = fManager.findFragmentByTag("SelectBoardFragment");
        if (mFragment != null) {
            ((SelectBoardFragment) mFragment).selectBoardNightModel(
                    nightModelUtil,modeChanged);
        }

        // 选择故事集
        mFragment = fManager.findFragmentByTag("SelectCatalogFragment");
        if (mFragment != null) {
            ((SelectCatalogFragment) mFragment).selectCatalogNightModel(
                    nightModelUtil,modeChanged);
        }
    }

    @Override
    public void navigationClickListener(){
        // Tapping the navigation bar scrolls the form to the top after 300 ms.
        mScrollView.postDelayed(
        new Runnable() {
            public void run() {
                mScrollView.fullScroll(View.FOCUS_UP);
            }
        },300);

    }

    // 恢复时刷新故事集
    @Override
    public void customOnResume(boolean sessionChanged) {
        // When the story-collection fragment is open, its list is reloaded on each resume.
        super.customOnResume(sessionChanged);
        FragmentManager fManager = getFragmentManager();

        Fragment mFragment = fManager.findFragmentByTag("SelectCatalogFragment");

        if (mFragment != null) {
            ((SelectCatalogFragment) mFragment).loadCatalogService();
        }
    }

    /**
     * Returns the story-collection fragment's web view when that fragment is open, otherwise null.
     */
    @Override
    public WebView getActivityWebView(){
        WebView returnWebView = null;

        FragmentManager fManager = getFragmentManager();

        Fragment mFragment = fManager.findFragmentByTag("SelectCatalogFragment");

        if (mFragment != null) {
            SelectCatalogFragment mFragmentCat = (SelectCatalogFragment)mFragment;
            returnWebView = mFragmentCat.selectCatalogWebView();
        }

        return returnWebView;
    }

    // 设置版块按钮标题
    private void setBoardBtnTitle(){
        // Anonymous modes and questions show the board name; story modes show the story collection
        // title, or a create-collection prompt while there is no topicModel yet.
        String newBtnTitle;
        if (canAnonymous || viewType== 2) {
            newBtnTitle = boardModel.getBoardName();
        }else{

            if(topicModel == null){
                newBtnTitle ="创建故事集";
            }else {
                newBtnTitle = topicModel.getTopicTitle();
            }

        }

        // Only rewrites when the text differs. In mode 3 the left icon is added when the prompt is
        // shown and removed once a real title replaces it; each branch checks the current icon, so
        // it is never added twice.
        String btnTitle = boardBtn.getText().toString();
        if (TextUtils.isEmpty(btnTitle) ||
                    !btnTitle.equals(newBtnTitle)){

            boardBtn.setText(newBtnTitle);

            // 故事集左侧图标
            if (viewType == 3) {

                Drawable leftDrawable = boardBtn.getCompoundDrawables()[0];
                boolean isCreate = newBtnTitle.equals("创建故事集");

                if (isCreate && leftDrawable == null) {

                    leftDrawable = getResources().getDrawable(R.mipmap.create_catalog);

                    leftDrawable.setBounds(0, 0,
                            leftDrawable.getMinimumWidth(), leftDrawable.getMinimumHeight());
                    boardBtn.setCompoundDrawables(leftDrawable, null, null, null);

                } else if (!isCreate && leftDrawable != null) {

                    boardBtn.setCompoundDrawables(null, null, null, null);
                }
            }
        }

    }

    // 设置图片个数文字
    private void setPostTopicImageNumTvValue(){

        // The badge is hidden and emptied for zero images, otherwise it shows the count.
        int imageCount = imageModelList.size();

        if(imageCount == 0){
            imageNumTv.setVisibility(View.GONE);
            imageNumTv.setText("");
        }else {
            imageNumTv.setVisibility(View.VISIBLE);
            imageNumTv.setText(String.valueOf(imageCount));
        }
    }

    // 显示视频
    private void setAddVideoButtonValue(){

        // With no video the badge and preview are hidden and the preview image cleared.
        if (videoModel == null){
            videoNumTv.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
            videoDrawee.setImageURI("");
            return ;
        }

        videoNumTv.setVisibility(View.VISIBLE);
        videoBg.setVisibility(View.VISIBLE);

        String videoPath = videoModel.getVideoPath();
        if (videoPath != null){
            if (!videoPath.startsWith("http")){
                videoPath = startWithFile + videoPath;
            }

            videoDrawee.setImageURI(videoPath);
        }
    }

    // 根据当前图片数量
    private void updateRecyclerHeight() {

        // Height is rows times cell height plus one small margin, written into the existing layout
        // params. Example: 4 images with 330 + 15 per row give ceil(4/3) = 2 rows, 690 px; 0
        // images give 0, collapsing the grid.
        int itemHeight = mAdapter.getItemHeight() +
                (int)getResources().getDimension(R.dimen.normal_margin_small);

        int mHeight = itemHeight*
                (int)Math.ceil(imageModelList.size()/3f);

        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams)
                mRecyclerView.getLayoutParams();

        if (mParams.height != mHeight){
            mParams.height = mHeight;
        }
    }

    // 发帖视图,保证发帖提示在页面最顶部
    public void setToastTips(String tips) {

        // Brings the toast above the picker fragments, which onClick adds to the same root layout
        // after it.
        mToast.setToastTitle(tips);
        rootView.bringChildToFront(mToast);
    }

    // 获取匿名状态
    private void postTopicAnonymousService(){
        // Resets the anonymous state first: the cost is forgotten, the switch turned off and the
        // area hidden, so a board change never keeps the old board's cost. The area reappears only
        // when a successful response yields a non-empty cost; no error listener is passed, so a
        // failed lookup leaves it hidden and posting stays non-anonymous.
        Tools.cancelRequest(functionRequest);

        goldConsume = null;
        if(anonymousBtn.isSelected()){
            anonymousBtn.setSelected(false);
        }
        anonymousRl.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String,String> paramsMap =
                mService.anonymousStatusParams(boardModel.getBoardId());

        functionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // 请求成功再解析
                        if (!ParseJsonData.parseResultCode(response)){
                            return;
                        }

                        String goldNumStr = new ParseJsonData().
                                parseAnonymousStatus(response);

                        if (TextUtils.isEmpty(goldNumStr)){
                            return;
                        }

                        goldConsume = goldNumStr;
                        anonymousRl.setVisibility(View.VISIBLE);

                    }
                },null,paramsMap);

        // Queued through the application helper with a timeout value of 3.
        CustomApplication.getInstance().
                addRequestQueueWithTimeOut(functionRequest,QueueName,3);
    }

    // 获取故事集最近文章信息
    private void lastStoryInfoService(){

        // Preselects the latest story collection for mode 3 by filling topicModel and updating the
        // button title; an empty or failed response leaves topicModel null, so a send click then
        // offers to create a collection.
        RequestService mService = new RequestService(this);
        Map<String,String> paramsMap = mService.lastStoryInfoParams();

        functionRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        if (!ParseJsonData.parseResultCode(response)){
                            return;
                        }

                        TopicModel returnTopicModel = new  ParseJsonData().
                                parseLastParagraphData(response);

                        if (returnTopicModel == null) {
                            return ;
                        }

                        topicModel = returnTopicModel;
                        setBoardBtnTitle();

                    }
                },null,paramsMap);

        CustomApplication.getInstance().addRequestQueue(functionRequest,QueueName);
    }

    // 发帖
    private void postTopicService(){

        // 关闭其它编辑选项
        setPostTopicWidgetEnabled(false);

        // 去掉之前请求
        Tools.cancelRequest(sendRequest);
        // Each pass first locks the inputs and drops any earlier send or running image upload, so
        // repeated entries from the upload callbacks never leave two requests alive. The method is
        // re-entered after every image upload and after the video upload finishes; each pass
        // either hands off one local image, waits for the video, or sends the final request.
        if (uploadImageRequest != null && uploadImageRequest.running){
            uploadImageRequest.cancel();
        }

        mToast.setToastTitle(getString(R.string.sending));

        // With a video, the post waits until its upload has produced an id; uploadSuccess calls
        // this method again while coverView is still showing. The embed tag is appended once,
        // since the contains check stops a later pass from adding it again.
        String videoId;
        if (videoModel != null){
            videoId = videoModel.getVideoId();

            // 视频尚未上传完成,上传成功后再发帖
            if (videoId == null){
                return;
            }

            if (!contentStr.contains(videoId)){
                contentStr += "<embed src=\"http://player.youku.com/embed/"
                        + videoId + "\"/>";
            }
        }

        // 选择禁用匿名
        String anonymous = "0";
        // Anonymous is 1 only when the mode allows it, a cost was received, and the switch is
        // visible and on; canAnonymous is tested first because anonymousBtn is null in other
        // modes.
        if (canAnonymous && goldConsume != null &&
                anonymousBtn.getVisibility() == View.VISIBLE &&
                anonymousBtn.isSelected()) {
            // 选择匿名，且有获得匿名数据
            anonymous = "1";
        }

        // 先逐个上传本地图片
        String imageUrl;
        for (ImageModel mImageModel : imageModelList){
            imageUrl = mImageModel.getImageUrl();

            if (imageUrl.startsWith(startWithFile)){
                managePostTopicImageData(mImageModel,anonymous);
                return;
            }
        }

        // Request fields by mode: anonymous-capable modes send type 1 with the board and anonymous
        // flag, and mode 6 adds the parent id; questions send type 2 with invitees; story modes
        // send a paragraph for topicModel's topic and post ids under action type 1.
        int actType;
        Map<String,String> infoMap;
        if (canAnonymous){
            actType = 0;
            infoMap = new HashMap<>();
            infoMap.put("type", "1");
            infoMap.put("title", titleStr);
            infoMap.put("content", contentStr);
            infoMap.put("forum_id",String.valueOf(boardModel.getBoardId()));
            infoMap.put("anonymous", anonymous);

            if (viewType == 6){
                infoMap.put("parentTopicId",String.valueOf(topicModel.getTopicId()));
            }
        } else if (viewType == 2) {
            actType = 0;
            // Joins invitee ids with commas, e.g. [12, 34] becomes "12,34"; an empty list gives an
            // empty string.
            StringBuilder inviteUsers = new StringBuilder("");
            for (Integer userId : inviteUserIdList){

                if (inviteUsers.length() == 0 ){
                    inviteUsers.append(userId);
                }else {
                    inviteUsers.append(",").append(userId);
                }
            }

            infoMap = ImmutableMap.of(
                    "type", "2",
                    "title", titleStr,
                    "content", contentStr,
                    "forum_id", String.valueOf(boardModel.getBoardId()),
                    "invite", inviteUsers.toString());

        } else {
            actType = 1;
            infoMap = ImmutableMap.of(
                    "part_title", titleStr,
                    "content", contentStr,
                    "topic_id", String.valueOf(topicModel.getTopicId()),
                    "post_id", String.valueOf(topicModel.getPostId()));
        }

        List<String> imageUrls = new ArrayList<>(5);
        for (ImageModel model : imageModelList){
            imageUrls.add(model.getImageUrl());
        }

        RequestService mService = new RequestService(this);
        Map<String,String> paramsMap = mService.
                manageTopicParams(actType,infoMap,imageUrls);

        sendRequest = new CustomRequest("https://m.forum.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {

                        // Failure messages are mapped before display: empty becomes a generic
                        // service error, SESSIONHASH_NOT_EXIST a login-expired message plus the
                        // login screen, and other messages for which Tools.noContainChinese is
                        // true a generic error, except INSUFFICIENT_COINS, which passes through so
                        // postTopicResult can show the coin dialog.
                        if (!ParseJsonData.parseResultCode(response)){

                            String failMsg = response.optString("message");

                            if(TextUtils.isEmpty(failMsg)){
                                failMsg =
                                        getString(R.string.volley_error_service);
                            }else if("SESSIONHASH_NOT_EXIST".equals(failMsg)){
                                failMsg = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(PostTopicActivity.this,null);

                            }else if (!"INSUFFICIENT_COINS".equals(failMsg) && Tools.noContainChinese(failMsg)){
                                failMsg = getString(R.string.volley_error_service);
                            }

                            postTopicResult(false, failMsg);
                            return;
                        }

                        // Success needs a non-zero id: story modes store the returned post id on
                        // the existing topicModel, other modes replace topicModel with one holding
                        // the new topic id and post id 0, which the detail screen is then opened
                        // on.
                        boolean isSuccess = false;

                        if (viewType == 3 || viewType == 4 ){
                            int returnPostId =
                                    ParseJsonData.parseReplyTopicSuccess(response);

                            if (returnPostId != 0){
                                isSuccess = true;
                                topicModel.setPostId(returnPostId);
                            }

                        }else {
                            int returnTopicId =
                                    ParseJsonData.parsePostTopicSuccess(response);

                            if (returnTopicId != 0){
                                isSuccess = true;
                                topicModel= new TopicModel();
                                topicModel.setTopicId(returnTopicId);
                                topicModel.setPostId(0);
                            }

                        }

                        if (isSuccess){
                            postTopicResult(true, null);

                        }else {
                            postTopicResult(false, getString(R.string.volley_error_service));
                        }
                    }
                },new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Network and HTTP errors get their text from VolleyErrorHelper and end the send
                // as a failure.
                String  failMsg = VolleyErrorHelper.failMessage(getBaseContext(),error);
                postTopicResult(false,failMsg);
            }
        },paramsMap);

        CustomApplication.getInstance().addRequestQueue(sendRequest,QueueName);
    }

    /**
     * false shows coverView over the toolbar and locks both inputs; true undoes both, which also
     * marks that no send is pending.
     */
    private void setPostTopicWidgetEnabled(boolean enabled){
        titleEt.setEnabled(enabled);
        contentEt.setEnabled(enabled);

        int visibility = enabled? View.GONE: View.VISIBLE;
        coverView.setVisibility(visibility);
    }

    // 发帖结果处理
    private void postTopicResult(boolean success, String msg){

        // On success send stays disabled and sendSuccess makes finish clear the drafts. After 350
        // ms (500 in mode 4), mode 4 returns the new post id to its caller as RESULT_OK; other
        // modes close and, 350 ms later, open DetailActivity on the new topic at page 1.
        if(success){
            sendBtn.setEnabled(false);
            sendSuccess = true;

            mToast.setToastTitle(getString(R.string.postSuccess));

            mHandler = new Handler();
            long delay = 350;

            if (viewType == 4){
                delay = 500;
            }

            mRunnable = new Runnable() {
                @Override
                public void run() {

                    if (viewType == 4){

                        Intent resultIntent = new Intent();
                        resultIntent.putExtra("postId", topicModel.getPostId());

                        setResult(RESULT_OK,resultIntent);
                        finish();

                    }else {
                        finish();

                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {

                                        Intent startIntent =
                                                new Intent(getApplication(), DetailActivity.class);

                                        startIntent.putExtra("topicId",topicModel.getTopicId());
                                        startIntent.putExtra("posterId",0);
                                        startIntent.putExtra("appointPage",1);
                                        startIntent.putExtra("floorId",
                                                topicModel.getPostId());
                                        startIntent.putExtra("adId",0);
                                        startIntent.putExtra("containGold",0);

                                        startActivity(startIntent);
                                    }
                                }, 350);
                    }
                }
            };

            mHandler.postDelayed(mRunnable, delay);

        }else {
            // On failure the inputs unlock for editing; INSUFFICIENT_COINS in anonymous modes
            // clears the toast and shows the coin dialog instead of the raw code.
            sendSuccess = false;
            setPostTopicWidgetEnabled(true);

            if (canAnonymous &&
                    "INSUFFICIENT_COINS".equals(msg) ) {

                mToast.setToastTitle(null);

                String dialogTitle =
                        getString(R.string.goldNotEnough);

                new CustomDialog(this, 6, dialogTitle, "").show();

            }else {
                mToast.setToastTitle(msg);
            }
        }
    }

    /**
     * GIFs and images already compressed upload as they are; others are first compressed to at
     * most 850x1200 with RGB_565 into a file named by the current time, and the model is marked
     * compressed so a later pass skips this step. If compression yields no file, the image is
     * dropped from the post and postTopicService runs again to continue with the rest.
     */
    private void managePostTopicImageData(ImageModel model,String anonymous){

        if(model.isGIF()){

            postTopicSendImageService(model,anonymous);

        }else if (model.isCompress()){

            postTopicSendImageService(model,anonymous);

        }else {

            String mFileName = String.valueOf(System.currentTimeMillis());

            File compressFile =
                    new CompressHelper.Builder(this)
                            .setBitmapConfig(Bitmap.Config.RGB_565)
                            .setMaxWidth(850.f)
                            .setMaxHeight(1200.f)
                            .setQuality(100)
                            .setFileName(mFileName)
                            .build()
                            .compressToFile(model.getImageFile());
            if (compressFile != null) {
                model.setCompress(true);
                model.setImageFile(compressFile);
                postTopicSendImageService(model,anonymous);

            } else {

                imageModelList.remove(model);
                updateRecyclerHeight();
                mAdapter.notifyDataSetChanged();

                postTopicService();
            }
        }
    }

    // 上传一个图片数据
    private void postTopicSendImageService(final ImageModel imageModel, String anonymous) {

        RequestService mService = new RequestService(this);
        Map<String,String> paramsMap;

        // Mode 4 has no boardModel, so its board id comes from topicModel.
        int mBoardId;
        if (boardModel != null){
            mBoardId = boardModel.getBoardId();
        }else {
            mBoardId = topicModel.getBoardId();
        }

        // Anonymous-capable modes send the anonymous flag with topic 0, questions topic 0 without
        // a flag, and story modes their topic id.
        if(canAnonymous){
            paramsMap = mService.uploadImageParams(mBoardId,
                    0,
                    anonymous);

        }else if(viewType==2){

            paramsMap = mService.uploadImageParams(mBoardId,
                    0,
                    null);
        }else {
            paramsMap = mService.uploadImageParams(mBoardId,
                    topicModel.getTopicId(),
                    null);
        }

        uploadImageRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?",
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        String failMsg = VolleyErrorHelper.
                                failMessage(getBaseContext(), error);
                        postTopicResult(false,failMsg);
                    }
                }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // Maps failure messages as the send request does, but without passing
                // INSUFFICIENT_COINS through.
                if (!ParseJsonData.parseResultCode(response)){

                    String failMsg = response.optString("message");

                    if(TextUtils.isEmpty(failMsg)){
                        failMsg = getString(R.string.volley_error_service);
                    }else if("SESSIONHASH_NOT_EXIST".equals(failMsg)){
                        failMsg = getString(R.string.volley_error_pastDue);

                        // 登录已过期, 跳转到登录页面
                        StartActivity.startLogInActivity(PostTopicActivity.this,null);
                    }else if (Tools.noContainChinese(failMsg)){
                        failMsg = getString(R.string.volley_error_service);
                    }

                    postTopicResult(false,failMsg);
                    return;
                }

                String imageUrl = response.optString("data");

                if (!TextUtils.isEmpty(imageUrl)){
                    imageModel.setImageUrl(imageUrl);
                    postTopicService();

                }else {
                    postTopicResult(false,getString(R.string.volley_error_service));
                }
            }
        }, imageModel.isGIF(),imageModel.getImageFile(), paramsMap);

        CustomApplication.getInstance().addRequestQueue(uploadImageRequest,QueueName);
    }

    // 检查视频服务状态
    private void postVideoStatusService() {

        // The previous videoRequest is passed in and the returned one stored. A false status hides
        // the video button, badge and preview and cancels any upload; this check also runs again
        // when the upload asks for a token update.
        SpecificRequest specificRequest =
                new SpecificRequest(this,QueueName);

        videoRequest = specificRequest.sendVideoStatusService(
                videoRequest,
                new SpecificRequest.SpecificRequestListener() {

                    @Override
                    public void specificRequestSuccess(Object result) {
                        boolean videoStatus = (boolean) result;

                        if (!videoStatus) {
                            // 视频服务不可用,隐藏视频入口
                            videoBtn.setVisibility(View.GONE);
                            videoNumTv.setVisibility(View.GONE);
                            videoBg.setVisibility(View.GONE);

                            if (videoService != null) {
                                videoService.cancelUploadVideo();
                            }
                        }
                    }

                    @Override
                    public void specificRequestFail(String msg) {
                        mToast.setToastTitle(msg);
                    }
                });
    }

    // 处理图片选择返回
    private void postTopicImageSelectFinish(List<LocalMedia> list){
        // 收集本地图片模型
        List<ImageModel> mImageModels = new ArrayList<>();

        // The picker is opened with the current local images preselected, so its result is the
        // full local selection: old local images are removed and replaced by the returned ones,
        // while already-uploaded images stay in place ahead of them.
        String imageUrl;
        for (ImageModel mImageModel : imageModelList){
            imageUrl = mImageModel.getImageUrl();

            if (imageUrl.startsWith(startWithFile)){
                mImageModels.add(mImageModel);
            }
        }

        //移除上次选择的本地图片
        imageModelList.removeAll(mImageModels);

        boolean isBeyondSize = false;

        // Paths that give no file are skipped silently; models whose isBeyondSize is true are
        // skipped with one toast for all of them.
        for (LocalMedia mLocalMedia : list){
            ImageModel mImageModel = Tools.getImageModel(mLocalMedia.getPath());

            if (mImageModel.getImageFile() != null){
                if (mImageModel.isBeyondSize()){

                    isBeyondSize = true;
                }else {
                    imageModelList.add(mImageModel);
                }
            }
        }

        if (isBeyondSize){
            mToast.setToastTitle(getString(R.string.beyondSize));
        }

        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();

        // 刷新视图
        setPostTopicImageNumTvValue();
        // After 350 ms the form scrolls to the bottom to reveal the grid, and focus returns to
        // whichever input had it.
        final boolean titleEtHasFocus = titleEt.hasFocus();

        rootView.postDelayed(new Runnable() {
                                         public void run() {

                                             mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                             if (titleEtHasFocus){
                                                 titleEt.requestFocus();
                                             }else {
                                                 contentEt.requestFocus();
                                             }
                                         }
                                     }, 350);
    }

    // 处理视频选择返回
    private void postTopicVideoSelectFinish(String path){
        // Only one video is allowed, so this replaces any model and starts a fresh upload service
        // for the path.
        videoModel = new VideoModel();
        videoModel.setVideoPath(path);

        setAddVideoButtonValue();

        // 滚到底部
        final boolean titleEtHasFocus = titleEt.hasFocus();

        rootView.postDelayed(new Runnable() {
                                 public void run() {

                                     mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                                     if (titleEtHasFocus){
                                         titleEt.requestFocus();

                                     }else {
                                         contentEt.requestFocus();
                                     }
                                 }
                             }, 350);

        // Upload callbacks: success records the id and, if a send is pending (coverView showing),
        // resumes postTopicService; failure unlocks a pending send and drops the video with the
        // error message, unless the video was already removed.
        videoService = new YOUKUVideoService(this);
        videoService.setUploadVideoListener(
                new YOUKUVideoService.UploadVideoListener() {

                    @Override
                    public void uploadUpdateToken() {
                        postVideoStatusService();
                    }

                    @Override
                    public void uploadSuccess(String videoId) {
                        if (videoModel != null){
                            videoModel.setVideoId(videoId);
                        }

                        // 待发帖提交
                        if (coverView.getVisibility() != View.GONE){
                            postTopicService();
                        }
                    }

                    @Override
                    public void uploadFail(String msg) {
                        // 存在发帖请求,恢复发帖数据
                        if (coverView.getVisibility() != View.GONE){
                            setPostTopicWidgetEnabled(true);
                        }

                        // 也许用户在发帖完成之后,已经删除此视频
                        if(videoModel != null) {
                            videoModel = null;
                            setAddVideoButtonValue();
                            mToast.setToastTitle(msg);
                        }
                    }
                });

        videoService.uploadVideo(path);
    }

    // 获取读写SDCard权限
    private void postTopicGetPermission(final boolean album){

        // Asks for storage write permission; when granted, the picker cache directory is cleared
        // before the gallery opens, and when refused a toast asks for access.
        RxPermissions rxPermissions= new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe( new Observer<Boolean>(){

                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean value) {
                        if (value) {
                            PictureFileUtils.deleteCacheDirFile(PostTopicActivity.this);
                            postTopicCallSystemAlbum(album);

                        }else {
                            mToast.setToastTitle(getString(R.string.openReadSDCard));
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    // 打开系统相册
    private void postTopicCallSystemAlbum(boolean album){

        // 打开系统相册或者摄像机
        PictureSelectionModel pictureSelectionModel = null;
        if(album){

            // 图片
            int maxImageCount = 5;
            ArrayList<LocalMedia> selectedList = new ArrayList<>();

            String imageUrl;
            for (ImageModel mImageModel :imageModelList){
                imageUrl = mImageModel.getImageUrl();

                if (imageUrl.startsWith(startWithFile)){
                    LocalMedia mLocalMedia = new LocalMedia();
                    mLocalMedia.setPath(imageUrl.replaceFirst(startWithFile,""));
                    selectedList.add(mLocalMedia);

                }else {
                    -- maxImageCount;
                }
            }

            if (maxImageCount != 0){

                pictureSelectionModel = PictureSelector
                        .create(this).openGallery(PictureMimeType.ofImage())
                        .isGif(true)
                        .maxSelectNum(maxImageCount)
                        .selectionMedia(selectedList);

            }else{
                mToast.setToastTitle("当前只能添加5张图片");
            }

        }else {
            // 视频
            if (videoModel == null){

                // A video can be picked only while none is attached: one item, with 300 passed to
                // recordVideoSecond.
                pictureSelectionModel = PictureSelector
                        .create(this).openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(1)
                        .recordVideoSecond(300);

            }else {
                mToast.setToastTitle("当前只能添加一个视频");
            }
        }

        // Both pickers report to onActivityResult, told apart by the request code.
        if (pictureSelectionModel!= null){
            // 多选; 请求码 188选择图片, 189选择视频
            pictureSelectionModel.theme(R.style.picture_black_style)
                    .selectionMode(2)
                    .previewImage(true)
                    .forResult(album? PictureConfig.CHOOSE_REQUEST: 189);
        }
    }

    // 启用或禁用标题与内容输入
    public void setPostTopicEtEnable(boolean enable){
        // Used while a dialog or a picker covers the form: disabling also hides the keyboard, and
        // enabling toggles it back only when the emoticon panel is hidden.
        titleEt.setEnabled(enable);
        contentEt.setEnabled(enable);

        if(!enable && imm != null){
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(),0);
        }

        if(enable && expressionView.getVisibility() == View.GONE
                && imm != null){
            //强制显示 或者关闭系统键盘
            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    // 从选择板块页面切换活动返回
    public void postTopicSelectBoard(BoardModel boardModel){
        // Reselecting the same board changes nothing; a new board updates the button and, in
        // anonymous modes, reloads the anonymous cost, which is requested per board id.
        if (this.boardModel.getBoardId() != boardModel.getBoardId()){
            this.boardModel = boardModel;
            setBoardBtnTitle();

            if (canAnonymous){
                postTopicAnonymousService();
            }
        }
    }

    @Override
    public void onFocusChange(View view, boolean b) {
        // Emoticons only go into the content box, so the button is disabled and dimmed to 0.7
        // whenever the view passed in is the title.
        emoticonBtn.setEnabled(view != titleEt);

        float alpha = view != titleEt? 1.f : 0.7f;
        emoticonBtn.setAlpha(alpha);
    }

    @Override
    public void onClick(View view) {

        // Validation: the trimmed title must reach 4 characters (0 for stories) and the content 4;
        // only the first failing check is reported. Example: a question titled "abc" shows the
        // question hint plus the word-count warning. Mode 3 without a story collection locks the
        // form and shows a dialog after 200 ms instead of sending.
        if (view == sendBtn){

            titleStr = titleEt.getText().toString().trim();
            int minTitleNum = 4;

            // 故事没有标题要求
            if (viewType == 3 || viewType == 4){
               minTitleNum = 0;
            }

            contentStr = contentEt.getText().toString().trim();

            StringBuilder failHint = new StringBuilder();

            if(titleStr.length() < minTitleNum){
                failHint.append(viewType == 2?"问题":"标题");

            }else if (contentStr.length()<4){
                failHint.append(viewType == 2?"描述":"内容");

            }else if (viewType == 3 && topicModel == null ){
                // 写故事需要选择故事集
                setPostTopicEtEnable(false);

                String dialogTitle = "请创建一个故事集收录你的故事吧!!!";
                final SingleButtonDialog mDialog = new SingleButtonDialog(this,2,dialogTitle);
                mDialog.setSingleButtonDialogListener(this);

                rootView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mDialog.show();
                    }
                }, 200);


            } else {
                // 发布
                postTopicService();
            }

            if (failHint.length() != 0){
                failHint.append("字数不符合要求");
                mToast.setToastTitle(failHint.toString());
            }

            // Logged on every send tap, whether or not validation passed.
            MobclickAgent.onEvent(this,"fabu");

        }else if (view == inviteBtn){

            // Opens the contact picker with the current invitees; its result arrives as request
            // 11.
            Intent mIntent = new Intent(this, ContactActivity.class);
            mIntent.putExtra("topicId",0);
            //添加邀请用户id数列
            mIntent.putIntegerArrayListExtra("inviteUserIdList",inviteUserIdList);
            startActivityForResult(mIntent,11);

        } else {
            switch (view.getId()){

                case R.id.post_topic_addVideo_delete:
                    // Deleting the video cancels its upload before the model is cleared.
                    if(videoModel !=null){

                        if (videoService != null){
                            videoService.cancelUploadVideo();
                        }

                        videoModel = null;
                        setAddVideoButtonValue();
                    }
                    break;

                case R.id.post_topic_anonymous_btn:
                    // Turning the switch on shows the cost dialog, built once and then updated
                    // with the latest goldConsume; turning it off shows nothing.
                    view.setSelected(!view.isSelected());

                    if(view.isSelected()){

                        if (goldDialog == null) {
                            String dialogTitle =
                                    "匿名后别人将不会看到你的信息,每天首次使用不消耗仙贝。";

                            goldDialog =
                                    new CustomDialog(this, 8,dialogTitle,goldConsume);
                        } else {

                            goldDialog.setDialogMessage(goldConsume);
                        }

                        goldDialog.show();
                    }

                    break;

                case R.id.post_topic_board://选择版块或故事集
                    // Locks the form before a picker covers it. Mode 3 without a collection goes
                    // straight to creation through positiveListener; with one it opens the
                    // collection fragment keyed by activityId. Other modes open the board fragment
                    // with the current board. Both are added under the tags that nightModel,
                    // onBackPressed and the event handler look up.
                    setPostTopicEtEnable(false);

                    if (viewType == 3){
                        // 写故事

                        if (topicModel == null){

                            positiveListener();

                        }else {

                            FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                            Fragment mFragment = new SelectCatalogFragment();
                            Bundle mBundle = new Bundle();
                            mBundle.putLong("activityId",activityId);
                            mFragment.setArguments(mBundle);

                            mTransaction.add(R.id.postTopic_layout,mFragment,"SelectCatalogFragment");
                            mTransaction.commitAllowingStateLoss();
                        }

                    }else {
                        // 选择板块
                        FragmentTransaction mTransaction = getFragmentManager().beginTransaction();

                        Fragment mFragment = new SelectBoardFragment();
                        Bundle mBundle = new Bundle();
                        mBundle.putSerializable("boardModel",boardModel);
                        mFragment.setArguments(mBundle);

                        mTransaction.add(R.id.postTopic_layout,mFragment,"SelectBoardFragment");
                        mTransaction.commitAllowingStateLoss();
                    }
                    break;

                case R.id.post_topic_emoticon://点击展示表情输入窗口

                    // Toggles between the system keyboard and the emoticon panel; opening the
                    // panel hides the keyboard first and shows the panel 350 ms later.
                    boolean isSelected = emoticonBtn.isSelected();

                    if(isSelected){
                        emoticonBtn.setSelected(false);
                        expressionView.setVisibility(View.GONE);

                        if(imm != null){
                            //强制显示 或者关闭系统键盘
                            imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                        }

                    }else {

                        emoticonBtn.setSelected(true);
                        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);

                        new Handler().postDelayed(
                                new Runnable() {
                                    public void run() {

                                        expressionView.setVisibility(View.VISIBLE);
                                    }
                                }, 350);
                    }
                    break;

                case R.id.post_topic_image://获取相册权限
                    postTopicGetPermission(true);
                    break;

                case R.id.post_topic_video:
                    postTopicGetPermission(false);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(String url) {
        // Opens the viewer on all current image URLs starting at the clicked one; if the URL
        // appears more than once the last match wins, and a URL not found starts at 0.
        ArrayList<String> imageUrls = new ArrayList<>();

        int initPosition = 0;
        String mImageUrl;
        for (int i=0;i<imageModelList.size();i++){
            mImageUrl = imageModelList.get(i).getImageUrl();

            if (mImageUrl.equals(url)){
                initPosition = i;
            }
            imageUrls.add(mImageUrl);
        }

        if(!imageUrls.isEmpty()){
            Intent mIntent = new Intent(this, ShowImageActivity.class);
            mIntent.putExtra("showSaveButton",false);
            mIntent.putStringArrayListExtra("imageUrls", imageUrls);
            mIntent.putExtra("initPosition", initPosition);
            startActivity(mIntent);
        }
    }

    @Override
    public void deleteImageModel(ImageModel model) {
        // Adapter's delete callback: the grid height and count badge follow the list.
        imageModelList.remove(model);
        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();

        setPostTopicImageNumTvValue();
    }

    @Override
    public void positiveListener() {
        // 跳转创建故事集活动

        Activity topActivity = CustomApplication.getInstance().assignActivity(1);
        // Skips opening CatalogActivity when assignActivity(1) already returns one; otherwise
        // starts it with this page's activityId and current board, and its result returns as
        // request 12.
        if (!(topActivity instanceof CatalogActivity)){

            Intent mIntent = new Intent(this, CatalogActivity.class);
            mIntent.putExtra("activityId",activityId);
            mIntent.putExtra("boardId", boardModel.getBoardId());
            mIntent.putExtra("boardName", boardModel.getBoardName());

            startActivityForResult(mIntent,12);
        }
    }

    @Override
    public void negativeListener() {
        // The dialog was dismissed without creating a collection, so the form unlocks.
        setPostTopicEtEnable(true);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returns the detector's verdict: a tap is consumed, while a scroll returns false so the
        // scroll view still scrolls.
        return mGestureDetector.onTouchEvent(event);
    }

    // 优先关闭选择版块或故事集页面
    @Override
    public void onBackPressed() {

        FragmentManager fManager = getFragmentManager();
        Fragment mFragment = fManager.findFragmentByTag("SelectBoardFragment");

        // Back first closes an open board fragment, then an open collection fragment, each through
        // its animation called with false; only with neither open does the screen finish.
        if (mFragment != null) {

            ((SelectBoardFragment) mFragment).selectBoardTranslateAnimation(false);

        }else {

            mFragment = fManager.findFragmentByTag("SelectCatalogFragment");
            if (mFragment != null){

                ((SelectCatalogFragment) mFragment).selectCatalogTranslateAnimation(false);

            }else {

                finish();
            }
        }
    }

    /**
     * Taps anywhere on the scroll area move focus to the content box, toggling the keyboard unless
     * the title had focus; any scroll hides the keyboard and closes the emoticon panel if it was
     * open while the content box had focus.
     */
    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
		public boolean onSingleTapUp(MotionEvent e) {

            if(!titleEt.hasFocus() && imm != null){
                //强制显示 或者关闭系统键盘
                imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
            }

            contentEt.requestFocus();
            return true;
        }

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY){

			// 移除键盘
			imm.hideSoftInputFromWindow(contentEt.getWindowToken(),0);

            if(contentEt.hasFocus() && emoticonBtn.isSelected()){

                emoticonBtn.setSelected(false);
                expressionView.setVisibility(View.GONE);
            }

            return false;
		}
	}

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Picker results feed the select-finish methods, and a cancelled picker re-shows the
        // keyboard unless the emoticon panel is open. Request 11 replaces the invitees when a list
        // comes back; request 12 unlocks the form unless the collection fragment is open and
        // covering it.
        super.onActivityResult(requestCode, resultCode, data);

        // 188选择图片, 189选择视频
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == 189){

            if (resultCode == RESULT_OK){

                if (requestCode == PictureConfig.CHOOSE_REQUEST){

                    List<LocalMedia> localMedia = PictureSelector.obtainMultipleResult(data);

                    if (localMedia != null){
                        postTopicImageSelectFinish(localMedia);
                    }else {
                        mToast.setToastTitle(getString(R.string.selectImageFail));
                    }

                }else {
                    // Only the first returned video path is used; an empty path or an empty list
                    // gives a failure toast.
                    List<LocalMedia> mLocalMedia = PictureSelector.obtainMultipleResult(data);

                    if (mLocalMedia != null && mLocalMedia.size() > 0){
                        String videoPath = mLocalMedia.get(0).getPath();

                        if (TextUtils.isEmpty(videoPath)){
                            mToast.setToastTitle(getString(R.string.selectVideoFail));

                        }else {
                            postTopicVideoSelectFinish(videoPath);
                        }

                    }else {
                        mToast.setToastTitle(getString(R.string.selectVideoFail));
                    }
                }

            }else {
                //强制显示 或者关闭系统键盘
                if(expressionView.getVisibility() == View.GONE  && imm != null){
                    imm.toggleSoftInput(0,InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }else if (requestCode == 11){

            if (resultCode == RESULT_OK) {
                // 返回邀请用户ID
                ArrayList<Integer> returnList = data.getIntegerArrayListExtra("inviteUserIdList");
                if (returnList != null){
                    inviteUserIdList = returnList;
                }
            }

        }else if (requestCode == 12){
            //创建故事集返回
            Fragment catalogFragment = getFragmentManager().findFragmentByTag("SelectCatalogFragment");
            if (catalogFragment == null){
                setPostTopicEtEnable(true);
            }

        }

    }

    /**
     * Events carry the activityId of the page they target, so events for another instance are
     * dropped. Action 1 reloads an open collection fragment and renames the button if the current
     * collection's title changed; actions 2 and 3 set the chosen collection and cancel a pending
     * latest-story lookup so it cannot overwrite the choice, and action 3 also closes the
     * collection fragment.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(PostTopicEvent event){
        long mActivityId = event.getActivityId();
        if (activityId != mActivityId){
            // 非此页面发消息通知，无需处理
            return;
        }

        int actionType = event.getActionType();
        if (actionType == 1){
            // 刷新故事集
            Fragment catalogFragment = getFragmentManager().findFragmentByTag("SelectCatalogFragment");
            if (catalogFragment != null){
                SelectCatalogFragment mCatalogFragment = (SelectCatalogFragment)catalogFragment;
                mCatalogFragment.loadCatalogService();
            }

            if (topicModel != null){

                TopicModel newTopicModel = event.getTopicModel();
                int newTopicId = newTopicModel.getTopicId();
                String newTopicTitle = newTopicModel.getTopicTitle();

                if (topicModel.getTopicId() == newTopicId &&
                        !topicModel.getTopicTitle().equals(newTopicTitle)){

                    topicModel.setTopicTitle(newTopicTitle);
                    setBoardBtnTitle();
                }
            }

        }else if (actionType == 2 || actionType == 3){
            // 选择故事集返回
            Tools.cancelRequest(functionRequest);

            topicModel = event.getTopicModel();
            setBoardBtnTitle();

            if (actionType == 3){
                FragmentManager fManager = getFragmentManager();
                Fragment catalogFragment = fManager.findFragmentByTag("SelectCatalogFragment");
                if (catalogFragment != null){
                    FragmentTransaction mTransaction = fManager.beginTransaction();
                    mTransaction.remove(catalogFragment);
                    mTransaction.commitAllowingStateLoss();
                }
            }
        }
    }
}
