/*
 * A slide-up composer that posts a reply, a reply to a given post, or an edit of an existing post.
 * Text, emoticons, up to five images and one video can be attached. initialize reads the launch
 * bundle, then initReplyTopicView builds the widgets. The send button starts replyTopicService,
 * which runs again after each video or image upload until every attachment has a remote id or URL,
 * and only then posts the form. The state shared across these callbacks is imageModelList (real
 * images followed by an empty placeholder when fewer than five), videoModel, replyContent, and
 * coverView, whose visibility doubles as the "send in progress" flag. Closing plays a hide
 * animation, then finish stores or clears the draft and cancels pending requests.
 */
package com.galravia.android.ui.topic;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.gyf.immersionbar.ImmersionBar;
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
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpressionView;
import com.galravia.android.widget.KeyBackEditText;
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
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * Also acts as the image grid's listener: a tap on an item or its delete control comes back
 * through onItemClick and deleteImageModel.
 */
public class ReplyTopicActivity extends Activity implements View.OnClickListener, ImageRecyclerAdapter.ImageRecyclerAdapterListener {

    /**
     * opinion is only set for topicType 5 when not editing: "1" from sendBtn and "2" from the
     * added disagreeBtn.
     */
    private String QueueName, discussId, replyContent, opinion;
    private CustomToast mToast;
    private CustomRequest mRequest, videoRequest;
    private MultipartRequest uploadImageRequest;

    private NightModelUtil nightModelUtil;
    private LinearLayout contentLayout;
    private KeyBackEditText replyEt;
    private RelativeLayout bottomView, videoBg;
    private ExpressionView expressionView;
    private TextView tipsTv, videoNumTv, imageNumTv;
    private View coverView;

    private Button sendBtn, disagreeBtn;
    private ImageButton emoticonBtn, imageBtn, videoBtn;

    private SimpleDraweeView videoDrawee;

    /**
     * replyType is derived in initialize: 1 when postId is 0, 2 when postId is nonzero, and 3 when
     * an EditModel was passed. After a successful send, postId holds the id the server returned.
     */
    private int topicType, postId, topicId, boardId, replyType;
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Set only by replyTopicResult. It decides whether the hide animation returns RESULT_OK, and
     * whether finish clears the draft or saves the typed text.
     */
    private boolean sendSuccess;
    /**
     * Prefix that marks an image or video path as a local file. Images with it still need
     * uploading; images without it already have a server URL.
     */
    private String startWithFile = "file://";
    /**
     * Non-null while a video is attached. Its id is filled in either from the EditModel or by the
     * upload callback, and replyTopicService refuses to post until that id exists.
     */
    private VideoModel videoModel;
    private YOUKUVideoService videoService;

    private RecyclerView mRecyclerView;
    private ImageRecyclerAdapter mAdapter;
    /**
     * Ordered list feeding the grid adapter. Entries with a URL come first, and an empty
     * ImageModel sits last as the "add" tile whenever there are fewer than five entries. Several
     * loops stop at the first empty URL, so they rely on this order.
     */
    private List<ImageModel> imageModelList;

    private ImmersionBar mImmersionBar;
    private InputMethodManager imm;

    /**
     * Must run before initReplyTopicView, because that method reads topicType, replyType,
     * replyContent, videoModel and imageModelList. It assumes the launching Intent carries a
     * "replyTopicInfo" bundle.
     */
    private void initialize() {
        nightModelUtil = NightModelUtil.getInstance();
        imageModelList = new ArrayList<>();

        Bundle mBundle = getIntent().getBundleExtra("replyTopicInfo");
        topicType = mBundle.getInt("topicType");
        topicId = mBundle.getInt("topicId");
        // discussId is only read from the bundle for topicType 0, which is also the only type
        // whose request sends token_id.
        if (topicType == 0) {
            discussId = mBundle.getString("discussId");
        }
        boardId = mBundle.getInt("boardId");
        postId = mBundle.getInt("postId");

        // A null editModel means a new reply. A non-null one switches to edit mode and preloads
        // the existing text, video id and image URLs.
        EditModel editModel = (EditModel) mBundle.getSerializable("editModel");
        if (editModel == null) {
            replyType = postId == 0 ? 1 : 2;
            if (replyType == 1) {
                // Only new replies (replyType 1) to topic types 1, 2 and 5 restore a draft. The
                // ConfigurationManager method for the type is called with null and its return
                // value becomes the starting text. finish stores the text back through the same
                // methods.
                ConfigurationManager cManager = new ConfigurationManager(this);
                if (topicType == 1) {
                    replyContent = cManager.manageReplyTopic(null);
                } else if (topicType == 2) {
                    replyContent = cManager.manageReplyQuiz(null);
                } else if (topicType == 5) {
                    replyContent = cManager.manageReplyDebate(null);
                } else {
                    replyContent = "";
                }
            } else {
                replyContent = "";
            }
        } else {
            replyType = 3;
            replyContent = editModel.getEditContent();
            String videoId = editModel.getEditVideoId();
            // An edited post with a video only has its id, so the playback path is fetched
            // asynchronously. setAddVideoButtonValue is then called again when that path arrives.
            if (videoId.length() != 0) {
                videoModel = new VideoModel();
                videoModel.setVideoId(videoId);
                getReplyTopicVideoInfoService();
            }
            // Existing images are kept as remote URLs without the file prefix, so
            // replyTopicService sends them as they are and never uploads them.
            for (String imageUrl : editModel.getEditImgList()) {
                ImageModel mImageModel = new ImageModel();
                // A URL is marked as a GIF when its last four characters, lowercased, are ".gif".
                // For example, "x/a.GIF" gives true. URLs of four characters or fewer are treated
                // as non-GIF.
                if (imageUrl.length() > 4) {
                    mImageModel.setGIF(imageUrl.substring(imageUrl.length() - 4).toLowerCase().equals(".gif"));
                } else {
                    mImageModel.setGIF(false);
                }
                mImageModel.setImageUrl(imageUrl);
                imageModelList.add(mImageModel);
            }
        }

        // Appends the empty "add" tile unless five images are already loaded, keeping the list
        // invariant described for imageModelList.
        if (imageModelList.size() < 5) {
            imageModelList.add(new ImageModel());
        }
        sendSuccess = false;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The fade transition is set before super.onCreate so that the opening matches the fade
        // used when closing.
        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_topic);
        // Starts the video-availability check. If the server reports video as off, its callback
        // hides the video controls.
        replyVideoStatusService();
        initialize();
        initReplyTopicView();
        // false skips the refresh of the expression panel and the adapter, since both were just
        // built with the current mode.
        replyTopicNightModel(false);
        replyTopicTranslateAnimation(false);
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Clearing imm makes the keyboard-hiding calls in replyTopicTranslateAnimation and onClick
     * skip once the activity is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        imm = null;
    }

    /**
     * Every close path ends here: a tap on the backdrop, back, or the end of the success
     * animation.
     */
    @Override
    public void finish() {
        // Runs before super.finish, while replyEt still holds the text to store as a draft.
        managerReplyTopicContent();
        // Drops the delayed success runnable, so a finish by another path cannot later start the
        // hide animation on a finishing activity.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
        // Stops any video upload in progress, so its callbacks no longer drive replyTopicService
        // after close.
        if (videoService != null) {
            videoService.cancelUploadVideo();
        }

        // Cancels every Volley request tagged with this screen's queue name, including the reply,
        // image upload and video info requests.
        CustomApplication mApplication = CustomApplication.getInstance();
        mApplication.cancelPendingRequests(QueueName);
    }

    /**
     * Builds and wires all widgets. The button layout, the hidden attachment buttons and the
     * initial text depend on the topicType and replyType set in initialize.
     */
    private void initReplyTopicView() {
        Resources mResources = getResources();
        QueueName = "reply_topic_queue";
        mImmersionBar = ImmersionBar.with(this);
        // keyboardEnable uses the window's own soft input mode so that the layout resizes around
        // the keyboard.
        int softInputMode = getWindow().getAttributes().softInputMode;
        mImmersionBar.keyboardEnable(true, softInputMode);
        // When the keyboard opens, the attachment panel closes and all three panel buttons are
        // deselected. Tapping the text field therefore switches back from emoticons, images or
        // video to typing.
        mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                if (isPopup) {
                    bottomView.setVisibility(View.GONE);
                    emoticonBtn.setSelected(false);
                    imageBtn.setSelected(false);
                    videoBtn.setSelected(false);
                }
            }
        });

        findViewById(R.id.replyTopic_layout).setOnClickListener(this);
        contentLayout = (LinearLayout) findViewById(R.id.reply_topic_content_layout);
        replyEt = (KeyBackEditText) findViewById(R.id.reply_topic_et);
        int screenHeight = SystemConfiguration.getScreenHeight(this);
        float bottomHeight = mResources.getDimension(R.dimen.emoticon_height_multi);
        // The editor takes 60% of the screen, minus a 50-unit bar and the panel height. For
        // example, with a 2000 px screen, a 150 px bar and a 700 px panel, the height is 1200 -
        // 150 - 700 = 350 px.
        float mHeight = screenHeight * 0.6f - mResources.getDimension(R.dimen.height_50) - bottomHeight;
        replyEt.setHeight((int) mHeight);
        replyEt.requestFocus();
        nightModelUtil.editTextCursorColor(replyEt);
        // Every edit copies the text into replyContent and refreshes how enabled the send button
        // looks. This includes the text set later by initContentValue.
        replyEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                replyContent = (s == null) ? "" : s.toString();
                replyTopicSendBtnTextColor();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        sendBtn = (Button) findViewById(R.id.reply_topic_send);
        sendBtn.setOnClickListener(this);

        RelativeLayout.LayoutParams sendParams = (RelativeLayout.LayoutParams) sendBtn.getLayoutParams();
        int btnHeight, btnTextSize;
        // A new reply or reply to a debate topic (topicType 5) gets two compact 28 dp pill
        // buttons: sendBtn for opinion "1" and a disagreeBtn built in code for opinion "2". Every
        // other case keeps a single transparent 50 dp send button.
        if (topicType == 5 && replyType != 3) {
            int marginRight = (int) mResources.getDimension(R.dimen.normal_margin_middle);
            int btnColor = Color.argb(128, 255, 255, 255);

            btnHeight = SystemConfiguration.dip2px(this, 28);
            sendBtn.setBackground(getDrawable(R.drawable.shape_corner_reply_agree));
            sendBtn.setText("正方发言");
            btnTextSize = R.dimen.textSize_12;
            sendParams.rightMargin = marginRight;
            sendBtn.getPaint().setFakeBoldText(true);
            sendBtn.setTextColor(btnColor);

            disagreeBtn = new Button(this);
            disagreeBtn.setId(R.id.reply_topic_disagree);
            disagreeBtn.setOnClickListener(this);
            disagreeBtn.setBackground(getDrawable(R.drawable.shape_corner_reply_disagree));
            disagreeBtn.setText("反方发言");
            // getDimension returns pixels while setTextSize takes sp by default, so the size is
            // converted back through px2dip first.
            float dipSize = SystemConfiguration.px2dip(this, mResources.getDimension(btnTextSize));
            disagreeBtn.setTextSize(dipSize);
            disagreeBtn.getPaint().setFakeBoldText(true);
            disagreeBtn.setTextColor(btnColor);
            disagreeBtn.setPadding(0, 0, 0, 0);
            disagreeBtn.setMinHeight(0);
            disagreeBtn.setGravity(Gravity.CENTER);
            disagreeBtn.setStateListAnimator(null);

            // disagreeBtn uses sendBtn's width and sits to its left, centred vertically in the
            // function bar with the same right margin.
            RelativeLayout.LayoutParams disagreeParams = new RelativeLayout.LayoutParams(sendParams.width, btnHeight);
            disagreeParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            disagreeParams.addRule(RelativeLayout.LEFT_OF, R.id.reply_topic_send);
            disagreeParams.rightMargin = marginRight;

            RelativeLayout mRelativeLayout = (RelativeLayout) findViewById(R.id.reply_topic_function_rl);
            mRelativeLayout.addView(disagreeBtn, disagreeParams);
        } else {
            btnHeight = SystemConfiguration.dip2px(this, 50);
            sendBtn.setBackgroundColor(Color.TRANSPARENT);
            sendBtn.setText(getString(R.string.send));
            btnTextSize = R.dimen.textSize_middle;
        }
        // Applies to both branches; sendParams is the button's live LayoutParams object.
        sendParams.height = btnHeight;
        float dipSize = SystemConfiguration.px2dip(this, mResources.getDimension(btnTextSize));
        sendBtn.setTextSize(dipSize);

        emoticonBtn = (ImageButton) findViewById(R.id.reply_topic_emoticon);
        emoticonBtn.setOnClickListener(this);

        imageBtn = (ImageButton) findViewById(R.id.reply_topic_image);
        imageBtn.setOnClickListener(this);
        imageNumTv = (TextView) findViewById(R.id.reply_topic_image_tv);

        videoBtn = (ImageButton) findViewById(R.id.reply_topic_video);
        videoBtn.setOnClickListener(this);
        videoNumTv = (TextView) findViewById(R.id.reply_topic_video_tv);

        bottomView = (RelativeLayout) findViewById(R.id.reply_topic_bottom);
        // Image and video buttons are hidden for new replies to topicType 3, and for post replies
        // to topicType 2 or 3. setAddVideoButtonValue checks this visibility before showing the
        // video count.
        if (replyType == 1 && topicType == 3) {
            imageBtn.setVisibility(View.GONE);
            videoBtn.setVisibility(View.GONE);
        } else if (replyType == 2 && (topicType == 2 || topicType == 3)) {
            imageBtn.setVisibility(View.GONE);
            videoBtn.setVisibility(View.GONE);
        }
        expressionView = (ExpressionView) findViewById(R.id.reply_topic_emoticonView);
        expressionView.setContentEt(replyEt);
        initReplyPostRecyclerView();

        videoBg = (RelativeLayout) findViewById(R.id.reply_topic_video_bg);
        videoDrawee = (SimpleDraweeView) findViewById(R.id.reply_topic_addVideo_btn);
        videoDrawee.setOnClickListener(this);
        findViewById(R.id.reply_topic_addVideo_delete).setOnClickListener(this);
        tipsTv = (TextView) findViewById(R.id.reply_topic_addVideo_tv);
        mToast = (CustomToast) findViewById(R.id.reply_topic_toast);
        // The toast sits at 35% of the screen height, shifted up by the navigation height stored
        // in MainActivity.
        int topMargin = (int) (SystemConfiguration.getScreenHeight(this) * 0.35);
        RelativeLayout.LayoutParams toastParams = (RelativeLayout.LayoutParams) mToast.getLayoutParams();
        toastParams.topMargin = topMargin - MainActivity.navigationHeight;
        coverView = findViewById(R.id.reply_topic_coverView);
        setReplyTopicImageNumTvValue();
        setAddVideoButtonValue();

        // Draft or edit text is loaded through the expression view, which applies the emoticon
        // rendering. The cursor is then moved to the end.
        if (!TextUtils.isEmpty(replyContent)) {
            expressionView.initContentValue(replyContent);
            replyEt.setMovementMethod(ScrollingMovementMethod.getInstance());
            replyEt.setSelection(replyEt.getText().length(), replyEt.getText().length());
        }
    }

    /**
     * Sizes a grid so that the thumbnails match the panel height. Two rows fit in
     * emoticon_height_multi with spacing, and the column count is as many items as fit across the
     * available width.
     */
    private void initReplyPostRecyclerView() {
        mRecyclerView = (RecyclerView) findViewById(R.id.reply_topic_recycler);

        int itemSpacing = SystemConfiguration.dip2px(this, 5);
        int itemSum = 2;
        // Two rows plus four gaps fit in the panel height. For example, with a 300 px panel and 15
        // px spacing, itemWidth = (300 - 60) / 2 = 120.
        int itemWidth = (int) (getResources().getDimension(R.dimen.emoticon_height_multi) - itemSpacing * 4) / itemSum;
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        int minMarginCount = SystemConfiguration.dip2px(this, 10);
        int recyclerViewWidth = (SystemConfiguration.getScreenWidth(this) - marginLeft * 2 - minMarginCount);
        // The width remaining after the side margins is divided into whole items, and the leftover
        // is shared as side padding. For example, 1000 px with 120 px items gives 8 columns, a
        // leftover of 40 and a margin of 40 / 16 = 2 px. A width smaller than one item gives 0
        // columns, and the next division would then fail.
        int itemNum = recyclerViewWidth / itemWidth;
        int minMargin = (recyclerViewWidth - itemNum * itemWidth) / (itemNum * 2);
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(itemSpacing, minMargin));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, itemNum));

        mAdapter = new ImageRecyclerAdapter(this, itemWidth, imageModelList);
        mAdapter.setImageRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // CallbackWrap lets the adapter reorder images by drag. Because drags only start from a
        // long press on a real image, the empty "add" tile is never moved.
        final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        mHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {

            @Override
            public void onLongClick(RecyclerView.ViewHolder holder) {
                ImageModel mImageModel = imageModelList.get(holder.getAdapterPosition());
                if (!TextUtils.isEmpty(mImageModel.getImageUrl())) {
                    mHelper.startDrag(holder);
                }
            }

        });
    }

    /**
     * Applies day or night colours to the status and navigation bars and every themed widget. Pass
     * true to also redraw the emoticon panel and the image grid.
     */
    public void replyTopicNightModel(boolean needRefresh) {
        boolean nightModel = nightModelUtil.isNightModel();
        mImmersionBar.statusBarDarkFont(!nightModel);
        // The navigation bar colour is only set when ImmersionBar reports that the device has no
        // navigation bar.
        if (!ImmersionBar.hasNavigationBar(this)) {
            int colorId = nightModel ? R.color.emoji_bg_n : R.color.emoji_bg_d;
            mImmersionBar.navigationBarColor(colorId);
        }
        mImmersionBar.init();

        nightModelUtil.backgroundDrawable(contentLayout, R.drawable.shape_corner_reply_topic_bg_d, R.drawable.shape_corner_reply_topic_bg_n);
        nightModelUtil.textColor(replyEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(replyEt, R.color.color_c6, R.color.color_6);

        nightModelUtil.setImageDrawable(emoticonBtn, R.drawable.selector_reply_topic_emoticon_d, R.drawable.selector_reply_topic_emoticon_n);
        nightModelUtil.setImageDrawable(imageBtn, R.drawable.selector_reply_topic_image_d, R.drawable.selector_reply_topic_image_n);
        nightModelUtil.setImageDrawable(videoBtn, R.drawable.selector_reply_topic_video_d, R.drawable.selector_reply_topic_video_n);

        View mLine = findViewById(R.id.custom_line);
        if (nightModel) {
            mLine.setBackgroundColor(Color.rgb(50, 50, 50));
        } else {
            mLine.setBackgroundColor(getResources().getColor(R.color.color_d));
        }

        replyTopicSendBtnTextColor();

        nightModelUtil.backgroundColor(bottomView, R.color.emoji_bg_d, R.color.emoji_bg_n);
        if (needRefresh) {
            expressionView.expressionNightModel();
            mAdapter.notifyDataSetChanged();
        }
        nightModelUtil.textColor(tipsTv, R.color.color_c6, R.color.color_6);
        Drawable bgDrawable;
        Drawable mDrawable;
        // Mirrors the drawables chosen in setAddVideoButtonValue: an outlined "add" tile when no
        // video is attached, and a filled frame with a transparent placeholder when one is.
        if (videoModel == null) {
            if (nightModel) {
                bgDrawable = getResources().getDrawable(R.drawable.stroke_image_false_n);
                mDrawable = getResources().getDrawable(R.mipmap.add_image_icon_n);
            } else {
                bgDrawable = getResources().getDrawable(R.drawable.stroke_image_false_d);
                mDrawable = getResources().getDrawable(R.mipmap.add_image_icon_d);
            }
        } else {
            if (nightModel) {
                bgDrawable = getResources().getDrawable(R.drawable.stroke_image_true_n);
            } else {
                bgDrawable = getResources().getDrawable(R.drawable.stroke_image_true_d);
            }
            mDrawable = new ColorDrawable(Color.TRANSPARENT);
        }
        videoDrawee.setBackground(bgDrawable);
        GenericDraweeHierarchy hierarchy = videoDrawee.getHierarchy();
        hierarchy.setPlaceholderImage(mDrawable, ScalingUtils.ScaleType.CENTER);
        // The rounding overlay is painted in the panel background colour, so the rounded corners
        // blend with the panel in either mode.
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        if (roundingParams != null) {
            int colorId = nightModel ? R.color.emoji_bg_n : R.color.emoji_bg_d;
            roundingParams.setOverlayColor(getResources().getColor(colorId));
            hierarchy.setRoundingParams(roundingParams);
        }
    }

    /**
     * Content counts as present when replyContent is non-empty, even if it is only spaces; onClick
     * applies the trim and the 4-character rule. Debate buttons dim to 60% alpha, and the single
     * button switches between the highlight colour and grey.
     */
    private void replyTopicSendBtnTextColor() {
        boolean isCorrect = replyContent != null && replyContent.length() != 0;
        if (topicType == 5 && replyType != 3) {
            float f = isCorrect ? 1.0f : 0.6f;
            sendBtn.setAlpha(f);
            disagreeBtn.setAlpha(f);
        } else {
            int colorId = isCorrect ? R.color.liba_blue : nightModelUtil.isNightModel() ? R.color.color_9 : R.color.color_6;
            this.sendBtn.setTextColor(getResources().getColor(colorId));
        }
    }

    /**
     * Counts real images for the badge by subtracting the trailing placeholder. For example, three
     * images plus the "add" tile give 4 - 1 = 3, and the placeholder alone gives 0, which hides
     * the badge. This assumes the list is never empty.
     */
    private void setReplyTopicImageNumTvValue() {
        int imageCount = imageModelList.size();
        ImageModel mImageModel = imageModelList.get(imageCount - 1);
        if (TextUtils.isEmpty(mImageModel.getImageUrl())) {
            imageCount--;
        }

        if (imageCount == 0) {
            imageNumTv.setVisibility(View.GONE);
            imageNumTv.setText("");
        } else {
            imageNumTv.setVisibility(View.VISIBLE);
            imageNumTv.setText(String.valueOf(imageCount));
        }
    }

    /**
     * Redraws the video tile from videoModel. With no video, it shows a small square-cornered
     * "add" tile of 110 x 80 dp and the hint. With a video, it shows a wide rounded frame with
     * play and delete controls and the thumbnail.
     */
    private void setAddVideoButtonValue() {
        Resources mResources = getResources();
        ImageView playBtn = (ImageView) findViewById(R.id.reply_topic_addVideo_play);
        ImageButton deleteBtn = (ImageButton) findViewById(R.id.reply_topic_addVideo_delete);

        GenericDraweeHierarchy hierarchy = videoDrawee.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        int mWidth, mHeight;
        Drawable bgDrawable, mDrawable;
        if (videoModel == null) {
            videoNumTv.setVisibility(View.GONE);

            mWidth = SystemConfiguration.dip2px(this, 110);
            mHeight = SystemConfiguration.dip2px(this, 80);
            tipsTv.setVisibility(View.VISIBLE);
            deleteBtn.setVisibility(View.GONE);
            playBtn.setVisibility(View.GONE);

            if (nightModelUtil.isNightModel()) {
                bgDrawable = mResources.getDrawable(R.drawable.stroke_image_false_n);
                mDrawable = mResources.getDrawable(R.mipmap.add_image_icon_n);
            } else {
                bgDrawable = mResources.getDrawable(R.drawable.stroke_image_false_d);
                mDrawable = mResources.getDrawable(R.mipmap.add_image_icon_d);
            }

            // Fresco may have no rounding params yet, so they are created when absent and reused
            // otherwise. The overlay colour at the end then always has a target.
            if (roundingParams == null) {
                roundingParams = RoundingParams.fromCornersRadius(0);
            } else {
                roundingParams.setCornersRadius(0);
            }
            // The image URI is cleared so that the thumbnail of a removed video is no longer
            // shown.
            videoDrawee.setImageURI("");
        } else {
            // The video badge stays hidden when the video button was hidden for this topic or by
            // the status check.
            if (videoBtn.getVisibility() != View.GONE) {
                videoNumTv.setVisibility(View.VISIBLE);
            }

            // The tile spans the screen width minus 50 dp and the single-row panel height minus 25
            // dp.
            mWidth = SystemConfiguration.getScreenWidth(this) - SystemConfiguration.dip2px(this, 50);
            mHeight = (int) mResources.getDimension(R.dimen.emoticon_height_single) - SystemConfiguration.dip2px(this, 25);
            tipsTv.setVisibility(View.GONE);
            deleteBtn.setVisibility(View.VISIBLE);
            playBtn.setVisibility(View.VISIBLE);

            if (nightModelUtil.isNightModel()) {
                bgDrawable = mResources.getDrawable(R.drawable.stroke_image_true_n);
            } else {
                bgDrawable = mResources.getDrawable(R.drawable.stroke_image_true_d);
            }
            mDrawable = new ColorDrawable(Color.TRANSPARENT);

            int mRound = (int) mResources.getDimension(R.dimen.corner_image);
            if (roundingParams == null) {
                roundingParams = RoundingParams.fromCornersRadius(mRound);
            } else {
                roundingParams.setCornersRadius(mRound);
            }

            // Remote paths starting with "http" are used as they are. Local paths get the file
            // prefix so Fresco loads a frame from disk. A null path, while the info request is
            // pending, leaves the image unset.
            String videoPath = videoModel.getVideoPath();
            if (videoPath != null) {
                if (!videoPath.startsWith("http")) {
                    videoPath = startWithFile + videoPath;
                }
                videoDrawee.setImageURI(videoPath);
            }
        }
        videoDrawee.setMinimumWidth(mWidth);
        videoDrawee.setMinimumHeight(mHeight);
        videoDrawee.setBackground(bgDrawable);
        hierarchy.setPlaceholderImage(mDrawable, ScalingUtils.ScaleType.CENTER);

        roundingParams.setOverlayColor(mResources.getColor(nightModelUtil.isNightModel() ? R.color.emoji_bg_n : R.color.emoji_bg_d));
        hierarchy.setRoundingParams(roundingParams);
    }

    //回复帖子服务
    private void replyTopicService() {
        // Runs again after each upload. The cover set visible here also serves as the flag that
        // upload callbacks check before resuming the send.
        setReplyTopicWidgetEnabled(false);
        Tools.cancelRequest(mRequest);
        // A stale image upload is cancelled before deciding what to send, so only one upload chain
        // runs at a time.
        if (uploadImageRequest != null && uploadImageRequest.running) {
            uploadImageRequest.cancel();
        }
        mToast.setToastTitle(getString(R.string.sending));

        if (videoModel != null) {
            String videoId = videoModel.getVideoId();
            // Returns while the video upload has not produced an id. The widgets stay disabled,
            // and uploadSuccess calls this method again because coverView is visible.
            if (videoId == null) {
                return;
            }
            // The contains check keeps the embed tag from being appended twice when this method
            // runs again after image uploads.
            if (!replyContent.contains(videoId)) {
                String playerId = "<embed src=\"http://player.youku.com/embed/" + videoId + "\"/>";
                replyContent += playerId;
            }
        }
        // Only the first local image is handled per call. After its upload succeeds, the URL is
        // replaced and this method runs again. For example, two local images take two upload
        // rounds and then one post.
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                break;
            }
            if (imageUrl.startsWith(startWithFile)) {
                manageReplyTopicImageData(mImageModel);
                return;
            }
        }

        // By this point every image before the placeholder has a remote URL. They are collected in
        // display order, which is the order the user dragged them into.
        List<String> imageUrls = new ArrayList<>(5);
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (TextUtils.isEmpty(imageUrl)) {
                break;
            }
            imageUrls.add(imageUrl);
        }
        Map<String, String> paramsMap;
        Map<String, String> infoMap = new HashMap<>();
        RequestService mService = new RequestService(this);
        infoMap.put("content", replyContent);
        infoMap.put("post_id", String.valueOf(postId));
        // Discussion-type topics (topicType 0) send token_id and use actType 0 for a reply or 1
        // for an edit. Other types send topic_id and use actType 1 or 2. Edits also send an empty
        // title.
        if (topicType == 0) {
            infoMap.put("token_id", discussId);
            int actType = 0;
            if (replyType != 1 && replyType != 2) {
                actType = 1;
                infoMap.put("title", "");
            }
            paramsMap = mService.manageDiscussParams(actType, infoMap, imageUrls);
        } else {
            infoMap.put("topic_id", String.valueOf(topicId));
            int actType = 1;
            if (replyType != 1 && replyType != 2) {
                actType = 2;
                infoMap.put("title", "");
            } else {
                // Only new replies and post replies to debate topics send the chosen opinion.
                if (topicType == 5) {
                    infoMap.put("opinion", opinion);
                }
            }
            paramsMap = mService.manageTopicParams(actType, infoMap, imageUrls);
        }

        Response.Listener<JSONObject> replyListener = new Response.Listener<JSONObject>() {

            //获取数据成功
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    int returnPostId = ParseJsonData.parseReplyTopicSuccess(response);
                    // A result code of success alone is not enough: a returned post id of 0 is
                    // also reported as a service error. The new id is stored so the caller
                    // receives it through the result Intent.
                    if (returnPostId != 0) {
                        postId = returnPostId;
                        replyTopicResult(true, null);
                    } else {
                        replyTopicResult(false, getString(R.string.volley_error_service));
                    }
                } else {
                    // A missing message or one where Tools.noContainChinese returns true becomes
                    // the generic service error. SESSIONHASH_NOT_EXIST shows the expired-session
                    // message and opens the login screen.
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(ReplyTopicActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    replyTopicResult(false, failMsg);
                }
            }

        };

        //获取数据失败
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(ReplyTopicActivity.this.getBaseContext(), error);
                replyTopicResult(false, failMsg);
            }

        };

        // Tagged with QueueName so that finish can cancel it.
        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", replyListener, errorListener, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);

    }

    /**
     * Disabling the editor and showing the cover blocks input while a send is in progress.
     * Enabling reverses both and marks that no send is pending.
     */
    private void setReplyTopicWidgetEnabled(boolean enabled) {
        this.replyEt.setEnabled(enabled);
        int coverVisibility = enabled ? View.GONE : View.VISIBLE;
        coverView.setVisibility(coverVisibility);
    }

    /**
     * The single outcome handler for the post, image uploads and video failure. Success schedules
     * the closing animation, and failure re-enables the form and shows the message.
     */
    private void replyTopicResult(boolean isSuccess, String message) {
        if (isSuccess) {
            this.sendSuccess = true;
            String successHint;
            // The hint is picked by indexing with topicType, so each array covers types 0 to 5.
            // Edits use the editSuccess string.
            if (replyType == 1) {
                String[] hintArr = {"回复成功", "回复成功", "回答成功", "评论成功", "回复成功", "发言成功"};
                successHint = hintArr[topicType];
            } else if (replyType == 2) {
                String[] hintArr = {"引用成功", "引用成功", "评论成功", "回复成功", "引用成功", "引用成功"};
                successHint = hintArr[topicType];
            } else {
                successHint = getResources().getString(R.string.editSuccess);
            }
            mToast.setToastTitle(successHint);
            // The close waits 500 ms so the success toast is visible. The runnable is kept so
            // finish can cancel it.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    replyTopicTranslateAnimation(true);
                }
            };
            mHandler.postDelayed(mRunnable, 500);
        } else {
            this.sendSuccess = false;
            setReplyTopicWidgetEnabled(true);
            mToast.setToastTitle(message);
        }
    }

    //发送图片时，先压缩图片
    private void manageReplyTopicImageData(final ImageModel model) {
        // GIFs are uploaded as they are to keep the animation, and images already compressed on an
        // earlier attempt are not compressed again.
        if (model.isGIF()) {
            replySendImageService(model);
        } else if (model.isCompress()) {
            replySendImageService(model);
        } else {
            // Compression caps the image at 850 x 1200 in RGB_565 and writes it under a name taken
            // from the current time in milliseconds.
            String mFileName = String.valueOf(System.currentTimeMillis());
            File compressFile = new CompressHelper.Builder(this)
                    .setBitmapConfig(Bitmap.Config.RGB_565)
                    .setMaxWidth(850)
                    .setMaxHeight(1200)
                    .setQuality(100)
                    .setFileName(mFileName)
                    .build()
                    .compressToFile(model.getImageFile());
            // The compressed file replaces the model's file and is flagged, so a retry after a
            // failed upload reuses it.
            if (compressFile != null) {
                model.setCompress(true);
                model.setImageFile(compressFile);
                replySendImageService(model);
            } else {
                // An image that fails compression is dropped from the list and the send restarts.
                // The next scan moves on to the following local image or posts without it.
                imageModelList.remove(model);
                mAdapter.notifyDataSetChanged();
                replyTopicService();
            }
        }
    }

    //回复帖子发送图片服务
    private void replySendImageService(final ImageModel imageModel) {
        // The upload parameters are built from boardId and topicId. The multipart body gets the
        // GIF flag and the image file.
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.uploadImageParams(boardId, topicId, null);
        Response.ErrorListener errorListener = new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(ReplyTopicActivity.this.getBaseContext(), error);
                replyTopicResult(false, failMsg);
            }

        };

        Response.Listener<JSONObject> replyListener = new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    // The server's "data" field is the image URL. Writing it into the model
                    // removes the file prefix from that entry, so the next replyTopicService scan
                    // passes it.
                    String imageUrl = response.optString("data");
                    if (TextUtils.isEmpty(imageUrl)) {
                        replyTopicResult(false, getString(R.string.volley_error_service));
                    } else {
                        imageModel.setImageUrl(imageUrl);
                        replyTopicService();
                    }
                } else {
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(ReplyTopicActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    replyTopicResult(false, failMsg);
                }
            }
        };

        // Stored in uploadImageRequest so that replyTopicService can cancel it if a new send
        // starts while it is running.
        boolean isGIFImage = imageModel.isGIF();
        uploadImageRequest = new MultipartRequest("https://m.forum.example/newService/interface.php?", errorListener, replyListener,
                isGIFImage, imageModel.getImageFile(), paramsMap);
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest, QueueName);
    }

    //获取视频状态服务
    private void replyVideoStatusService() {
        // Also called again when the video service asks for a token refresh.
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        mRequest = specificRequest.sendVideoStatusService(mRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object object) {
                // When the server reports video as off, all video UI is hidden and any upload in
                // progress is stopped.
                boolean videoStatus = (Boolean) object;
                if (!videoStatus) {
                    videoBtn.setVisibility(View.GONE);
                    videoNumTv.setVisibility(View.GONE);
                    videoBg.setVisibility(View.GONE);
                    if (videoService != null) {
                        videoService.cancelUploadVideo();
                    }
                }
            }

            @Override
            public void specificRequestFail(String errorMsg) {
                mToast.setToastTitle(errorMsg);
            }
        });
    }

    //获取视频的播放源服务
    private void getReplyTopicVideoInfoService() {
        // Fetches the playback path for a video id and stores it in videoRequest, so deleting the
        // video can cancel it.
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        videoRequest = specificRequest.videoUriService(videoRequest, videoModel.getVideoId(), new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object object) {
                // Guards against the user removing the video before the response arrives.
                if (videoModel != null) {
                    videoModel.setVideoPath((String) object);
                    setAddVideoButtonValue();
                }
            }

            @Override
            public void specificRequestFail(String errorMsg) {
                mToast.setToastTitle(errorMsg);
            }
        });
    }

    //选择图片完成
    private void replyTopicImageSelectFinish(List<LocalMedia> list) {
        // Picker results replace the whole local selection. The placeholder and every local image
        // are removed, remote images are kept, and the newly picked files are appended after them.
        List<ImageModel> mImageModels = new ArrayList<>();
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (TextUtils.isEmpty(imageUrl) || imageUrl.startsWith(startWithFile)) {
                mImageModels.add(mImageModel);
            }
        }
        imageModelList.removeAll(mImageModels);

        boolean isBeyondSize = false;
        // Files that Tools.getImageModel could not open are skipped silently. Files that are too
        // large are skipped with one toast for the whole batch.
        for (LocalMedia mLocalMedia : list) {
            ImageModel mImageModel = Tools.getImageModel(mLocalMedia.getPath());
            if (mImageModel.getImageFile() != null) {
                if (mImageModel.isBeyondSize()) {
                    isBeyondSize = true;
                } else {
                    imageModelList.add(mImageModel);
                }
            }
        }
        if (isBeyondSize) {
            mToast.setToastTitle(getString(R.string.beyondSize));
        }
        // Restores the "add" tile when fewer than five images remain. The picker cap keeps the
        // total at most five.
        if (imageModelList.size() < 5) {
            imageModelList.add(new ImageModel());
        }
        mAdapter.notifyDataSetChanged();
        setReplyTopicImageNumTvValue();
    }

    //选择视频完成
    private void replyTopicVideoSelectFinish(String videoPath) {
        // The video is shown from its local path at once. Its id only arrives when the upload
        // succeeds.
        videoModel = new VideoModel();
        videoModel.setVideoPath(videoPath);
        setAddVideoButtonValue();

        // A new service is created for each selected video and kept so that finish, the delete
        // button and the status check can cancel it.
        videoService = new YOUKUVideoService(this);
        videoService.setUploadVideoListener(new YOUKUVideoService.UploadVideoListener() {
            @Override
            public void uploadUpdateToken() {
                // The uploader's token refresh is handled by re-running the video status request.
                replyVideoStatusService();
            }

            @Override
            public void uploadSuccess(String id) {
                if (videoModel != null) {
                    videoModel.setVideoId(id);
                }
                // A visible cover means the user already pressed send and replyTopicService
                // returned while waiting for this id, so the send resumes here.
                if (coverView.getVisibility() != View.GONE) {
                    replyTopicService();
                }
            }

            @Override
            public void uploadFail(String errorMsg) {
                // If a send was waiting on this upload, the form is unlocked. The video is then
                // detached so the user can post without it or pick again.
                if (coverView.getVisibility() != View.GONE) {
                    setReplyTopicWidgetEnabled(true);
                }
                if (videoModel != null) {
                    videoModel = null;
                    setAddVideoButtonValue();
                    mToast.setToastTitle(errorMsg);
                }
            }
        });
        videoService.uploadVideo(videoPath);
    }

    /**
     * Storage permission is requested first. When granted, the picker's cache directory is cleared
     * before the picker opens.
     */
    private void replyTopicGetPermission(final boolean album) {
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean granted) {
                if (granted) {
                    PictureFileUtils.deleteCacheDirFile(ReplyTopicActivity.this);
                    replyTopicCallSystemAlbum(album);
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
     * Opens the image picker, with the local images already chosen preselected and the remote ones
     * counted against the limit, or opens the single-video picker.
     */
    private void replyTopicCallSystemAlbum(boolean isImage) {
        PictureSelectionModel pictureSelectionModel;
        if (isImage) {
            int imageUrlCount = 0;
            ArrayList<LocalMedia> selectedList = new ArrayList<>();
            for (ImageModel mImageModel : imageModelList) {
                String imageUrl = mImageModel.getImageUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    break;
                }
                if (imageUrl.startsWith(startWithFile)) {
                    LocalMedia mLocalMedia = new LocalMedia();
                    mLocalMedia.setPath(imageUrl.replaceFirst(startWithFile, ""));
                    selectedList.add(mLocalMedia);
                } else {
                    // Remote images cannot be reselected in the picker, so they reduce the
                    // allowance. For example, two images kept from an edit leave maxSelectNum at 5
                    // - 2 = 3.
                    imageUrlCount++;
                }
            }

            pictureSelectionModel = PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .isGif(true)
                    .maxSelectNum(5 - imageUrlCount)
                    .selectionMedia(selectedList);
        } else {
            // Only one video can be chosen, and in-picker recording is capped at 300 seconds.
            pictureSelectionModel = PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .maxSelectNum(1)
                    .recordVideoSecond(300);
        }
        // 188 选择图片，189 选择视频
        pictureSelectionModel.theme(R.style.picture_black_style)
                .selectionMode(2)
                .previewImage(true)
                .forResult(isImage ? PictureConfig.CHOOSE_REQUEST : 189);
    }

    /**
     * true slides the content down and fades the backdrop out, then closes. false plays the
     * reverse on open. Each takes 300 ms, and fillAfter keeps the final position.
     */
    public void replyTopicTranslateAnimation(final boolean isHide) {
        Animation currentAnimation = contentLayout.getAnimation();
        // A new animation is ignored while one is running, so repeated back presses or taps cannot
        // start a second close.
        if (currentAnimation == null || currentAnimation.hasEnded()) {
            if (isHide && imm != null) {
                imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
            }
            AlphaAnimation alphaAnim;
            TranslateAnimation translateAnim;
            if (isHide) {
                alphaAnim = new AlphaAnimation(1.0f, 0.0f);
                translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 1.0f);
            } else {
                alphaAnim = new AlphaAnimation(0.0f, 1.0f);
                translateAnim = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1.0f,
                        Animation.RELATIVE_TO_SELF, 0.0f);
            }

            alphaAnim.setDuration(300);
            alphaAnim.setFillAfter(true);
            findViewById(R.id.reply_topic_bg).startAnimation(alphaAnim);
            translateAnim.setDuration(300);
            translateAnim.setFillAfter(true);
            contentLayout.startAnimation(translateAnim);

            // Only the hide animation ends the screen. The result is set before finish, so the
            // Intent keeps replyContent as sent even though finish then clears it for the draft.
            if (isHide) {
                translateAnim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        if (sendSuccess) {
                            Intent mIntent = new Intent();
                            mIntent.putExtra("replyType", replyType);
                            mIntent.putExtra("postId", postId);
                            mIntent.putExtra("content", replyContent);
                            setResult(Activity.RESULT_OK, mIntent);
                        }
                        finish();
                        overridePendingTransition(R.anim.fade_in, R.anim.fade_out);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });
            }
        }
    }

    //管理回复帖子内容
    private void managerReplyTopicContent() {
        // After a successful send the draft is emptied. Otherwise the trimmed editor text is kept.
        // Only new replies to topic types 1, 2 and 5 have a draft slot.
        if (sendSuccess) {
            replyContent = "";
        } else {
            replyContent = replyEt.getText().toString().trim();
        }
        ConfigurationManager cManager = new ConfigurationManager(this);
        if (topicType == 1 && replyType == 1) {
            cManager.manageReplyTopic(replyContent);
        } else if (topicType == 2 && replyType == 1) {
            cManager.manageReplyQuiz(replyContent);
        } else if (topicType == 5 && replyType == 1) {
            cManager.manageReplyDebate(replyContent);
        }
    }

    /**
     * Handles every button tap and the tap on the backdrop. Both send buttons share one branch and
     * differ only in the opinion they set.
     */
    @Override
    public void onClick(View v) {
        int btnId = v.getId();
        switch (btnId) {
            case R.id.reply_topic_disagree:
            case R.id.reply_topic_send:
                replyContent = replyEt.getText().toString().trim();
                // Text is trimmed before the check, so fewer than 4 characters, spaces excluded,
                // only shows a toast.
                if (replyContent.length() < 4) {
                    mToast.setToastTitle("内容字数不符合要求");
                } else {
                    if (topicType == 5 && replyType != 3) {
                        this.opinion = btnId == R.id.reply_topic_send ? "1" : "2";
                    }
                    replyTopicService();
                }
                break;
            case R.id.reply_topic_emoticon:
            case R.id.reply_topic_image:
            case R.id.reply_topic_video:
                // A button that is already selected does nothing; its panel is closed by the
                // keyboard listener when the text field regains the keyboard.
                if (!v.isSelected()) {
                    if (imm != null) {
                        imm.hideSoftInputFromWindow(replyEt.getWindowToken(), 0);
                    }
                    //延迟显示底部布局，按钮立即高亮
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bottomView.setVisibility(View.VISIBLE);
                        }
                    }, 350);
                    // Selecting one panel button deselects the other two and shows only its own
                    // content: the expression view, the image grid or the video tile.
                    v.setSelected(true);
                    if (v == emoticonBtn) {
                        imageBtn.setSelected(false);
                        videoBtn.setSelected(false);
                        expressionView.setVisibility(View.VISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        videoBg.setVisibility(View.INVISIBLE);
                    } else if (v == imageBtn) {
                        emoticonBtn.setSelected(false);
                        videoBtn.setSelected(false);
                        expressionView.setVisibility(View.INVISIBLE);
                        mRecyclerView.setVisibility(View.VISIBLE);
                        videoBg.setVisibility(View.INVISIBLE);
                    } else {
                        emoticonBtn.setSelected(false);
                        imageBtn.setSelected(false);
                        expressionView.setVisibility(View.INVISIBLE);
                        mRecyclerView.setVisibility(View.INVISIBLE);
                        videoBg.setVisibility(View.VISIBLE);
                    }
                }
                break;
            // The video tile only opens the picker while no video is attached. Once one is
            // attached, it is replaced through the delete control.
            case R.id.reply_topic_addVideo_btn: {
                if (videoModel == null) {
                    replyTopicGetPermission(false);
                }
            }
            break;
            // Removing a video cancels both its info request and its upload before clearing the
            // model. Neither callback can then bring it back.
            case R.id.reply_topic_addVideo_delete: {
                if (videoModel != null) {
                    Tools.cancelRequest(videoRequest);
                    if (videoService != null) {
                        videoService.cancelUploadVideo();
                    }
                    videoModel = null;
                    setAddVideoButtonValue();
                }
            }
            break;
            case R.id.replyTopic_layout: {
                replyTopicTranslateAnimation(true);
            }
            break;
            default:
                break;
        }
    }

    /**
     * An empty URL is the "add" tile and opens the image picker. Any other URL opens the viewer
     * over all real images, starting at the tapped one.
     */
    @Override
    public void onItemClick(String clickedUrl) {
        if (TextUtils.isEmpty(clickedUrl)) {
            replyTopicGetPermission(true);
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            int initPosition = 0;
            // The placeholder is last, so index i in the full list equals the index in imageUrls
            // for every real image.
            for (int i = 0; i < imageModelList.size(); i++) {
                String mImageUrl = imageModelList.get(i).getImageUrl();
                if (!TextUtils.isEmpty(mImageUrl)) {
                    if (mImageUrl.equals(clickedUrl)) {
                        initPosition = i;
                    }
                    imageUrls.add(mImageUrl);
                }
            }
            if (!imageUrls.isEmpty()) {
                Intent mIntent = new Intent(this, ShowImageActivity.class);
                mIntent.putExtra("showSaveButton", false);
                mIntent.putStringArrayListExtra("imageUrls", imageUrls);
                mIntent.putExtra("initPosition", initPosition);
                startActivity(mIntent);
            }
        }
    }

    /**
     * After removal, a list whose last entry has a URL was full and had no placeholder. For
     * example, removing one of five leaves four real images, and the "add" tile is appended again.
     */
    @Override
    public void deleteImageModel(ImageModel model) {
        imageModelList.remove(model);
        String imageUrl = imageModelList.get(imageModelList.size() - 1).getImageUrl();
        if (!TextUtils.isEmpty(imageUrl)) {
            imageModelList.add(new ImageModel());
        }
        mAdapter.notifyDataSetChanged();
        setReplyTopicImageNumTvValue();
    }

    /**
     * Back plays the hide animation, which then calls finish, instead of closing at once.
     */
    @Override
    public void onBackPressed() {
        replyTopicTranslateAnimation(true);
    }

    /**
     * Only RESULT_OK is handled. The image request code passes the whole picked list. The video
     * request code 189 uses only the first item's path, and an empty path or empty list shows the
     * failure toast.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent result) {
        super.onActivityResult(requestCode, resultCode, result);
        if (resultCode == RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(result);
                if (localMediaList != null) {
                    replyTopicImageSelectFinish(localMediaList);
                } else {
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }
            } else if (requestCode == 189) {
                List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(result);
                if (mediaList != null && mediaList.size() > 0) {
                    String videoPath = mediaList.get(0).getPath();
                    if (TextUtils.isEmpty(videoPath)) {
                        mToast.setToastTitle(getString(R.string.selectVideoFail));
                    } else {
                        replyTopicVideoSelectFinish(videoPath);
                    }
                } else {
                    mToast.setToastTitle(getString(R.string.selectVideoFail));
                }
            }
        }
    }

}
