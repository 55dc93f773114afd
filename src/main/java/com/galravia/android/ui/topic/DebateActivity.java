/*
 * Lets the user write and publish a debate post: a title, two opposing viewpoints, a description,
 * up to five images and one video, in a chosen board and optionally anonymous. onCreate builds the
 * views, then asks the server whether anonymous posting costs gold in the current board and
 * whether video upload is allowed. The send button checks field lengths and calls debateService,
 * which uploads local images one at a time and waits for the video id, re-entering itself after
 * each step until it can submit the post. coverView's visibility doubles as the flag for a send in
 * progress, which the video upload callbacks read. On success the activity finishes and opens
 * DetailActivity for the new topic.
 */
package com.galravia.android.ui.topic;

import android.Manifest;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.Intent;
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
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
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
import com.galravia.android.model.BoardModel;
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
import com.galravia.android.ui.fragment.SelectBoardFragment;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.ExpressionView;
import com.galravia.android.widget.custom_dialog.CustomDialog;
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
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;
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

import org.json.JSONObject;

/**
 * 辩论界面
 */
public class DebateActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener
        , ImageRecyclerAdapter.ImageRecyclerAdapterListener, View.OnTouchListener {

    /**
     * Passed to every PatchProxy.proxy call along with a per-method number; whenever the returned
     * result reports isSupported, the method returns at once and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private EditText titleEt;
    private ImageButton emoticonBtn;
    private ScrollView mScrollView;
    private RelativeLayout patternRl;
    private EditText agreeEt;
    private EditText disagreeEt;
    private EditText contentEt;
    private ImageButton imageBtn;
    private TextView imageNumTv;
    private ImageButton videoBtn;
    private TextView videoNumTv;
    /**
     * Both the grid and mAdapter are built over the same imageModelList instance, so list edits
     * here only need a notifyDataSetChanged to show.
     */
    private RecyclerView mRecyclerView;
    private ImageRecyclerAdapter mAdapter;
    private RelativeLayout videoBg;
    private SimpleDraweeView videoDrawee;
    private RelativeLayout bottomView;
    private CustomToast mToast;
    private Button sendBtn;
    private ExpressionView expressionView;
    private View coverView;
    private ImageButton anonymousBtn;
    private RelativeLayout anonymousRl;
    private CustomDialog goldDialog;

    private Button boardBtn;
    private BoardModel boardModel;
    /**
     * Holds the selected images in grid order. Entries whose URL starts with startWithFile are
     * local files still to be uploaded; after an upload the entry's URL is replaced with the one
     * the server returned.
     */
    private List<ImageModel> imageModelList;
    /**
     * Null means no video is attached; its video id is filled in only by the upload listener's
     * uploadSuccess callback.
     */
    private VideoModel videoModel;
    /**
     * Each request is kept so it can be cancelled before the same call is made again.
     */
    private CustomRequest anonymousRequest;
    private CustomRequest sendRequest;
    private MultipartRequest uploadImageRequest;
    private CustomRequest videoRequest;

    private GestureDetector mGestureDetector;
    /**
     * Minimum height of contentEt once any image or video is attached, fixed at 80dp;
     * contentMinHeight is the larger minimum used when there is none.
     */
    private int constantMinHeight;
    /**
     * Stays 0 until the keyboard first pops up, because only the keyboard listener in initView
     * assigns it.
     */
    private int contentMinHeight;
    private YOUKUVideoService videoService;
    /**
     * mHandler and mRunnable hold the delayed close that follows a successful post, so finish can
     * remove it.
     */
    private Handler mHandler;
    private Runnable mRunnable;
    /**
     * Prefix that marks an image URL as a local file; also added to local video paths for the
     * preview and stripped again before paths go to the picker.
     */
    private String startWithFile = "file://";

    /**
     * Gold cost of posting anonymously, as returned by the server; null until a non-empty value
     * arrives, and while null the post is always sent as not anonymous.
     */
    private String goldConsume;
    /**
     * The four strings below are trimmed copies of the inputs, taken when send is tapped;
     * debateService re-entries reuse these copies and do not re-read the fields.
     */
    private String titleStr;
    private String agreeStr;
    private String disagreeStr;
    private String contentStr;

    private void initialize() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1481, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Uses the board passed in the intent; without one it falls back to a fixed default board
        // id and name.
        Serializable mSerializable = getIntent().getSerializableExtra("boardModel");
        if (mSerializable != null) {
            boardModel = (BoardModel) mSerializable;
        } else {
            boardModel = new BoardModel();
            boardModel.setBoardId(13);
            boardModel.setBoardName("老干部闲聊");
        }

        // Must exist before initView, because the adapter and the global layout listener both read
        // this list.
        imageModelList = new ArrayList<>();
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Feeds touches on the scroll view (see onTouch) to mGestureListener.
        mGestureDetector = new GestureDetector(new mGestureListener());
        constantMinHeight = SystemConfiguration.dip2px(this, 80);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 1482, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        // Order matters: initialize sets boardModel before initView reads it, addToastView needs
        // the rootView that initView finds, and the two service calls touch views that must
        // already exist.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debate);
        initialize();
        initView();
        mToast = addToastView(rootView);
        nightModel(false);
        debateAnonymousService();
        debateVideoStatusService();

        // 200 ms after creation the soft keyboard is toggled, following the focus that initView
        // gave to titleEt.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1512, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 200);
    }

    @Override
    public void finish() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1483, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // If the user leaves before the delayed post-success runnable fires, removing it stops a
        // second finish and the DetailActivity launch.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
        // Stops any video upload still running, so its callbacks no longer drive this screen.
        if (videoService != null) {
            videoService.cancelUploadVideo();
        }
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1484, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // Every request this screen sends is queued under this name.
        QueueName = "debate_queue";
        rootView = (RelativeLayout) findViewById(R.id.debate_layout);
        titleTv.setText("站队");
        setNavStyle(false, true);

        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(this);
        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);
        // Recomputes the editor's minimum height each time the keyboard opens, and hides the emoji
        // panel because the keyboard is taking its place.
        mImmersionBar.setOnKeyboardListener(new OnKeyboardListener() {
            @Override
            public void onKeyboardChange(boolean isPopup, int keyboardHeight) {
                //键盘弹出，改变数值
                if (PatchProxy.proxy(new Object[]{new Byte(isPopup ? (byte) 1 : (byte) 0), new Integer(keyboardHeight)}, this, changeQuickRedirect, false, 1524, new Class[]{boolean.class, int.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (isPopup) {
                    emoticonBtn.setSelected(false);
                    expressionView.setVisibility(View.GONE);

                    // Space left for the description: screen height minus the navigation bar, two
                    // 50-dimen rows, the keyboard and 70dp. Example: 1920 − 200 − 2×150 − 800 −
                    // 210 = 410 px.
                    int screenHeight = SystemConfiguration.getScreenHeight(DebateActivity.this);
                    contentMinHeight = screenHeight - MainActivity.navigationHeight;
                    int titleHeight = (int) getResources().getDimension(R.dimen.height_50);
                    contentMinHeight = contentMinHeight - titleHeight * 2 - keyboardHeight;
                    contentMinHeight = contentMinHeight - SystemConfiguration.dip2px(DebateActivity.this, 70);
                }
            }
        });

        titleEt = (EditText) findViewById(R.id.debate_titleEt);
        RelativeLayout.LayoutParams titleParams = (RelativeLayout.LayoutParams) titleEt.getLayoutParams();
        // Pushes the title field below the navigation bar, whose height MainActivity supplies.
        titleParams.topMargin = MainActivity.navigationHeight;
        // The focus request comes before the listener is attached, so no callback fires here; the
        // onFocusChange(titleEt, true) call at the end of initView sets the emoji button state
        // instead.
        titleEt.requestFocus();
        titleEt.setOnFocusChangeListener(this);
        nightModelUtil.editTextCursorColor(titleEt);

        mScrollView = (ScrollView) findViewById(R.id.debate_sv);
        // Taps and scrolls on the blank part of the form go to mGestureDetector through onTouch.
        mScrollView.setOnTouchListener(this);

        patternRl = (RelativeLayout) findViewById(R.id.debate_pattern_Rl);
        // This button removes the example block (patternRl) from the form; see onClick.
        findViewById(R.id.debate_pattern_btn).setOnClickListener(this);
        agreeEt = (EditText) findViewById(R.id.debate_agreeEt);
        nightModelUtil.editTextCursorColor(agreeEt);
        agreeEt.setOnFocusChangeListener(this);
        disagreeEt = (EditText) findViewById(R.id.debate_disagreeEt);
        nightModelUtil.editTextCursorColor(disagreeEt);
        disagreeEt.setOnFocusChangeListener(this);
        contentEt = (EditText) findViewById(R.id.debate_contentEt);
        nightModelUtil.editTextCursorColor(contentEt);
        contentEt.setOnFocusChangeListener(this);
        contentEt.setOnTouchListener(null);

        emoticonBtn = (ImageButton) findViewById(R.id.debate_emoticon);
        emoticonBtn.setSelected(false);
        emoticonBtn.setOnClickListener(this);

        imageBtn = (ImageButton) findViewById(R.id.debate_image);
        imageBtn.setOnClickListener(this);
        imageNumTv = (TextView) findViewById(R.id.debate_image_tv);

        videoBtn = (ImageButton) findViewById(R.id.debate_video);
        videoBtn.setOnClickListener(this);
        videoNumTv = (TextView) findViewById(R.id.debate_video_tv);

        boardBtn = (Button) findViewById(R.id.debate_board);
        boardBtn.setBackground(getResources().getDrawable(R.drawable.stroke_select_board));
        boardBtn.setText(boardModel.getBoardName());
        boardBtn.setOnClickListener(this);

        // Runs on every layout pass. With no images and no video, contentEt may fill the space
        // computed on keyboard popup; otherwise it shrinks to 80dp so the media below stays in
        // view.
        mScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1525, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                int minHeight = constantMinHeight;
                if (imageModelList.size() == 0 && videoModel == null) {
                    minHeight = contentMinHeight;
                }
                // Only set when different, because setting the minimum height asks for another
                // layout, which would call this listener again.
                if (contentEt.getMinHeight() != minHeight) {
                    contentEt.setMinHeight(minHeight);
                }
            }
        });

        View shadowView = findViewById(R.id.debate_shadow);
        // Opaque black fading to transparent from the bottom edge, drawn as the shadow view's
        // background.
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, 0, Gravity.BOTTOM);
        shadowView.setBackgroundDrawable(mDrawable);
        initDebateRecyclerView();

        videoBg = (RelativeLayout) findViewById(R.id.debate_video_bg);
        videoDrawee = (SimpleDraweeView) findViewById(R.id.debate_video_drawee);
        // The video preview keeps a 16:9 ratio inside the side margins. Example: (1080 − 2×48) =
        // 984 px wide gives 984 × 9 / 16 = 553 px high.
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        int viewDraweeWidth = SystemConfiguration.getScreenWidth(this) - marginLeft * 2;
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) videoDrawee.getLayoutParams();
        mParams.height = viewDraweeWidth * 9 / 16;
        findViewById(R.id.debate_addVideo_delete).setOnClickListener(this);

        bottomView = (RelativeLayout) findViewById(R.id.debate_bottomView);
        expressionView = (ExpressionView) findViewById(R.id.debate_emoticonView);
        // The emoji panel inserts its picks into contentEt only.
        expressionView.setContentEt(contentEt);
        coverView = findViewById(R.id.debate_coverView);

        anonymousRl = (RelativeLayout) findViewById(R.id.debate_anonymous_rl);
        anonymousBtn = (ImageButton) findViewById(R.id.debate_anonymous_btn);
        anonymousBtn.setOnClickListener(this);
        // Sets the emoji button disabled and dimmed, since the title field holds focus at start.
        onFocusChange(titleEt, true);

        // Records an analytics event when the screen is set up.
        MobclickAgent.onEvent(this, "zuoyou");
    }

    private void initDebateRecyclerView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1485, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        mRecyclerView = (RecyclerView) findViewById(R.id.debate_recycler);
        int margin = (int) getResources().getDimension(R.dimen.normal_margin_small);
        int marginLeft = (int) getResources().getDimension(R.dimen.select_image);
        // Three square-ish cells fill the width between the side margins and two gaps. Example:
        // (1080 − 2×48 − 2×24) / 3 = 312 px per item.
        int itemHeight = (SystemConfiguration.getScreenWidth(this) - marginLeft * 2 - margin * 2) / 3;
        mRecyclerView.addItemDecoration(new RecyclerItemDecoration(margin, (int) (margin * 0.5)));
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 3));
        mAdapter = new ImageRecyclerAdapter(this, itemHeight, imageModelList);
        mAdapter.setImageRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);
        // Items can be dragged to reorder; the long press caught below starts the drag explicitly.
        final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        mHelper.attachToRecyclerView(mRecyclerView);
        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
            @Override
            public void onLongClick(RecyclerView.ViewHolder vh) {
                if (PatchProxy.proxy(new Object[]{vh}, this, changeQuickRedirect, false, 1526, new Class[]{RecyclerView.ViewHolder.class}, Void.TYPE).isSupported) {
                    return;
                }
                mHelper.startDrag(vh);
            }
        });
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1486, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        // Each nightModelUtil call takes the day resource first and the night resource second.
        nightModelUtil.backgroundColor(rootView, R.color.nav_bg_d, R.color.item_normal_n);
        nightModelUtil.backgroundColor(titleEt, R.color.nav_bg_d, R.color.item_normal_n);
        nightModelUtil.textColor(titleEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(titleEt, R.color.color_c6, R.color.color_6);
        // Null once the user has removed the example block, so it is skipped from then on.
        if (patternRl != null) {
            nightModelUtil.backgroundDrawable(patternRl, R.drawable.shape_debate_pattern_d, R.drawable.shape_debate_pattern_n);
        }

        // Divider lines are a flat gray: 0x555555 at night, 0xdddddd by day.
        int lineColor = nightModelUtil.isNightModel() ? 0x55 : 0xdd;
        lineColor = Color.rgb(lineColor, lineColor, lineColor);
        findViewById(R.id.debate_line_one).setBackgroundColor(lineColor);
        findViewById(R.id.debate_line_two).setBackgroundColor(lineColor);
        findViewById(R.id.custom_line).setBackgroundColor(lineColor);

        nightModelUtil.textColor(agreeEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(agreeEt, R.color.color_c6, R.color.color_6);
        nightModelUtil.textColor(disagreeEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(disagreeEt, R.color.color_c6, R.color.color_6);

        nightModelUtil.textColor(contentEt, R.color.word_color_d, R.color.word_color_n);
        nightModelUtil.hintTextColor(contentEt, R.color.color_c6, R.color.color_6);

        nightModelUtil.setImageDrawable(emoticonBtn, R.drawable.selector_emoticon_keyboard_d, R.drawable.selector_emoticon_keyboard_n);
        nightModelUtil.setImageDrawable(imageBtn, R.mipmap.add_image_d, R.mipmap.add_image_n);
        nightModelUtil.setImageDrawable(videoBtn, R.mipmap.add_video_d, R.mipmap.add_video_n);

        nightModelUtil.backgroundColor(bottomView, R.color.nav_bg_d, R.color.nav_bg_n);
        boardBtn.setAlpha(backBtn.getAlpha());
        nightModelUtil.backgroundColor(expressionView, R.color.emoji_bg_d, R.color.emoji_bg_n);

        // The emoji panel and the image cells are only redrawn when the mode actually changed, not
        // on the first call from onCreate.
        if (modeChanged) {
            expressionView.expressionNightModel();
            mAdapter.notifyDataSetChanged();
        }

        int background, roundColor;
        if (nightModelUtil.isNightModel()) {
            background = R.drawable.stroke_image_true_n;
            roundColor = R.color.view_bg_n;
        } else {
            background = R.drawable.stroke_image_true_d;
            roundColor = R.color.view_bg_d;
        }

        videoDrawee.setBackground(getResources().getDrawable(background));
        GenericDraweeHierarchy hierarchy = videoDrawee.getHierarchy();
        RoundingParams roundingParams = hierarchy.getRoundingParams();
        // The preview may have no rounding set yet; one is created from the corner radius
        // dimension.
        if (roundingParams == null) {
            roundingParams = RoundingParams.fromCornersRadius(getResources().getDimension(R.dimen.corner_image));
        }
        // The overlay color is painted outside the rounded corners, so it is set to the current
        // background color to keep the corners looking cut.
        roundingParams.setOverlayColor(getResources().getColor(roundColor));
        hierarchy.setRoundingParams(roundingParams);
        nightModelUtil.backgroundDrawable(anonymousBtn, R.drawable.selector_anonymous_d, R.drawable.selector_anonymous_n);

        // An open board picker is themed too, with the same mode-changed flag.
        android.app.Fragment boardFragment = getFragmentManager().findFragmentByTag("SelectBoardFragment");
        if (boardFragment != null) {
            ((SelectBoardFragment) boardFragment).selectBoardNightModel(nightModelUtil, modeChanged);
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1487, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // After 300 ms the form scrolls back to the top.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1527, new Class[0], Void.TYPE).isSupported) {
                    mScrollView.fullScroll(View.FOCUS_UP);
                }
            }
        }, 300);
    }


    /**
     * 设置添加图片的张数
     */
    private void setDebateImageNumTvValue() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1488, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        int imageCount = imageModelList.size();
        // The image count badge is hidden when the list is empty and otherwise shows the count,
        // e.g. "3".
        if (imageCount == 0) {
            imageNumTv.setVisibility(View.GONE);
            imageNumTv.setText("");
        } else {
            imageNumTv.setVisibility(View.VISIBLE);
            imageNumTv.setText(String.valueOf(imageCount));
        }
    }

    /**
     * 判段添加视频按钮的状态
     */
    private void setAddVideoButtonValue() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1489, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (videoModel == null) {
            videoNumTv.setVisibility(View.GONE);
            videoBg.setVisibility(View.GONE);
            // An empty URI clears the old preview when the video is removed.
            videoDrawee.setImageURI("");
        } else {
            videoNumTv.setVisibility(View.VISIBLE);
            videoBg.setVisibility(View.VISIBLE);
            String videoPath = videoModel.getVideoPath();
            if (videoPath != null) {
                if (!videoPath.startsWith("http")) {
                    videoPath = startWithFile + videoPath;
                }
                videoDrawee.setImageURI(videoPath);
            }
        }

    }

    /**
     * 设置图片的RecyclerView的高度
     */
    private void updateRecyclerHeight() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1490, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Height = (item height + small margin) × number of rows of three. Example: 4 images with
        // 312 + 24 = 336 px per row gives ceil(4/3) = 2 rows = 672 px; an empty list gives 0.
        int itemHeight = mAdapter.getItemHeight() + (int) getResources().getDimension(R.dimen.normal_margin_small);
        int mHeight = itemHeight * (int) Math.ceil(imageModelList.size() / 3f);
        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();
        if (mParams.height != mHeight) {
            mParams.height = mHeight;
        }
    }

    public void setToastTips(String message) {
        if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1491, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        mToast.setToastTitle(message);
        // Moves the toast above views added later, such as the board picker fragment.
        rootView.bringChildToFront(mToast);
    }

    /**
     * 匿名服务
     */
    private void debateAnonymousService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1492, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Before each query the old request is cancelled and anonymous posting is reset: no cost,
        // button unselected, row hidden. Only a reply carrying a non-empty cost shows the row
        // again.
        Tools.cancelRequest(anonymousRequest);
        goldConsume = null;
        if (anonymousBtn.isSelected()) {
            anonymousBtn.setSelected(false);
        }
        anonymousRl.setVisibility(View.GONE);

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.anonymousStatusParams(boardModel.getBoardId());
        // No error listener is given, so a failed query leaves the anonymous row hidden and
        // goldConsume null.
        anonymousRequest = new CustomRequest("https://m.service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1528, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (ParseJsonData.parseResultCode(response)) {
                    String goldNumStr = new ParseJsonData().parseAnonymousStatus(response);
                    if (!TextUtils.isEmpty(goldNumStr)) {
                        goldConsume = goldNumStr;
                        anonymousRl.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, null, paramsMap);
        // Queued with a timeout argument of 3.
        CustomApplication.getInstance().addRequestQueueWithTimeOut(anonymousRequest, QueueName, 3);
    }

    private void debateService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1493, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // Locks the title and content fields and shows coverView; the visible cover also tells the
        // video upload listener that a send is waiting.
        setDebateWidgetEnabled(false);
        Tools.cancelRequest(sendRequest);
        // A restart drops any image upload still running from an earlier attempt.
        if (uploadImageRequest != null && uploadImageRequest.running) {
            uploadImageRequest.cancel();
        }
        mToast.setToastTitle(getString(R.string.sending));

        if (videoModel != null) {
            String videoId = videoModel.getVideoId();
            // While the video has no id yet, sending stops here with the cover still shown;
            // uploadSuccess calls debateService again once the id arrives, and uploadFail unlocks
            // the form.
            if (videoId == null) return;
            // The embed tag is appended to contentStr itself, and contentStr is reused on
            // re-entry, so the check keeps the tag from being added twice.
            if (!contentStr.contains(videoId)) {
                contentStr = contentStr + "<embed src=\"http://player.youku.com/embed/" + videoId + "\"/>";
            }
        }

        String anonymous;
        // Sent as anonymous ("1") only when the server gave a cost, the button is visible and the
        // user selected it; otherwise "0".
        if (goldConsume == null || anonymousBtn.getVisibility() != View.VISIBLE || !anonymousBtn.isSelected()) {
            anonymous = "0";
        } else {
            anonymous = "1";
        }

        // 本地图片需先逐张上传，全部上传后再发帖
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (imageUrl.startsWith(startWithFile)) {
                manageDebateImageData(mImageModel, anonymous);
                return;
            }
        }

        // Reached only once every image has a server URL and any video has its id.
        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("type", "5");
        infoMap.put("title", titleStr);
        infoMap.put("positiveView", agreeStr);
        infoMap.put("negativeView", disagreeStr);
        infoMap.put("content", contentStr);
        infoMap.put("forum_id", String.valueOf(boardModel.getBoardId()));
        infoMap.put("anonymous", anonymous);

        // Capacity 5 matches the image limit set in debateCallSystemAlbum.
        List<String> imageUrls = new ArrayList<>(5);
        for (ImageModel mImageModel : imageModelList) {
            imageUrls.add(mImageModel.getImageUrl());
        }
        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageTopicParams(0, infoMap, imageUrls);
        sendRequest = new CustomRequest("https://m.service.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1529, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (ParseJsonData.parseResultCode(response)) {
                    int returnTopicId = ParseJsonData.parsePostTopicSuccess(response);
                    // A zero topic id is reported as the generic service error even though the
                    // result code was success.
                    if (returnTopicId != 0) {
                        debateResult(returnTopicId, null);
                    } else {
                        debateResult(0, getString(R.string.volley_error_service));
                    }
                } else {
                    // Server messages are filtered: empty becomes the generic error; an expired
                    // session shows the past-due message and opens login; INSUFFICIENT_COINS is
                    // passed on as is so debateResult shows the gold dialog; other messages for
                    // which Tools.noContainChinese is true become the generic error.
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DebateActivity.this, null);
                    } else if (!"INSUFFICIENT_COINS".equals(failMsg) && Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    debateResult(0, failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1530, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                // Network and server failures are turned into a readable message by
                // VolleyErrorHelper.
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), e);
                debateResult(0, failMsg);
            }
        }, paramsMap);
        // Unlike the anonymous status query, this request is queued without a timeout argument.
        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    private void setDebateWidgetEnabled(boolean enabled) {
        if (PatchProxy.proxy(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1494, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        titleEt.setEnabled(enabled);
        contentEt.setEnabled(enabled);
        // Enabled hides the cover, disabled shows it; the cover's visibility is the shared "send
        // pending" flag.
        int visibility = enabled ? View.GONE : View.VISIBLE;
        coverView.setVisibility(visibility);
    }

    private void debateResult(int topicId, final String failMsg) {
        if (PatchProxy.proxy(new Object[]{new Integer(topicId), failMsg}, this, changeQuickRedirect, false, 1495, new Class[]{Integer.TYPE, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // A non-zero topicId means success; any other value is treated as a failure that carries
        // failMsg.
        if (topicId != 0) {
            // The send button stays disabled after success so the same post cannot be sent again
            // during the delay.
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.postSuccess));
            // Kept in fields so finish can remove the runnable if the user leaves first.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1531, new Class[0], Void.TYPE).isSupported) {
                        return;
                    }
                    // Finishes first, then opens the new topic 350 ms later, 700 ms after the
                    // success toast in all.
                    finish();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1532, new Class[0], Void.TYPE).isSupported) {
                                return;
                            }
                            // Opens the new topic from its first page; the other extras are all
                            // passed as 0.
                            Intent mIntent = new Intent(getApplication(), DetailActivity.class);
                            mIntent.putExtra("topicId", topicId);
                            mIntent.putExtra("posterId", 0);
                            mIntent.putExtra("appointPage", 1);
                            mIntent.putExtra("floorId", 0);
                            mIntent.putExtra("adId", 0);
                            mIntent.putExtra("containGold", 0);

                            startActivity(mIntent);
                        }
                    }, 350);
                }
            };
            mHandler.postDelayed(mRunnable, 350);

        } else {
            // Any failure unlocks the form so the user can edit and send again.
            setDebateWidgetEnabled(true);
            // Lack of gold clears the toast and shows a dialog instead of the raw server code.
            if ("INSUFFICIENT_COINS".equals(failMsg)) {
                mToast.setToastTitle(null);
                String dialogTitle = getString(R.string.goldNotEnough);
                new CustomDialog(this, 6, dialogTitle, "").show();
            } else {
                mToast.setToastTitle(failMsg);
            }
        }
    }


    private void manageDebateImageData(ImageModel model, String anonymous) {
        if (PatchProxy.proxy(new Object[]{model, anonymous}, this, changeQuickRedirect, false, 1496, new Class[]{ImageModel.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // GIFs are uploaded as they are; other images are compressed once, and the compressed flag
        // stops a retry from compressing the same image again.
        if (model.isGIF()) {
            debateSendImageService(model, anonymous);
        } else {
            if (model.isCompress()) {
                debateSendImageService(model, anonymous);
            } else {
                // The current time in milliseconds names the compressed file, so each compression
                // gets a new name.
                String mFileName = String.valueOf(System.currentTimeMillis());
                // Scales down to fit within 850×1200 in RGB_565 at quality 100.
                File compressFile = new CompressHelper.Builder(this)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setMaxWidth(850)
                        .setMaxHeight(1200)
                        .setQuality(100)
                        .setFileName(mFileName)
                        .build()
                        .compressToFile(model.getImageFile());

                if (compressFile != null) {
                    model.setCompress(true);
                    model.setImageFile(compressFile);
                    debateSendImageService(model, anonymous);
                } else {
                    // An image that cannot be compressed is dropped, and debateService starts
                    // again with the next local image, or posts if none is left.
                    imageModelList.remove(model);
                    updateRecyclerHeight();
                    mAdapter.notifyDataSetChanged();
                    debateService();
                }
            }
        }
    }

    private void debateSendImageService(final ImageModel imageModel, String anonymous) {
        if (PatchProxy.proxy(new Object[]{imageModel, anonymous}, this, changeQuickRedirect, false, 1497, new Class[]{ImageModel.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        RequestService mService = new RequestService(this);
        // Upload parameters carry the board id and the anonymous flag.
        Map<String, String> paramsMap = mService.uploadImageParams(boardModel.getBoardId(), 0, anonymous);
        // MultipartRequest takes the error listener before the success listener.
        uploadImageRequest = new MultipartRequest("https://m.service.example/newService/interface.php?", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError e) {
                if (PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1513, new Class[]{VolleyError.class}, Void.TYPE).isSupported) {
                    return;
                }
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), e);
                debateResult(0, failMsg);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (PatchProxy.proxy(new Object[]{response}, this, changeQuickRedirect, false, 1514, new Class[]{JSONObject.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (ParseJsonData.parseResultCode(response)) {
                    // The uploaded image's server URL comes back in "data"; storing it on the
                    // model takes away the local prefix, so the next debateService pass moves to
                    // the next image.
                    String imageUrl = response.optString("data");
                    if (TextUtils.isEmpty(imageUrl)) {
                        debateResult(0, getString(R.string.volley_error_service));
                    } else {
                        imageModel.setImageUrl(imageUrl);
                        debateService();
                    }
                } else {
                    // Same filtering as for the post reply, except that INSUFFICIENT_COINS has no
                    // special case here.
                    String failMsg = response.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(DebateActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    debateResult(0, failMsg);
                }
            }
        }, imageModel.isGIF(), imageModel.getImageFile(), paramsMap);
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest, QueueName);
    }

    private void debateVideoStatusService() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1498, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        // The previous videoRequest is passed in and the returned request replaces it.
        videoRequest = specificRequest.sendVideoStatusService(videoRequest, new SpecificRequest.SpecificRequestListener() {
            @Override
            public void specificRequestSuccess(Object result) {
                if (PatchProxy.proxy(new Object[]{result}, this, changeQuickRedirect, false, 1515, new Class[]{Object.class}, Void.TYPE).isSupported) {
                    return;
                }
                // The result must be a Boolean; false means video upload is turned off, so every
                // video control is hidden and any running upload is cancelled.
                boolean videoStatus = (boolean) result;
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
            public void specificRequestFail(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1516, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                mToast.setToastTitle(message);
            }
        });
    }

    /**
     * 插入选中的图片
     */
    private void debateImageSelectFinish(List<LocalMedia> list) {
        if (PatchProxy.proxy(new Object[]{list}, this, changeQuickRedirect, false, 1499, new Class[]{List.class}, Void.TYPE).isSupported) {
            return;
        }
        List<ImageModel> mImageModels = new ArrayList<>();
        // Local entries are removed first because the picker was opened with them preselected and
        // returns the full new local set; images already uploaded are kept. Example: 2 uploaded +
        // 1 local, picker returns 3 local, list becomes 2 uploaded + 3 local.
        for (ImageModel mImageModel : imageModelList) {
            String imageUrl = mImageModel.getImageUrl();
            if (imageUrl.startsWith(startWithFile)) {
                mImageModels.add(mImageModel);
            }
        }

        imageModelList.removeAll(mImageModels);

        boolean isBeyondSize = false;
        for (LocalMedia mLocalMedia : list) {
            String photoPath = mLocalMedia.getPath();
            ImageModel mImageModel = Tools.getImageModel(photoPath);
            // Picks with no usable file are skipped without notice; those over the size limit are
            // skipped and reported once by the toast below.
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

        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setDebateImageNumTvValue();

        // Focus is recorded now because the delayed scroll to the bottom can move it; it is
        // restored to the title or content field afterwards.
        final boolean titleEtHasFocus = titleEt.hasFocus();
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1517, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                mScrollView.fullScroll(View.FOCUS_DOWN);
                if (titleEtHasFocus) {
                    titleEt.requestFocus();
                } else {
                    contentEt.requestFocus();
                }
            }
        }, 350);
    }

    private void debateVideoSelectFinish(String videoPath) {
        if (PatchProxy.proxy(new Object[]{videoPath}, this, changeQuickRedirect, false, 1500, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        // Picking a video replaces any earlier one and starts its upload right away, before send
        // is tapped.
        videoModel = new VideoModel();
        videoModel.setVideoPath(videoPath);
        setAddVideoButtonValue();

        final boolean titleEtHasFocus = titleEt.hasFocus();
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1518, new Class[0], Void.TYPE).isSupported) {
                    return;
                }
                mScrollView.fullScroll(View.FOCUS_DOWN);
                if (titleEtHasFocus) {
                    titleEt.requestFocus();
                } else {
                    contentEt.requestFocus();
                }
            }
        }, 350);

        // A fresh service is made for each video; finish and the delete button cancel the current
        // one.
        videoService = new YOUKUVideoService(this);
        videoService.setUploadVideoListener(new YOUKUVideoService.UploadVideoListener() {
            @Override
            public void uploadUpdateToken() {
                if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1519, new Class[0], Void.TYPE).isSupported) {
                    // The token callback re-runs the video status query, which may also hide video
                    // controls and cancel the upload.
                    debateVideoStatusService();
                }
            }

            @Override
            public void uploadSuccess(String videoId) {
                if (PatchProxy.proxy(new Object[]{videoId}, this, changeQuickRedirect, false, 1520, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                if (videoModel != null) {
                    videoModel.setVideoId(videoId);
                }
                // A visible cover means send was tapped while the upload ran, so sending resumes
                // now that the id is set.
                if (coverView.getVisibility() != View.GONE) {
                    debateService();
                }
            }

            @Override
            public void uploadFail(String message) {
                if (PatchProxy.proxy(new Object[]{message}, this, changeQuickRedirect, false, 1521, new Class[]{String.class}, Void.TYPE).isSupported) {
                    return;
                }
                // A pending send is unlocked, since it cannot finish without the video.
                if (coverView.getVisibility() != View.GONE) {
                    setDebateWidgetEnabled(true);
                }

                // The toast only appears if a video is still attached; after the user deleted it,
                // videoModel is already null and the failure stays silent.
                if (videoModel != null) {
                    videoModel = null;
                    setAddVideoButtonValue();
                    mToast.setToastTitle(message);
                }
            }
        });
        videoService.uploadVideo(videoPath);
    }


    /**
     * 申请存储权限后打开相册
     */
    private void debateGetPermission(final boolean album) {
        if (PatchProxy.proxy(new Object[]{new Byte(album ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1501, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Images and videos both need storage permission; album picks which picker opens once it
        // is granted.
        RxPermissions rxPermissions = new RxPermissions(this);
        rxPermissions.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean isGranted) {
                        if (PatchProxy.proxy(new Object[]{isGranted}, this, changeQuickRedirect, false, 1522, new Class[]{Boolean.class}, Void.TYPE).isSupported) {
                            return;
                        }
                        if (isGranted) {
                            // Clears the picker's cache folder before each new selection.
                            PictureFileUtils.deleteCacheDirFile(DebateActivity.this);
                            debateCallSystemAlbum(album);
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
     * 打开相册选择图片和视频
     */
    private void debateCallSystemAlbum(boolean album) {
        if (PatchProxy.proxy(new Object[]{new Byte(album ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1502, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }

        PictureSelectionModel pictureSelectionModel = null;
        if (album) {
            // Five slots minus images already uploaded; local images are passed in preselected
            // with the file prefix removed. Example: 2 uploaded + 1 local gives max 3 with 1
            // preselected.
            int maxImageCount = 5;
            ArrayList<LocalMedia> selectedList = new ArrayList<>();
            for (ImageModel mImageModel : imageModelList) {
                String imageUrl = mImageModel.getImageUrl();
                if (imageUrl.startsWith(startWithFile)) {
                    LocalMedia mLocalMedia = new LocalMedia();
                    imageUrl = imageUrl.replaceFirst(startWithFile, "");
                    mLocalMedia.setPath(imageUrl);
                    selectedList.add(mLocalMedia);
                } else {
                    maxImageCount--;
                }
            }

            // A count of 0 means five images are already uploaded, so the picker is not opened.
            if (maxImageCount != 0) {
                pictureSelectionModel = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .isGif(true)
                        .maxSelectNum(maxImageCount)
                        .selectionMedia(selectedList);
            } else {
                mToast.setToastTitle("当前只能添加5张图片");
            }
        } else {
            // Only one video is allowed, with recording capped at 300 seconds.
            if (videoModel == null) {
                pictureSelectionModel = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofVideo())
                        .maxSelectNum(1)
                        .recordVideoSecond(300);
            } else {
                mToast.setToastTitle("当前只能添加一个视频");
            }
        }

        if (pictureSelectionModel != null) {
            // Image picks return under CHOOSE_REQUEST and video picks under 189; onActivityResult
            // uses these codes to tell them apart.
            pictureSelectionModel.theme(R.style.picture_black_style)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .forResult(album ? PictureConfig.CHOOSE_REQUEST : 189);
        }
    }

    /**
     * 设置输入框是否可用，并相应隐藏或弹出键盘
     */
    public void setDebateEtEnable(boolean enable) {
        if (PatchProxy.proxy(new Object[]{new Byte(enable ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1503, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        titleEt.setEnabled(enable);
        contentEt.setEnabled(enable);
        // Disabling hides the keyboard; enabling brings it back only when the emoji panel is not
        // showing, since the panel takes the keyboard's place.
        if (!enable && imm != null) {
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
        }
        if (enable && expressionView.getVisibility() == View.GONE && imm != null) {
            imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * 选择版块之后，修改按钮的名称，重新请求服务
     */
    public void debateSelectBoard(BoardModel boardModel) {
        if (PatchProxy.proxy(new Object[]{boardModel}, this, changeQuickRedirect, false, 1504, new Class[]{BoardModel.class}, Void.TYPE).isSupported) {
            return;
        }
        // Nothing changes if the same board is chosen again; a new board re-queries anonymous
        // posting, because the cost is fetched per board.
        if (this.boardModel.getBoardId() != boardModel.getBoardId()) {
            this.boardModel = boardModel;
            boardBtn.setText(this.boardModel.getBoardName());
            debateAnonymousService();
        }
    }

    @Override
    public void onFocusChange(View view, boolean hasFocus) {
        if (PatchProxy.proxy(new Object[]{view, new Byte(hasFocus ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 1505, new Class[]{View.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The emoji button works only for the description: it is enabled when the reporting view
        // is contentEt and dimmed to 0.6 for the other three fields.
        boolean isEnabled = view == contentEt;
        emoticonBtn.setEnabled(isEnabled);
        emoticonBtn.setAlpha(isEnabled ? 1f : 0.6f);
        if (view == contentEt && hasFocus) {
            // Scrolls the form so the description starts at the top of the view.
            mScrollView.setScrollY(contentEt.getTop());
        }
    }

    @Override
    public void onClick(View view) {
        if (PatchProxy.proxy(new Object[]{view}, this, changeQuickRedirect, false, 1506, new Class[]{View.class}, Void.TYPE).isSupported) {
            return;
        }
        if (view == sendBtn) {
            titleStr = titleEt.getText().toString().trim();
            agreeStr = agreeEt.getText().toString().trim();
            disagreeStr = disagreeEt.getText().toString().trim();
            contentStr = contentEt.getText().toString().trim();

            StringBuilder failHint = new StringBuilder();
            // Checks in order: title at least 4 characters, each viewpoint 1 to 10, description at
            // least 4; only the first failing field is named. Example: title "abc" gives a toast
            // for the title even if the rest are empty.
            if (titleStr.length() < 4) {
                failHint.append("辩题");
            } else if (agreeStr.length() < 1 || agreeStr.length() > 10) {
                failHint.append("正方观点");
            } else if (disagreeStr.length() < 1 || disagreeStr.length() > 10) {
                failHint.append("反方观点");
            } else if (contentStr.length() < 4) {
                failHint.append("描述");
            } else {
                debateService();
            }

            if (failHint.length() != 0) {
                failHint.append("字数不符合要求");
                mToast.setToastTitle(failHint.toString());
            }
            // The analytics event is logged on every tap of send, whether or not the check passed.
            MobclickAgent.onEvent(this, "fabu");
            return;
        }
        switch (view.getId()) {
            case R.id.debate_pattern_btn:
                // Removes the example block from the scroll view's LinearLayout child and clears
                // patternRl, which nightModel then skips; the button is disabled so this runs
                // once.
                view.setEnabled(false);
                for (int i = 0; i < mScrollView.getChildCount(); i++) {
                    View subView = mScrollView.getChildAt(i);
                    if (subView instanceof LinearLayout) {
                        ((LinearLayout) subView).removeView(patternRl);
                        patternRl = null;
                    }
                }
                break;

            case R.id.debate_emoticon:
                // Closing the panel brings the keyboard back. Opening it hides the keyboard first
                // and shows the panel 350 ms later, so the two do not appear together.
                boolean isSelected = emoticonBtn.isSelected();
                if (isSelected) {
                    emoticonBtn.setSelected(false);
                    expressionView.setVisibility(View.GONE);
                    if (imm != null) {
                        imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                    }
                } else {
                    emoticonBtn.setSelected(true);
                    imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1523, new Class[0], Void.TYPE).isSupported) {
                                expressionView.setVisibility(View.VISIBLE);
                            }
                        }
                    }, 350);
                }

                break;

            case R.id.debate_image:
                debateGetPermission(true);
                break;

            case R.id.debate_video:
                debateGetPermission(false);
                break;

            case R.id.debate_addVideo_delete:
                // Deleting a video also cancels its upload, so no late uploadSuccess fills in an
                // id.
                if (videoModel != null) {
                    if (videoService != null) {
                        videoService.cancelUploadVideo();
                    }
                    videoModel = null;
                    setAddVideoButtonValue();
                }
                break;

            case R.id.debate_board:
                // The fields are locked and the keyboard hidden while the board picker covers the
                // screen; the picker gets the current board and is added under a tag that
                // nightModel and onBackPressed look up.
                setDebateEtEnable(false);
                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                android.app.Fragment mFragment = new SelectBoardFragment();
                Bundle mBundle = new Bundle();
                mBundle.putSerializable("boardModel", boardModel);
                mFragment.setArguments(mBundle);
                mTransaction.add(R.id.debate_layout, mFragment, "SelectBoardFragment");
                mTransaction.commitAllowingStateLoss();
                break;

            case R.id.debate_anonymous_btn:
                // Selecting shows a dialog with the current gold cost; the dialog is built once
                // and later only gets its message updated with the latest goldConsume.
                view.setSelected(!view.isSelected());
                if (view.isSelected()) {
                    if (goldDialog == null) {
                        String dialogTitle = "匿名后别人将不会看到你的信息,每天首次使用不消耗仙贝。";
                        goldDialog = new CustomDialog(this, 8, dialogTitle, goldConsume);
                    } else {
                        goldDialog.setDialogMessage(goldConsume);
                    }
                    goldDialog.show();
                }
                break;
        }
    }

    @Override
    public void onItemClick(final String imageUrl) {
        if (PatchProxy.proxy(new Object[]{imageUrl}, this, changeQuickRedirect, false, 1507, new Class[]{String.class}, Void.TYPE).isSupported) {
            return;
        }
        ArrayList<String> imageUrls = new ArrayList<>();
        // Every image URL is passed to the viewer, and it opens at the index of the matching URL
        // (the last match if the same URL appears twice). Example: tapping the second of three
        // opens at index 1.
        int initPosition = 0;
        for (int i = 0; i < imageModelList.size(); i++) {
            String mImageUrl = imageModelList.get(i).getImageUrl();
            if (mImageUrl.equals(imageUrl)) {
                initPosition = i;
            }
            imageUrls.add(mImageUrl);
        }

        if (!imageUrls.isEmpty()) {
            Intent mIntent = new Intent(this, ShowImageActivity.class);
            mIntent.putExtra("showSaveButton", false);
            mIntent.putStringArrayListExtra("imageUrls", imageUrls);
            mIntent.putExtra("initPosition", initPosition);
            startActivity(mIntent);
        }
    }

    @Override
    public void deleteImageModel(ImageModel model) {
        if (PatchProxy.proxy(new Object[]{model}, this, changeQuickRedirect, false, 1508, new Class[]{ImageModel.class}, Void.TYPE).isSupported) {
            return;
        }
        // Keeps the grid height, the cells and the count badge in step after a removal.
        imageModelList.remove(model);
        updateRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setDebateImageNumTvValue();
    }

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        PatchProxyResult result = PatchProxy.proxy(new Object[]{view, event}, this, changeQuickRedirect, false, 1509, new Class[]{View.class, MotionEvent.class}, Boolean.TYPE);
        if (result.isSupported) {
            return (Boolean) result.result;
        }
        // Returns the detector's answer: a single tap is consumed, while scrolls return false so
        // the scroll view still scrolls.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void onBackPressed() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1510, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // With the board picker open, Back runs its translate animation with false instead of
        // finishing.
        android.app.Fragment boardFragment = getFragmentManager().findFragmentByTag("SelectBoardFragment");
        if (boardFragment != null) {
            ((SelectBoardFragment) boardFragment).selectBoardTranslateAnimation(false);
        } else
            finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (PatchProxy.proxy(new Object[]{new Integer(requestCode), new Integer(resultCode), intent}, this, changeQuickRedirect, false, 1511, new Class[]{Integer.TYPE, Integer.TYPE, Intent.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onActivityResult(requestCode, resultCode, intent);
        // Only the two picker request codes from debateCallSystemAlbum are handled here.
        if (requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == 189) {
            if (resultCode == RESULT_OK) {
                if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                    List<LocalMedia> localMediaList = PictureSelector.obtainMultipleResult(intent);
                    if (localMediaList != null)
                        debateImageSelectFinish(localMediaList);
                    else
                        mToast.setToastTitle(getString(R.string.selectImageFail));
                } else {
                    // Only the first returned item is used as the video; an empty result or a
                    // blank path shows the selection-failed toast.
                    List<LocalMedia> mediaList = PictureSelector.obtainMultipleResult(intent);
                    if (mediaList != null && mediaList.size() > 0) {
                        String videoPath = mediaList.get(0).getPath();
                        if (TextUtils.isEmpty(videoPath)) {
                            mToast.setToastTitle(getString(R.string.selectVideoFail));
                        } else {
                            debateVideoSelectFinish(videoPath);
                        }
                    } else {
                        mToast.setToastTitle(getString(R.string.selectVideoFail));
                    }
                }
            } else {
                // A cancelled pick brings the keyboard back unless the emoji panel is showing.
                if (expressionView.getVisibility() == View.GONE && imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }
    }

    /**
     * Handles gestures on the blank part of the scroll view: a tap moves editing to the
     * description, and a scroll hides the keyboard.
     */
    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{e}, this, changeQuickRedirect, false, 1533, new Class[]{MotionEvent.class}, Boolean.TYPE);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            // The keyboard is toggled only when the title is not focused; in both cases focus then
            // moves to the description.
            if (!titleEt.hasFocus() && imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }
            contentEt.requestFocus();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            PatchProxyResult result = PatchProxy.proxy(new Object[]{e1, e2, new Float(distanceX), new Float(distanceY)}, this, changeQuickRedirect, false, 1534, new Class[]{MotionEvent.class, MotionEvent.class, float.class, float.class}, Boolean.TYPE);
            if (result.isSupported) {
                return (Boolean) result.result;
            }
            // Any scroll hides the keyboard, and also closes the emoji panel when the description
            // has focus and the panel is open.
            imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            if (contentEt.hasFocus() && emoticonBtn.isSelected()) {
                emoticonBtn.setSelected(false);
                expressionView.setVisibility(View.GONE);
            }
            return false;
        }
    }
}
