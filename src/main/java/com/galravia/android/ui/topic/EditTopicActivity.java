package com.galravia.android.ui.topic;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.OnKeyboardListener;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.EditModel;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.VideoModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.service.YOUKUVideoService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpressionView;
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

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class EditTopicActivity extends BaseActivity implements View.OnClickListener,
        View.OnFocusChangeListener,
        ImageRecyclerAdapter.ImageRecyclerAdapterListener,
        View.OnTouchListener {
    // 视频选择请求码
    private static final int VIDEO_REQUEST = 189;
    /**
     * Prefix that marks an image or video path as a local file. Entries with it still need
     * uploading, and entries without it are treated as server URLs.
     */
    private String startWithFile = "file://";
    /**
     * viewType picks the hint strings and request fields: 0 is a discussion, 3 uses "part_title"
     * and has no title length limit, and 2 and 4 change the wording of validation messages.
     */
    private int viewType, topicId, boardId, postId;
    /**
     * editTitle and editContent start from the EditModel and are overwritten with the trimmed
     * field text when send is pressed. editContent also gets the video embed tag added before the
     * request is sent.
     */
    private String discussId, editTitle, editContent;
    private List<ImageModel> imageModelList;
    private VideoModel videoModel;
    private RelativeLayout videoBg, bottomView;
    private EditText titleEt, contentEt;
    private ImageButton emoticonBtn, imageBtn, videoBtn;
    private Button sendBtn;
    private TextView imageNumTv, videoNumTv;
    private RecyclerView mRecyclerView;
    private SimpleDraweeView videoDrawee;
    private ImageRecyclerAdapter mAdapter;
    private ScrollView mScrollView;
    private ExpressionView expressionView;
    private View coverView;
    /**
     * Hold the delayed close posted after a successful send, so finish() can remove it if the
     * activity closes first.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    private YOUKUVideoService videoService;
    private MultipartRequest uploadImageRequest;
    /**
     * mRequest is shared by the video status check and the edit request, so cancelling it before a
     * send also cancels a pending status check.
     */
    private CustomRequest mRequest, videoRequest;
    private CustomToast mToast;
    private GestureDetector mGestureDetector;

    /**
     * Reads the launch bundle and turns any existing EditModel into imageModelList and videoModel.
     * It must run before initView, because the adapter is built on imageModelList there.
     */
    private void initialize() {
        imageModelList = new ArrayList<>();
        Bundle mBundle = getIntent().getBundleExtra("editTopicInfo");
        // Defaults to 1 when absent. The value is later used as an index into the hint arrays, so
        // it must stay within their length.
        viewType = mBundle.getInt("viewType", 1);
        topicId = mBundle.getInt("topicId");
        if (viewType == 0) discussId = mBundle.getString("discussId");
        boardId = mBundle.getInt("boardId");
        postId = mBundle.getInt("postId");

        EditModel editModel = (EditModel) mBundle.getSerializable("editModel");
        if (editModel != null) {
            editTitle = editModel.getEditTitle();
            editContent = editModel.getEditContent();

            // 添加视频
            if (editModel.getEditVideoId().length() != 0) {
                videoModel = new VideoModel();
                videoModel.setVideoId(editModel.getEditVideoId());
                editVideoInfoService();
            }

            for (String imageUrl : editModel.getEditImgList()) {
                ImageModel mImageModel = new ImageModel();
                // GIF detection checks only the last four characters, case-insensitively. For
                // example "pics/a.GIF" gives ".gif" and counts as a GIF, while a URL of four
                // characters or fewer is never a GIF.
                if (imageUrl.length() > 4) {
                    boolean isGIF = imageUrl.substring(imageUrl.length() - 4).toLowerCase().equals(".gif");
                    mImageModel.setGIF(isGIF);
                } else {
                    mImageModel.setGIF(false);
                }
                mImageModel.setImageUrl(imageUrl);
                imageModelList.add(mImageModel);
            }
        } else {
            editTitle = "";
            editContent = "";
        }

        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Fed from onTouch on the scroll view, so taps and scrolls in empty space can move focus
        // and hide the keyboard.
        mGestureDetector = new GestureDetector(new mGestureListener());
    }

    @Override
    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_topic);
        // Called before initView, so QueueName has not been set yet when this first status request
        // is queued.
        editVideoStatusService();
        initialize();
        initView();
        mToast = addToastView(rootView);
        nightModel(false);
        // Puts the caret after the existing title so typing continues at its end.
        titleEt.setText(editTitle);
        int len = titleEt.getText().length();
        titleEt.setSelection(len, len);
        expressionView.initContentValue(editContent);
        // With no images or video, the 200 ms delay gives the window time to attach before the
        // keyboard is shown, so the user can start typing at once.
        if (imageModelList.size() == 0 && videoModel == null) {
            // 没有图片视频时自动弹出键盘
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }, 200);
        }
    }

    @Override
    public void finish() {
        // Removes the delayed close first, so the posted runnable cannot call finish() a second
        // time after the activity is gone.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
        // Stops any video upload still running, so its callbacks do not fire after the screen
        // closes.
        if (videoService != null) videoService.cancelUploadVideo();
    }

    @Override
    public void initView() {
        super.initView();
        // Requests added under this queue name can be cancelled together by the base activity.
        QueueName = "edit_topic_queue";
        rootView = findViewById(R.id.editTopic_layout);
        initNavigation();
        Resources mResources = getResources();
        // 编辑标题
        titleEt = findViewById(R.id.edit_topic_titleEt);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleEt.getLayoutParams();
        // Pushes the title below the navigation bar, whose height is kept in a static field of
        // MainActivity.
        titleParams.topMargin = MainActivity.navigationHeight;
        titleEt.requestFocus();
        nightModelUtil.editTextCursorColor(titleEt);
        titleEt.setOnFocusChangeListener(this);
        String[] titleTips = mResources.getStringArray(R.array.editTitleTips);
        // The hint is chosen by viewType; a viewType outside the bounds of the array would throw
        // here.
        titleEt.setHint(titleTips[viewType]);
        // 编辑内容
        contentEt = findViewById(R.id.edit_topic_contentEt);
        nightModelUtil.editTextCursorColor(contentEt);
        String[] contentTips = mResources.getStringArray(R.array.editContentTips);
        contentEt.setHint(contentTips[viewType]);
        contentEt.setOnFocusChangeListener(this);
        // Clears any touch listener on the content field, so only the scroll view's gesture
        // handling applies.
        contentEt.setOnTouchListener(null);
        // 滚动试图
        mScrollView = findViewById(R.id.edit_topic_sv);
        mScrollView.setOnTouchListener(this);
        // 表情按钮
        emoticonBtn = findViewById(R.id.edit_topic_emoticon);
        emoticonBtn.setSelected(false);
        emoticonBtn.setOnClickListener(this);
        // 添加图片按钮
        imageBtn = findViewById(R.id.edit_topic_image);
        imageBtn.setOnClickListener(this);
        imageNumTv = findViewById(R.id.edit_topic_image_tv);
        // 添加视频按钮
        videoBtn = findViewById(R.id.edit_topic_video);
        videoBtn.setOnClickListener(this);
        videoNumTv = findViewById(R.id.edit_topic_video_tv);
        // 添加遮罩
        View shadowView = findViewById(R.id.edit_topic_shadow);
        // A gradient scrim behind the bottom toolbar, built from 80 steps of a cubic curve.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, 80);
        shadowView.setBackgroundDrawable(mDrawable);
        // 初始化图片列表
        initEditTopicRecyclerView();
        // 添加视频
        videoBg = findViewById(R.id.edit_topic_video_bg);
        videoDrawee = findViewById(R.id.edit_topic_video_drawee);
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        int viewDraweeWidth = SystemConfiguration.getScreenWidth(this) - marginLeft * 2;
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) videoDrawee.getLayoutParams();
        // Keeps the preview at 16:9 of the usable width. For example, a 1080 px screen with 30 px
        // margins gives width 1020 and height 1020*9/16 = 573 after integer division.
        mParams.height = viewDraweeWidth * 9 / 16;
        findViewById(R.id.edit_topic_addVideo_delete).setOnClickListener(this);
        // 底部
        bottomView = findViewById(R.id.edit_topic_bottomView);
        expressionView = findViewById(R.id.edit_topic_emoticonView);
        expressionView.setContentEt(contentEt);
        coverView = findViewById(R.id.edit_topic_coverView);
        // 主动调用, 初始化表情按钮状态
        onFocusChange(titleEt, true);
        // Sets the image count badge and video preview to match the data loaded in initialize.
        setEditTopicImageNumTvValue();
        setAddVideoButtonValue();
    }

    /**
     * 初始化导航栏
     */
    private void initNavigation() {
        // Lets the immersion bar resize the layout for the keyboard using the window's own soft
        // input mode.
        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
        mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                // When the keyboard opens, the emoji panel is closed and its button reset, so both
                // never show at once.
                if (isPopup) {
                    // 隐藏表情图标, 显示键盘
                    emoticonBtn.setSelected(false);
                    expressionView.setVisibility(View.GONE);
                }
            }
        });
        titleTv.setText("编辑");
        setNavStyle(false, true);
        // Send goes through onClick, where the title and content are checked before
        // editTopicService runs.
        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(this);
    }

    /**
     * 初始化图片列表
     */
    private void initEditTopicRecyclerView() {
        mRecyclerView = findViewById(R.id.edit_topic_recycler);
        int paddingTop = (int) getResources().getDimension(R.dimen.normal_margin_small);
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        // Three columns share the screen width minus the side margins and padding. For example,
        // (1080 - 2*30 - 2*12) / 3 = 332 px per square item.
        int itemHeight = (SystemConfiguration.getScreenWidth(this) - marginLeft * 2 - paddingTop * 2) / 3;
        int viewSpace = (int) (paddingTop * 0.5);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(paddingTop, viewSpace));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        // The adapter uses imageModelList directly, so each add or remove on the list must be
        // followed by notifyDataSetChanged and a height update.
        mAdapter = new ImageRecyclerAdapter(this, itemHeight, imageModelList);
        mAdapter.setImageRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // 动态设置图片列表高度
        updateRecyclerHeight();
        // Wrapping the adapter in CallbackWrap lets ItemTouchHelper move items; the drag starts
        // only on a long press, from the listener below.
        final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        mHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                mHelper.startDrag(vh);
            }
        });
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        nightModelUtil.backgroundColor(rootView,
                R.color.nav_bg_d, R.color.item_normal_n);
        nightModelUtil.backgroundColor(titleEt,
                R.color.nav_bg_d, R.color.item_normal_n);
        nightModelUtil.textColor(titleEt,
                R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(titleEt,
                R.color.color_c6, R.color.color_6);
        // The divider is gray: level 0x55 on each channel in night mode and 0xdd in day mode.
        int lineColor = nightModelUtil.isNightModel() ? 0x55 : 0xdd;
        findViewById(R.id.custom_line).setBackgroundColor(Color.rgb(lineColor, lineColor, lineColor));
        nightModelUtil.textColor(contentEt,
                R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(contentEt,
                R.color.color_c6, R.color.color_6);
        nightModelUtil.setImageDrawable(emoticonBtn,
                R.drawable.selector_emoticon_keyboard_d, R.drawable.selector_emoticon_keyboard_n);
        nightModelUtil.setImageDrawable(imageBtn,
                R.mipmap.add_image_d, R.mipmap.add_image_n);
        nightModelUtil.setImageDrawable(videoBtn,
                R.mipmap.add_video_d, R.mipmap.add_video_n);
        nightModelUtil.backgroundColor(bottomView,
                R.color.nav_bg_d, R.color.nav_bg_n);
        nightModelUtil.backgroundColor(expressionView,
                R.color.emoji_bg_d, R.color.emoji_bg_n);
        // Only on a real mode switch are the emoji panel and image grid redrawn; on first setup
        // they already take their colors as they are built.
        if (modeChanged) {
            expressionView.expressionNightModel();
            mAdapter.notifyDataSetChanged();
        }
        // 视频占位背景
        int resId = nightModelUtil.isNightModel() ? R.drawable.stroke_image_true_n : R.drawable.stroke_image_true_d;
        int onResId = nightModelUtil.isNightModel() ? R.color.view_bg_n : R.color.view_bg_d;
        videoDrawee.setBackground(getResources().getDrawable(resId));
        GenericDraweeHierarchy hierarchy = videoDrawee.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // Rounding is made if the hierarchy has none. The overlay color matches the page
        // background, so the corners of the video preview look cut round in both modes.
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadius(getResources().getDimension(R.dimen.corner_image));
        }
        roundingParams.setOverlayColor(getResources().getColor(onResId));
        hierarchy.setRoundingParams(roundingParams);
    }

    @Override
    public void navigationClickListener() {
        // The 300 ms delay lets layout settle before the page scrolls back to the title.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 300);
    }

    /**
     * 显示添加图片数量
     */
    private void setEditTopicImageNumTvValue() {
        // The badge on the image button shows how many images are attached, and it is hidden when
        // there are none.
        int imageCount = imageModelList.size();
        if (imageCount == 0) {
            imageNumTv.setVisibility(View.GONE);
            imageNumTv.setText("");
        } else {
            imageNumTv.setVisibility(View.VISIBLE);
            imageNumTv.setText(String.valueOf(imageCount));
        }
    }

    /**
     * 显示添加视频数量
     */
    private void setAddVideoButtonValue() {
        // Without a video, both the badge and the preview are hidden, and the drawee is cleared so
        // no old frame stays.
        if (videoModel == null) {
            videoNumTv.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
            videoDrawee.setImageURI("");
        } else {
            // 视频按钮隐藏时不显示数量
            if (videoBtn.getVisibility() != View.GONE) videoNumTv.setVisibility(View.VISIBLE);
            videoBg.setVisibility(View.VISIBLE);
            String videoPath = videoModel.getVideoPath();
            // The path is null while an existing video is known only by its id. The preview then
            // shows just its background until editVideoInfoService fills in the path.
            if (videoPath != null) {
                if (!videoPath.startsWith("http")) videoPath = startWithFile + videoPath;
                videoDrawee.setImageURI(videoPath);
            }
        }
    }

    /**
     * 动态设置图片列表高度
     */
    private void updateRecyclerHeight() {
        // Each row takes the item height plus the small margin, and the row count is n/3 rounded
        // up. With a 344 px row, four images give 2 rows and 688 px, and no images give 0.
        int itemHeight = mAdapter.getItemHeight() + (int) getResources().getDimension(R.dimen.normal_margin_small);
        int mHeight = itemHeight * (int) Math.ceil((imageModelList.size() / 3.0f));
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        // The height is set only when it changes; it takes effect on the next layout pass,
        // triggered here by the notifyDataSetChanged calls that follow this method.
        if (mParams.height != mHeight) mParams.height = mHeight;
    }

    /**
     * 编辑, 追问服务
     */
    private void editTopicService() {
        // Disabling the fields and showing coverView marks a send in progress; the video upload
        // callbacks look at coverView to know whether to resume.
        setEditTopicWidgetEnabled(false);
        // Drops any earlier edit request and unfinished image upload, so a re-entered send does
        // not run two requests at once.
        Tools.cancelRequest(mRequest);
        if (uploadImageRequest != null) {
            if (uploadImageRequest.running) uploadImageRequest.cancel();
        }
        mToast.setToastTitle(getString(R.string.sending));
        // 拼接视频
        if (videoModel != null) {
            String videoId = videoModel.getVideoId();
            // No id yet means the video is still uploading; coverView stays shown, and
            // uploadSuccess calls this method again once the id arrives.
            if (videoId == null) return;
            // The embed tag is added only when the content does not already hold the id, so
            // repeated passes through this method do not duplicate it.
            if (!editContent.contains(videoId)) {
                String videoInfo = "<embed src=\"http://player.youku.com/embed/" + videoId + "\"/>";
                editContent += videoInfo;
            }
        }
        // 先上传本地图片
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (imageUrl.startsWith(startWithFile)) {
                manageEditTopicImageData(mImageModel);
                return;
            }
        }

        List<String> imageUrls = new ArrayList<>(5);
        for (ImageModel imageModel : imageModelList) imageUrls.add(imageModel.getImageUrl());
        Map<String, String> infoMap = new HashMap<>();
        RequestService mService = new RequestService(this);
        infoMap.put("content", editContent);
        infoMap.put("post_id", String.valueOf(postId));
        final Map<String, String> paramsMap;
        // Discussions send discussId as token_id and go through manageDiscussParams; all other
        // types send topic_id through manageTopicParams, with the title key depending on viewType.
        if (viewType == 0) {
            infoMap.put("token_id", discussId);
            infoMap.put("title", editTitle);
            paramsMap = mService.manageDiscussParams(1, infoMap, imageUrls);
        } else {
            infoMap.put("topic_id", String.valueOf(topicId));
            infoMap.put(viewType == 3 ? "part_title" : "title", editTitle);
            paramsMap = mService.manageTopicParams(2, infoMap, imageUrls);
        }

        Response.Listener mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                boolean result = ParseJsonData.parseResultCode(object);
                if (result) {
                    editTopicResult(true, null);
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(EditTopicActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    editTopicResult(false, failMsg);
                }
            }
        };
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                editTopicResult(false, failMsg);
            }
        };
        // The form fields built above are posted to the forum interface endpoint, on the same
        // queue as the other requests of this screen.
        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", mListener, mErrorListener, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    /**
     * 编辑主贴、追问回调
     */
    private void editTopicResult(boolean result, String failMessage) {
        if (result) {
            // Send stays disabled so the post cannot be sent twice during the 500 ms before the
            // activity closes with RESULT_OK.
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.editSuccess));
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    Intent mIntent = new Intent();
                    setResult(RESULT_OK, mIntent);
                    finish();
                }
            };
            mHandler.postDelayed(mRunnable, 500);
        } else {
            // The fields and cover are restored, so the user can change the post and press send
            // again.
            setEditTopicWidgetEnabled(true);
            mToast.setToastTitle(failMessage);
        }
    }

    private void setEditTopicWidgetEnabled(boolean isEnabled) {
        titleEt.setEnabled(isEnabled);
        contentEt.setEnabled(isEnabled);
        // coverView is visible exactly while the fields are disabled, which is the state the
        // upload callbacks test.
        int visibility = isEnabled ? View.GONE : View.VISIBLE;
        coverView.setVisibility(visibility);
    }

    /**
     * 压缩并上传本地图片
     */
    private void manageEditTopicImageData(final ImageModel mImageModel) {
        // GIFs and images already compressed are uploaded as they are; isCompress keeps a retried
        // send from compressing the same picture twice.
        if (mImageModel.isGIF()) {
            editTopicSendImageService(mImageModel);
        } else {
            if (mImageModel.isCompress()) {
                editTopicSendImageService(mImageModel);
            } else {
                // The timestamp keeps the names of compressed files apart.
                String mFileName = String.valueOf(System.currentTimeMillis());
                File compressFile = new CompressHelper.Builder(this)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setMaxWidth(850)
                        .setMaxHeight(1200)
                        .setQuality(100)
                        .setFileName(mFileName)
                        .build()
                        .compressToFile(mImageModel.getImageFile());
                // When compression yields no file, the image is dropped and the send restarts
                // without it.
                if (compressFile == null) {
                    imageModelList.remove(mImageModel);
                    updateRecyclerHeight();
                    mAdapter.notifyDataSetChanged();
                    editTopicService();
                } else {
                    mImageModel.setCompress(true);
                    mImageModel.setImageFile(compressFile);
                    editTopicSendImageService(mImageModel);
                }
            }
        }
    }

    /**
     * 图片上传服务
     */
    private void editTopicSendImageService(final ImageModel mImageModel) {
        RequestService mService = new RequestService(this);
        // Upload parameters are tied to the board and topic being edited.
        Map<String, String> paramsMap = mService.uploadImageParams(boardId, topicId, null);
        Response.ErrorListener mErrorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                editTopicResult(false, failMsg);
            }
        };

        Response.Listener mListener = new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                boolean isSuccess = ParseJsonData.parseResultCode(response);
                if (isSuccess) {
                    // The server returns the stored image URL in "data", and an empty value is
                    // treated as a service error.
                    String imageUrl = response.optString("data");
                    if (TextUtils.isEmpty(imageUrl)) {
                        editTopicResult(false, getString(R.string.volley_error_service));
                    } else {
                        // The local URL is swapped for the server one, so the next pass of
                        // editTopicService no longer sees this image as local.
                        mImageModel.setImageUrl(imageUrl);
                        editTopicService();
                    }
                } else {
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(EditTopicActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    editTopicResult(false, failMsg);
                }
            }
        };
        // The GIF flag is passed along with the file, so the multipart request can send either
        // kind of image.
        uploadImageRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?", mErrorListener, mListener, mImageModel.isGIF(), mImageModel.getImageFile(), paramsMap);
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest, QueueName);
    }

    /**
     * 视频配置服务
     */
    private void editVideoStatusService() {
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        // The response data is read as a Boolean that turns the video feature on or off for this
        // screen.
        mRequest = specificRequest.sendVideoStatusService(mRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object data) {
                boolean videoStatus = (boolean) data;
                // When video is turned off, every video control is hidden and any upload still
                // running is stopped.
                if (!videoStatus) {
                    videoBtn.setVisibility(View.GONE);
                    videoNumTv.setVisibility(View.GONE);
                    videoBg.setVisibility(View.GONE);
                    if (videoService != null) videoService.cancelUploadVideo();
                }
            }

            @Override
            public void specificRequestFail(String message) {
                mToast.setToastTitle(message);
            }
        });
    }

    /**
     * 视频信息服务
     */
    private void editVideoInfoService() {
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        // Fetches the playable path of an existing video id so the preview can show it.
        videoRequest = specificRequest.videoUriService(videoRequest, videoModel.getVideoId(), new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object data) {
                // The video may have been deleted while the request was pending, so the result is
                // applied only if a video is still set.
                if (videoModel != null) {
                    String videoPath = (String) data;
                    videoModel.setVideoPath(videoPath);
                    setAddVideoButtonValue();
                }
            }

            @Override
            public void specificRequestFail(String message) {
                mToast.setToastTitle(message);
            }
        });
    }

    // 编辑图片选取完成后
    private void editTopicImageSelectFinish(List<LocalMedia> imageSelected) {
        // 先移除之前选取的本地图片
        List<ImageModel> mImageModels = new ArrayList<>();
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (imageUrl.startsWith(startWithFile)) mImageModels.add(mImageModel);
        }
        imageModelList.removeAll(mImageModels);
        boolean showToast = false;
        for (LocalMedia mLocalMedia : imageSelected) {
            ImageModel mImageModel = Tools.getImageModel(mLocalMedia.getPath());
            // Files that cannot be read are skipped without a message.
            if (mImageModel.getImageFile() == null) continue;
            // Oversized images are skipped, and a single toast is shown at the end however many
            // were too large.
            if (mImageModel.isBeyondSize()) {
                showToast = true;
            } else {
                imageModelList.add(mImageModel);
            }
        }
        if (showToast) mToast.setToastTitle(getString(R.string.beyondSize));
        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setEditTopicImageNumTvValue();
        // Focus is saved now and restored after the scroll, because the 350 ms scroll to the
        // bottom can take it away from the field the user was in.
        final boolean titleEtHasFocus = titleEt.hasFocus();
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                if (titleEtHasFocus) titleEt.requestFocus();
                else contentEt.requestFocus();
            }
        }, 350);
    }

    // 编辑视频选取完成后
    private void editTopicVideoSelectFinish(String videoPath) {
        // 上传视频
        videoModel = new VideoModel();
        videoModel.setVideoPath(videoPath);
        setAddVideoButtonValue();
        final boolean titleEtHasFocus = titleEt.hasFocus();
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                if (titleEtHasFocus) titleEt.requestFocus();
                else contentEt.requestFocus();
            }
        }, 350);
        videoService = new YOUKUVideoService(this);
        videoService.setUploadVideoListener(new YOUKUVideoService.UploadVideoListener() {
            @Override
            public void uploadUpdateToken() {
                editVideoStatusService();
            }

            @Override
            public void uploadSuccess(String videoId) {
                if (videoModel != null) videoModel.setVideoId(videoId);
                // A visible coverView means send was pressed while the upload ran, so the pending
                // send goes on now that the id is known.
                if (coverView.getVisibility() != View.GONE) {
                    editTopicService();
                }
            }

            @Override
            public void uploadFail(String message) {
                // On failure any pending send is released, and the video is dropped with the
                // message shown only if it was not already removed.
                if (coverView.getVisibility() != View.GONE) {
                    setEditTopicWidgetEnabled(true);
                }
                if (videoModel != null) {
                    videoModel = null;
                    setAddVideoButtonValue();
                    mToast.setToastTitle(message);
                }
            }
        });
        videoService.uploadVideo(videoPath);
    }

    private void editTopicGetPermission(final boolean album) {
        RxPermissions rxPermissions = new RxPermissions(this);
        // Storage permission is requested before the picker opens; the picker's cache folder is
        // cleared first, and a refusal shows a toast instead.
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    PictureFileUtils.deleteCacheDirFile(EditTopicActivity.this);
                    editTopicCallSystemAlbum(album);
                } else {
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

    /**
     * 开启系统相册
     */
    private void editTopicCallSystemAlbum(boolean isAlbum) {
        PictureSelectionModel pictureSelectionModel = null;
        if (isAlbum) {
            // Five images at most: each server image takes one slot, and local images are passed
            // back as preselected. For example, 2 server and 1 local image give maxNum 3 with that
            // local one already ticked.
            int maxNum = 5;
            ArrayList<LocalMedia> selectorNoDeclaredList = new ArrayList<>();
            for (ImageModel mImageModel : imageModelList) {
                String imageUrl = mImageModel.getImageUrl();
                if (imageUrl.startsWith(startWithFile)) {
                    LocalMedia mLocalMedia = new LocalMedia();
                    mLocalMedia.setPath(imageUrl.replaceFirst(startWithFile, ""));
                    selectorNoDeclaredList.add(mLocalMedia);
                } else {
                    maxNum--;
                }
            }
            // With five server images there is no free slot, so the picker is not opened.
            if (maxNum == 0) {
                mToast.setToastTitle("当前只能添加5张图片");
            } else {
                pictureSelectionModel = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .isGif(true)
                        .maxSelectNum(maxNum)
                        .selectionMedia(selectorNoDeclaredList);
            }
        } else {
            // Only one video is allowed, picked from the gallery, with recording limited to 300
            // seconds.
            if (videoModel == null) {
                pictureSelectionModel = PictureSelector.create(EditTopicActivity.this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(1)
                        .recordVideoSecond(300);
            } else {
                mToast.setToastTitle("当前只能添加一个视频");
            }
        }
        if (pictureSelectionModel != null) {
            pictureSelectionModel
                    .theme(R.style.picture_black_style)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .forResult(isAlbum ? PictureConfig.CHOOSE_REQUEST : VIDEO_REQUEST);
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Only the view that reports the change counts, not hasFocus: any change on the title
        // greys out the emoji button, and a change on the content field turns it back on.
        boolean isEnabled = v != titleEt;
        float alpha = isEnabled ? 1f : 0.7f;
        emoticonBtn.setEnabled(isEnabled);
        emoticonBtn.setAlpha(alpha);
    }

    @Override
    public void onClick(View v) {
        if (v == sendBtn) {
            editTitle = titleEt.getText().toString().trim();
            // The title needs at least 4 characters except for viewType 3, and the content always
            // needs 4. For example, a title "abc" gives the message "标题字数不符合要求".
            int minTitleNum = viewType == 3 ? 0 : 4;
            editContent = contentEt.getText().toString().trim();
            StringBuilder failHint = new StringBuilder();
            if (editTitle.length() < minTitleNum) {
                // The field name in the message follows the post type, and only the first failing
                // field is reported.
                if (viewType == 2) failHint.append("问题");
                else if (viewType == 4) failHint.append("辩题");
                else failHint.append("标题");
            } else if (editContent.length() < 4) {
                failHint.append(viewType == 2 || viewType == 4 ? "描述" : "内容");
            } else {
                editTopicService();
            }
            if (failHint.length() != 0) {
                failHint.append("字数不符合要求");
                mToast.setToastTitle(failHint.toString());
            }
        } else {
            switch (v.getId()) {
                case R.id.edit_topic_addVideo_delete:
                    if (videoModel != null) {
                        // Deleting the video also stops fetching its info and any upload, so no
                        // late callback can bring it back.
                        Tools.cancelRequest(videoRequest);
                        if (videoService != null) videoService.cancelUploadVideo();
                        videoModel = null;
                        setAddVideoButtonValue();
                    }
                    break;
                case R.id.edit_topic_emoticon:
                    boolean isSelected = emoticonBtn.isSelected();
                    if (isSelected) {
                        // 隐藏表情图标, 显示键盘
                        emoticonBtn.setSelected(false);
                        expressionView.setVisibility(View.GONE);
                        if (imm != null) imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    } else {
                        // 隐藏键盘, 显示表情图标
                        emoticonBtn.setSelected(true);
                        // The keyboard is hidden first, and the emoji panel appears after 350 ms,
                        // so the panel is not shown while the keyboard is still closing.
                        imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                expressionView.setVisibility(View.VISIBLE);
                            }
                        }, 350);
                    }
                    break;
                case R.id.edit_topic_image:
                    editTopicGetPermission(true);
                    break;
                case R.id.edit_topic_video:
                    editTopicGetPermission(false);
                    break;
            }
        }
    }

    @Override
    public void onItemClick(String imageUrl) {
        ArrayList<String> imageUrls = new ArrayList<>();
        int initPosition = 0;
        // The viewer opens at the tapped image; if the same URL appears twice, the last match sets
        // the start position.
        for (int i = 0; i < imageModelList.size(); i++) {
            ImageModel mImageModel = imageModelList.get(i);
            String mImageUrl = mImageModel.getImageUrl();
            if (mImageUrl.equals(imageUrl)) initPosition = i;
            imageUrls.add(mImageUrl);
        }
        if (imageUrls.isEmpty()) return;
        Intent mIntent = new Intent(this, ShowImageActivity.class);
        // The viewer is opened without its save button, since these images are part of a draft
        // being edited.
        mIntent.putExtra("showSaveButton", false);
        mIntent.putStringArrayListExtra("imageUrls", imageUrls);
        mIntent.putExtra("initPosition", initPosition);
        startActivity(mIntent);
    }

    @Override
    public void deleteImageModel(ImageModel mImageModel) {
        // The grid height, adapter and count badge must all be refreshed together after the list
        // changes.
        imageModelList.remove(mImageModel);
        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setEditTopicImageNumTvValue();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Passes scroll view touches to the gesture detector; its result tells whether the event
        // was used.
        return mGestureDetector.onTouchEvent(event);
    }

    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent motionEvent) {
            // A tap on empty space moves focus to the content field, and toggles the keyboard
            // unless the title is being edited.
            if (!titleEt.hasFocus() && imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            contentEt.requestFocus();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // Any scroll hides the keyboard and, if the content field is active, the emoji panel
            // too.
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            if (contentEt.hasFocus() && emoticonBtn.isSelected()) {
                emoticonBtn.setSelected(false);
                expressionView.setVisibility(View.GONE);
            }
            // Returning false leaves the scroll view free to handle the scroll itself.
            return false;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results from any other request are ignored here.
        if (requestCode != PictureConfig.CHOOSE_REQUEST && requestCode != VIDEO_REQUEST) return;
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                // 图片选择结果回调
                List<LocalMedia> imageSelected = PictureSelector.obtainMultipleResult(data);
                if (imageSelected != null) {
                    editTopicImageSelectFinish(imageSelected);
                } else {
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }
            } else {
                // 视频选择结果回调
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                // An empty or missing selection, or an empty path, counts as a failed video pick.
                if (selectList == null || selectList.size() <= 0) {
                    mToast.setToastTitle(getString(R.string.selectVideoFail));
                } else {
                    String videoPath = selectList.get(0).getPath();
                    if (TextUtils.isEmpty(videoPath)) {
                        mToast.setToastTitle(getString(R.string.selectVideoFail));
                    } else {
                        editTopicVideoSelectFinish(videoPath);
                    }
                }
            }
        } else {
            // When the picker is cancelled and the emoji panel is closed, the keyboard is shown
            // again for further typing.
            if (expressionView.getVisibility() == View.GONE && imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }
}
