/*
 * Runs a compose screen for posting a text update with up to nine images or one video, and
 * optionally a quoted post. The user's picks from the gallery picker arrive through
 * onActivityResult and go into imageModelList or videoModel. Pressing send triggers talkService.
 * It uploads any local images one at a time, compressing them first, re-entering itself after each
 * upload. It also waits for the background video upload to yield an id. Then it posts the text,
 * permission level, video id, quote id and image URLs. coverView's visibility marks a send in
 * progress. The video upload listener reads it to decide whether to resume the send.
 */
package com.galravia.android.ui.topic;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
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
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.SerializableMap;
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
import com.galravia.android.ui.PersonalActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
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
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Also handles image-grid callbacks from its adapter, and touch events on the scroll view that are
 * routed into a gesture detector.
 */
public class TalkActivity extends BaseActivity implements View.OnClickListener, ImageRecyclerAdapter.ImageRecyclerAdapterListener, View.OnTouchListener {
    /**
     * Created when a video is picked; it is cancelled on finish, on deletion, or when the server
     * reports video posting unavailable.
     */
    private YOUKUVideoService videoService;
    private CustomToast mToast;

    /**
     * Set only after a successful post; it holds the delayed finish so that finish() can drop it
     * if the screen closes first.
     */
    private Handler mHandler;
    private Runnable mRunnable;

    /**
     * Trimmed editor text captured when send is pressed; talkService reads it when building the
     * request, including on re-entry after uploads.
     */
    private String contentStr;
    /**
     * Prefix that marks an image or video as a local file not yet uploaded; remote URLs lack it.
     */
    private String startWithFile = "file://";

    private ScrollView mScrollView;
    private RecyclerView mRecyclerView;
    private ImageRecyclerAdapter mAdapter;

    /**
     * Quote data passed in the launch intent; null when the post does not quote anything, and
     * initView sizes the layout around that.
     */
    private Map<String, String> quoteInfo;
    /**
     * Shared with the adapter, so every change here must be followed by notifyDataSetChanged and a
     * grid height update.
     */
    private List<ImageModel> imageModelList;

    /**
     * Visibility level sent as accessType; starts at 1 and also selects the left icon name in
     * perBtnNightModel.
     */
    private int talkPerm;
    /**
     * Null when no video is attached; its id stays null until the background upload reports
     * success.
     */
    private VideoModel videoModel;

    private RelativeLayout bottomView;
    private Button permBtn;
    private Button sendBtn;
    private ImageButton imgBtn;
    private ImageButton videoBtn;
    private TextView imgNumTv;
    private TextView videoNumTv;
    private TextView wordNumTv;
    private EditText contentEt;

    private RelativeLayout quoteRl;
    private SimpleDraweeView quoteIv;
    private TextView nameTv;
    private TextView contentTv;

    private SimpleDraweeView videoDrawee;
    /**
     * Shown while a send is running to block input; its visibility is also read as the "send in
     * progress" flag.
     */
    private View coverView;

    /**
     * initialize must run before initView: initView reads quoteInfo, and the scroll view's touch
     * listener relies on the gesture detector created there. The light theme is applied once and
     * the video-availability check starts here.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);
        initialize();
        initView();
        mToast = addToastView(rootView);
        nightModel(false);
        talkVideoStatusService();

        // Toggles the soft keyboard 200 ms later rather than during onCreate, so the editor has
        // focus with the keyboard up once the screen appears.
        Handler popInputHandler = new Handler();
        popInputHandler.postDelayed(new Runnable() {
            public void run() {
                if (imm != null) {
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 200);
    }

    /**
     * Removes any pending delayed finish first, so a manual close does not trigger it again. After
     * the activity finishes, an in-flight video upload is cancelled so it does not keep running.
     */
    @Override
    public void finish() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }

        super.finish();

        if (videoService != null) {
            videoService.cancelUploadVideo();
        }
    }

    /***************************************
     * initialize
     ****************************************/
    private void initialize() {
        // Sets default state before any view exists. The quote map arrives wrapped in a
        // SerializableMap extra; when the extra is absent, quoteInfo stays null.
        talkPerm = 1;
        Serializable serializable = this.getIntent().getSerializableExtra("quoteInfo");
        if (serializable != null) {
            SerializableMap serializableMap = (SerializableMap) serializable;
            quoteInfo = serializableMap.getMap();
        }

        imageModelList = new ArrayList<>();
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        // Must exist before initView attaches this activity as the scroll view's touch listener,
        // since onTouch forwards every event to it.
        mGestureDetector = new GestureDetector(new mGestureListener());
    }

    @Override
    public void initView() {
        super.initView();

        // Every request this screen sends is added to the application's queue under this name.
        QueueName = "talk_queue";

        rootView = (RelativeLayout) findViewById(R.id.talk_layout);

        titleTv.setText("发动态");
        setNavStyle(false, false);

        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(this);
        // Disabled until the editor holds at least one character; changeWordNum toggles it on
        // every text change.
        sendBtn.setEnabled(false);

        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);

        Resources mResources = getResources();

        mScrollView = (ScrollView) findViewById(R.id.talk_sv);
        RelativeLayout.LayoutParams mScrollViewParams = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        // Pushes the scroll view below the navigation bar using its height from MainActivity.
        mScrollViewParams.topMargin = MainActivity.navigationHeight;
        mScrollView.setOnTouchListener(this);

        contentEt = (EditText) findViewById(R.id.talk_contentEt);
        contentEt.setOnTouchListener(null);
        nightModelUtil.editTextCursorColor(contentEt);
        // The counter and send button follow the raw length, spaces included; the trimmed length
        // is checked only when send is pressed.
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                changeWordNum(editable.length());
            }
        });

        quoteRl = (RelativeLayout) findViewById(R.id.talk_quoteRl);
        // Without a quote, the quote layout is detached and quoteRl nulled; nightModel checks
        // quoteRl for null before styling it.
        if (quoteInfo == null) {
            quoteRl.removeAllViews();
            rootView.removeView(quoteRl);
            quoteRl = null;
        } else {
            quoteRl.setVisibility(View.VISIBLE);

            // The quote map must contain imgUrl and videoId, possibly empty, since their lengths
            // are read directly. An image URL wins. A video id alone triggers a thumbnail lookup.
            // With neither, the thumbnail view is removed and nulled.
            quoteIv = (SimpleDraweeView) findViewById(R.id.talk_quote_iv);
            String quoteImgUrl = quoteInfo.get("imgUrl");
            String videoId = quoteInfo.get("videoId");

            int imgLength = quoteImgUrl.length();
            if (imgLength == 0 && videoId.length() == 0) {
                quoteRl.removeView(quoteIv);
                quoteIv = null;
            }else if (imgLength != 0) {
                quoteIv.setImageURI(quoteImgUrl);
            } else {
                // Asks the video service's show endpoint for the clip's details;
                // parseVideoThumbnail pulls out the thumbnail URL, and an empty result leaves the
                // view blank.
                Map<String, String> paramsMap = new HashMap<>();
                paramsMap.put("client_id", "YOUKU_CLIENT_ID");
                paramsMap.put("video_id", videoId);

                String requestUrl = "https://api.youku.com/videos/show.json?";
                CustomRequest mRequest = new CustomRequest(requestUrl, new Response.Listener<JSONObject>() {
                    public void onResponse(JSONObject object) {
                        String thumbnail = new ParseJsonData().parseVideoThumbnail(object);
                        if (!thumbnail.isEmpty()) {
                            quoteIv.setImageURI(thumbnail);
                        }
                    }
                }, new Response.ErrorListener() {
                    public void onErrorResponse(VolleyError error) {
                        String failMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                        mToast.setToastTitle(failMsg);
                    }
                }, paramsMap);

                // The thumbnail loads asynchronously, so the quote block first shows without an
                // image; a failure only shows a toast.
                CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
            }

            nameTv = (TextView) findViewById(R.id.talk_quoteName);
            String nameStr = "@" + quoteInfo.get("name");
            nameTv.setText(nameStr);

            contentTv = (TextView) findViewById(R.id.talk_quoteContent);
            contentTv.setText(quoteInfo.get("content"));
        }

        // Built after the quote block, with the same resources, so the grid is in place before the
        // first nightModel call.
        initTalkRecyclerView(mResources);

        videoDrawee = (SimpleDraweeView) findViewById(R.id.talk_videoDrawee);
        // Keeps the video preview at 16:9 across the padded width. For example, a 1080 px screen
        // with a 30 px margin gives 1020 px wide and 1020*9/16 = 573 px tall after integer
        // division.
        int marginUnit = (int) mResources.getDimension(R.dimen.select_image);
        int screenWidth = SystemConfiguration.getScreenWidth(this);
        int videoWidth = screenWidth - marginUnit * 2;
        RelativeLayout.LayoutParams videoParams = (RelativeLayout.LayoutParams) videoDrawee.getLayoutParams();
        videoParams.height = videoWidth * 9 / 16;

        findViewById(R.id.talk_videoDelete).setOnClickListener(this);

        bottomView = (RelativeLayout) findViewById(R.id.talk_bottomView);

        coverView = findViewById(R.id.talk_coverView);

        imgBtn = (ImageButton) findViewById(R.id.talk_img);
        imgBtn.setOnClickListener(this);
        imgNumTv = (TextView) findViewById(R.id.talk_imgNum);

        videoBtn = (ImageButton) findViewById(R.id.talk_video);
        videoBtn.setOnClickListener(this);
        videoNumTv = (TextView) findViewById(R.id.talk_videoNum);

        wordNumTv = (TextView) findViewById(R.id.talk_wordNum);

        permBtn = (Button) findViewById(R.id.talk_perm);
        permBtn.setOnClickListener(this);

        // For a repost, the editor is prefilled with the chain being quoted. Each key must exist,
        // possibly empty. For example, quoteName "user01" and quoteContent "hi" give
        // "//@user01:hi". A content with no name is used as-is.
        if (quoteInfo != null) {
            String quoteName = quoteInfo.get("quoteName");
            if (quoteName.length() != 0) {
                quoteName = "//@" + quoteName + ":";
            }

            String quoteContent = quoteInfo.get("quoteContent");
            if (quoteContent.length() != 0) {
                quoteName = quoteName + quoteContent;
            }

            if (quoteName.length() != 0) {
                // Matches an "@" followed by 2 to 30 CJK characters, letters, digits, hyphens or
                // underscores. In "//@user01:hi", the colon ends the match, so only "@user01" is
                // coloured.
                String regex = "@([\\x{4e00}-\\x{9fa5}a-zA-Z0-9-_]{2,30})+";
                Matcher mMatcher = Pattern.compile(regex).matcher(quoteName);
                SpannableString mSpannableString = new SpannableString(quoteName);

                int blueColor = Color.rgb(57, 158, 254);
                ForegroundColorSpan blueSpan;

                // Each match gets its own span object, since one span instance can be attached to
                // a Spannable only once.
                while (mMatcher.find()) {
                    blueSpan = new ForegroundColorSpan(blueColor);
                    mSpannableString.setSpan(blueSpan, mMatcher.start(), mMatcher.end(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }

                contentEt.setText(mSpannableString);
            }
        }
    }

    /**
     * Lays the images out in three columns. The cell width is the screen width minus both select
     * margins and two edge gaps, divided by three. For example, (1080 - 60 - 40) / 3 = 326 px.
     */
    private void initTalkRecyclerView(Resources mResources) {
        mRecyclerView = (RecyclerView) findViewById(R.id.talk_recycler);

        int edge = (int) mResources.getDimension(R.dimen.normal_margin_small);
        int select = (int) mResources.getDimension(R.dimen.select_image);
        int width = (SystemConfiguration.getScreenWidth(this) - select * 2 - edge * 2) / 3;
        // Passes the full edge as one spacing and half of it as another to the decoration; the
        // grid height formula in updateTalkRecyclerHeight adds one full edge per row.
        RecyclerItemDecoration mItemDecoration = new RecyclerItemDecoration(edge, (int) (0.5 * edge));
        mRecyclerView.addItemDecoration(mItemDecoration);

        GridLayoutManager mGridLayoutManager = new GridLayoutManager(this, 3);
        mRecyclerView.setLayoutManager(mGridLayoutManager);

        mAdapter = new ImageRecyclerAdapter(this, width, imageModelList);
        mAdapter.setImageRecyclerAdapterListener(this);
        mRecyclerView.setAdapter(mAdapter);

        // Drag support comes from the adapter-wrapping callback. The long-press listener starts
        // the drag explicitly, so reordering begins on a long press of a cell.
        final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
        mHelper.attachToRecyclerView(mRecyclerView);

        // A long press on a cell hands its holder to the touch helper; the reordered positions
        // live in the adapter's list, which is imageModelList.
        mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
            public void onLongClick(RecyclerView.ViewHolder vh) {
                mHelper.startDrag(vh);
            }
        });
    }

    /***************************************
     * NightModel
     ****************************************/
    @Override
    public void nightModel(boolean modeChanged) {
        // Applies day or night colours to the send button, editor, quote block, video preview and
        // bottom bar. Called with false from onCreate; true means the mode just switched and the
        // grid must redraw its cells too.
        super.nightModel(modeChanged);

        Resources mResources = getResources();
        // The quote block's colours are applied only when it exists; quoteIv may be null even
        // then, when the quote had neither image nor video.
        boolean isNightModel = nightModelUtil.isNightModel();

        // 发表按钮
        int textColorResId;
        int bgDrawableResId;
        int editBgColorResId;
        int editColorResId;
        int hintColorResId;
        if (isNightModel) {
            textColorResId = R.color.send_n;
            bgDrawableResId = R.drawable.selector_send_n;
            editBgColorResId = R.color.item_normal_n;
            editColorResId = R.color.color_c;
            hintColorResId = R.color.color_6;

            if (quoteRl != null) {
                quoteRl.setBackgroundColor(Color.rgb(68, 68, 68));
                if (quoteIv != null) {
                    quoteIv.setBackgroundColor(Color.rgb(85, 85, 85));
                }
                int grayColor = Color.rgb(133, 144, 166);
                nameTv.setTextColor(grayColor);
                contentTv.setTextColor(grayColor);
            }
        } else {
            textColorResId = R.color.send_d;
            bgDrawableResId = R.drawable.selector_send_d;
            editBgColorResId = R.color.item_normal_d;
            editColorResId = R.color.color_3;
            hintColorResId = R.color.color_b;

            if (quoteRl != null) {
                quoteRl.setBackgroundColor(Color.rgb(234, 234, 234));
                if (quoteIv != null) {
                    quoteIv.setBackgroundColor(Color.WHITE);
                }
                int grayColor = Color.rgb(153, 153, 153);
                nameTv.setTextColor(grayColor);
                contentTv.setTextColor(grayColor);
            }
        }

        sendBtn.setTextColor(mResources.getColorStateList(textColorResId));
        sendBtn.setBackground(mResources.getDrawable(bgDrawableResId));

        contentEt.setBackgroundColor(mResources.getColor(editBgColorResId));
        contentEt.setTextColor(mResources.getColor(editColorResId));
        contentEt.setHintTextColor(mResources.getColor(hintColorResId));

        // The grid is redrawn only on a mode switch; on the first call the adapter has just been
        // built with the current mode.
        if (modeChanged) {
            mAdapter.notifyDataSetChanged();
        }

        // 插入视频的背景
        int videoBgResId;
        if (isNightModel) {
            videoBgResId = R.drawable.stroke_image_true_n;
        } else {
            videoBgResId = R.drawable.stroke_image_true_d;
        }
        videoDrawee.setBackground(mResources.getDrawable(videoBgResId));

        int overlayColorId;
        if (isNightModel) {
            overlayColorId = R.color.view_bg_n;
        } else {
            overlayColorId = R.color.view_bg_d;
        }

        // The rounding params are reused if the hierarchy has them, or created with the image
        // corner radius. Fresco paints the overlay colour outside the rounded corners, so it is
        // set to the page background to blend the corners in.
        GenericDraweeHierarchy mHierarchy = videoDrawee.getHierarchy();
        RoundingParams mParams = mHierarchy.getRoundingParams();
        if (mParams == null) {
            mParams = RoundingParams.fromCornersRadius(mResources.getDimension(R.dimen.corner_image));
        }

        mParams.setOverlayColor(mResources.getColor(overlayColorId));
        mHierarchy.setRoundingParams(mParams);

        // 底部布局和按钮
        int bottomViewColorResId;
        int imgBtnDrawableResId;
        int videoBtnDrawableResId;
        int btnColorResId;
        int strokeResId;
        if (isNightModel) {
            bottomViewColorResId = R.color.nav_bg_n;
            imgBtnDrawableResId = R.drawable.selector_add_img_n;
            videoBtnDrawableResId = R.drawable.selector_add_video_n;
            btnColorResId = R.color.color_6;
            strokeResId = R.drawable.stroke_perm_n;
        } else {
            bottomViewColorResId = R.color.nav_bg_d;
            imgBtnDrawableResId = R.drawable.selector_add_img_d;
            videoBtnDrawableResId = R.drawable.selector_add_video_d;
            btnColorResId = R.color.color_b;
            strokeResId = R.drawable.stroke_perm_d;
        }

        bottomView.setBackgroundColor(mResources.getColor(bottomViewColorResId));
        imgBtn.setImageDrawable(mResources.getDrawable(imgBtnDrawableResId));
        videoBtn.setImageDrawable(mResources.getDrawable(videoBtnDrawableResId));
        permBtn.setTextColor(mResources.getColor(btnColorResId));
        permBtn.setBackgroundDrawable(mResources.getDrawable(strokeResId));

        // The permission button's icons depend on both the mode and talkPerm, so they are rebuilt
        // here and again whenever the permission changes.
        perBtnNightModel(isNightModel);
    }

    /**
     * The left icon is looked up by name at run time. For example, talkPerm 2 in night mode
     * resolves "talk_perm2_n" in mipmap. A talkPerm with no matching resource gives id 0, and
     * getDrawable fails on it.
     */
    private void perBtnNightModel(boolean isNightModel) {
        Resources mResources = getResources();

        String nrStr;
        int colorResId;
        if (isNightModel) {
            nrStr = "n";
            colorResId = R.mipmap.talk_perm5_n;
        } else {
            nrStr = "d";
            colorResId = R.mipmap.talk_perm5_d;
        }

        String drawableName = "talk_perm" + talkPerm + "_" + nrStr;
        int drawableID = mResources.getIdentifier(drawableName, "mipmap", getPackageName());
        Drawable leftDrawable = mResources.getDrawable(drawableID);

        // setCompoundDrawables needs explicit bounds. Both icons are sized as squares from their
        // minimum width.
        int bounds = leftDrawable.getMinimumWidth();
        leftDrawable.setBounds(0, 0, bounds, bounds);

        // The right-hand icon is always the fifth permission image for the current mode, whatever
        // talkPerm is.
        Drawable rightDrawable = mResources.getDrawable(colorResId);
        bounds = rightDrawable.getMinimumWidth();
        rightDrawable.setBounds(0, 0, bounds, bounds);

        permBtn.setCompoundDrawables(leftDrawable, null, rightDrawable, null);
    }

    /***************************************
     * update view
     ****************************************/
    @Override
    public void navigationClickListener() {
        // Scrolls back to the top 300 ms after the navigation bar is tapped.
        mScrollView.postDelayed(new Runnable() {
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 300);
    }

    /**
     * The grid height is computed rather than wrapped, because it sits inside a scroll view. Rows
     * are ceil(count / 3), each itemHeight plus one edge. For example, 4 images give 2 rows, and 0
     * images give height 0.
     */
    private void updateTalkRecyclerHeight() {
        int edge = (int) getResources().getDimension(R.dimen.normal_margin_small);
        int talkHeight = mAdapter.getItemHeight() + edge;

        int count = imageModelList.size();
        int line = (int) Math.ceil(count / 3.0f);
        int height = talkHeight * line;

        LinearLayout.LayoutParams mParams = (LinearLayout.LayoutParams) mRecyclerView.getLayoutParams();

        // Only the layout params are changed; the new height takes effect when the next layout
        // pass runs, such as the one triggered by notifyDataSetChanged after each call.
        if (mParams.height != height) {
            mParams.height = height;
        }
    }

    /**
     * Images and video are mutually exclusive: any image disables the video button. The counter is
     * hidden when empty.
     */
    private void setTalkImgNum() {
        int count = imageModelList.size();
        imgNumTv.setText(String.valueOf(count));

        int visibility;
        boolean enabled;
        if (count == 0) {
            visibility = View.GONE;
            enabled = true;
        } else {
            visibility = View.VISIBLE;
            enabled = false;
        }

        imgNumTv.setVisibility(visibility);
        videoBtn.setEnabled(enabled);
    }

    private void setTalkHaveVideo() {
        int visibility;
        boolean enabled;
        String url = "";

        if (videoModel == null) {
            visibility = View.GONE;
            enabled = true;
        } else {
            visibility = View.VISIBLE;
            enabled = false;
            url = videoModel.getVideoPath();
            if (url != null && !url.startsWith("http")) {
                url = this.startWithFile + url;
            }
        }

        videoNumTv.setVisibility(visibility);
        findViewById(R.id.talk_videoRl).setVisibility(visibility);

        // url is empty rather than null when there is no video, so the drawee is reset too; a
        // model whose path is null leaves the drawee unchanged.
        if (url != null) {
            videoDrawee.setImageURI(url);
        }

        imgBtn.setEnabled(enabled);
    }

    /**
     * Updates the counter and the send button on every edit. Zero characters blank the counter and
     * disable send. Above 300 the counter turns red, but send stays enabled, and onClick rejects
     * the length instead.
     */
    private void changeWordNum(int num) {
        if (num == 0) {
            wordNumTv.setText("");
            sendBtn.setEnabled(false);
        } else {
            String textStr = String.valueOf(num);
            wordNumTv.setText(textStr);
            sendBtn.setEnabled(true);
        }

        int textColor;
        if (num > 300) {
            textColor = Color.rgb(241, 85, 85);
        } else {
            textColor = Color.rgb(153, 153, 153);
        }

        wordNumTv.setTextColor(textColor);
    }

    /**
     * Stores the new level and label, then rebuilds the button icons for the current mode, since
     * the left icon name depends on talkPerm.
     */
    public void refreshPerm(int perm, String permStr) {
        talkPerm = perm;
        permBtn.setText(permStr);
        perBtnNightModel(nightModelUtil.isNightModel());
    }

    /**
     * Disabling shows coverView over the form; the video upload listener reads coverView's
     * visibility to tell whether a send is waiting.
     */
    private void setTalkWidgetEnabled(boolean isEnabled) {
        contentEt.setEnabled(isEnabled);
        coverView.setVisibility(isEnabled ? View.GONE : View.VISIBLE);
    }

    /***************************************
     * service
     ****************************************/
    private CustomRequest videoRequest;

    /**
     * Asks the server whether video posting is available. The previous request is passed in and
     * the returned one is stored for next time. It runs at startup and again whenever the video
     * service asks for a token refresh.
     */
    private void talkVideoStatusService() {
        SpecificRequest specificRequest = new SpecificRequest(this, QueueName);
        videoRequest = specificRequest.sendVideoStatusService(videoRequest, new SpecificRequest.SpecificRequestListener() {
            public void specificRequestSuccess(Object result) {
                // The listener's result is unboxed to a boolean; false hides every video control
                // and stops any upload already running.
                boolean videoStatus = (boolean) result;

                if (!videoStatus) {
                    int visibility = View.GONE;
                    videoBtn.setVisibility(visibility);
                    videoNumTv.setVisibility(visibility);
                    findViewById(R.id.talk_videoRl).setVisibility(visibility);

                    if (videoService != null) {
                        videoService.cancelUploadVideo();
                    }
                }
            }

            public void specificRequestFail(String title) {
                mToast.setToastTitle(title);
            }
        });
    }

    /**
     * Kept so a new send attempt can cancel the previous post before issuing another.
     */
    private CustomRequest sendRequest;
    /**
     * Holds the current image upload. A new send cancels it only while its running flag is set.
     */
    private MultipartRequest uploadImageRequest;

    /**
     * Re-entrant send pipeline, called from onClick and again after each image upload, each failed
     * compression, and video upload success. Each pass first cancels the work of the previous one.
     * It stops early while a video or local image still needs uploading, and posts only when
     * everything is remote.
     */
    private void talkService() {
        // Disabled first, so coverView becomes visible before any early return; the video listener
        // relies on that to resume the send.
        setTalkWidgetEnabled(false);

        Tools.cancelRequest(sendRequest);

        if (uploadImageRequest != null && uploadImageRequest.running) {
            uploadImageRequest.cancel();
        }

        mToast.setToastTitle(getString(R.string.sending));

        // A video without an id is still uploading. Returning here leaves the form covered, and
        // the upload listener calls talkService again on success, or re-enables the form on
        // failure.
        if (videoModel != null && videoModel.getVideoId() == null) {
            return;
        }

        // Uploads only the first local image and returns; its success callback replaces the URL
        // with a remote one and re-enters here. Images therefore go up one per pass, in list
        // order.
        for (ImageModel imgModel : imageModelList) {
            String imgUrl = imgModel.getImageUrl();
            if (imgUrl.startsWith(startWithFile)) {
                manageTalkImgData(imgModel);
                return;
            }
        }

        // Empty strings stand in for an absent video or quote, so the post always carries all four
        // fields.
        String videoId = "";
        if (videoModel != null && videoModel.getVideoId() != null) {
            videoId = videoModel.getVideoId();
        }

        // The quoted post's id comes from the quoteId key and is sent as quoteQuackId.
        String quoteQuackId = "";
        if (quoteInfo != null) {
            quoteQuackId = quoteInfo.get("quoteId");
        }

        Map<String, String> infoMap = new HashMap<>();
        infoMap.put("content", contentStr);
        infoMap.put("accessType", String.valueOf(talkPerm));
        infoMap.put("videoId", videoId);
        infoMap.put("quoteQuackId", quoteQuackId);

        // By this point every entry holds a remote URL. The capacity of 9 matches the picker's
        // limit.
        List<String> mImageUrlList = new ArrayList<>(9);
        for (ImageModel imgModel : imageModelList) {
            mImageUrlList.add(imgModel.getImageUrl());
        }

        RequestService rService = new RequestService(this);
        Map<String, String> paramsMap = rService.talkParams(infoMap, mImageUrlList);

        String requestUrl = "https://m.service.example/newService/interface.php?";
        sendRequest = new CustomRequest(requestUrl, new Response.Listener<JSONObject>() {
            public void onResponse(JSONObject object) {
                // Success needs both a good result code and a non-empty data.quack_id. Anything
                // less is reported with the generic service error string.
                if (ParseJsonData.parseResultCode(object)) {
                    JSONObject dataObj = object.optJSONObject("data");
                    if (dataObj != null) {
                        String quackId = dataObj.optString("quack_id");
                        if (TextUtils.isEmpty(quackId)) {
                            talkResult(false, TalkActivity.this.getString(R.string.volley_error_service));
                        } else {
                            talkResult(true, null);
                        }
                    } else {
                        talkResult(false, TalkActivity.this.getString(R.string.volley_error_service));
                    }
                } else {
                    // An empty message uses the generic error. A SESSIONHASH_NOT_EXIST message
                    // shows the expired text and opens the login screen. Other messages are kept
                    // only when Tools.noContainChinese reports false.
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = TalkActivity.this.getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = TalkActivity.this.getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(TalkActivity.this, null);
                    } else {
                        boolean noChinese = Tools.noContainChinese(failMsg);
                        if (noChinese) {
                            failMsg = TalkActivity.this.getString(R.string.volley_error_service);
                        }
                    }

                    talkResult(false, failMsg);
                }
            }
        }, new Response.ErrorListener() {
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(TalkActivity.this.getBaseContext(), error);
                talkResult(false, failMsg);
            }
        }, paramsMap);

        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    /**
     * On success, the send button is locked, the previous activity is refreshed if it is the
     * personal page, and the screen closes 350 ms later so the toast can be seen. On failure, the
     * form is uncovered and the message shown.
     */
    private void talkResult(boolean success, String resultStr) {
        if (success) {
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.postSuccess));

            // The application keeps a list of open activities. The entry just before this one is
            // the screen underneath; index 0 means there is none to refresh.
            List<Activity> activityList = CustomApplication.getInstance().getActivities();
            int mIndex = activityList.indexOf(this);

            if (mIndex > 0) {
                Activity mActivity = activityList.get(mIndex - 1);
                if (mActivity instanceof PersonalActivity) {
                    ((PersonalActivity) mActivity).customOnResume(false);
                }
            }

            // Handler and runnable are stored in fields, so finish() can remove this callback if
            // the user leaves before it fires.
            mHandler = new Handler();
            mRunnable = new Runnable() {
                public void run() {
                    TalkActivity.this.finish();
                }
            };
            mHandler.postDelayed(mRunnable, 350);
        } else {
            // Uncovering the form also clears the "send in progress" flag read by the video
            // listener, so a later video success will not post by itself.
            setTalkWidgetEnabled(true);
            mToast.setToastTitle(resultStr);
        }
    }

    // 管理动态的图片数据
    private void manageTalkImgData(final ImageModel imgModel) {
        // GIFs and images already compressed are uploaded as they are; anything else is compressed
        // first.
        if (imgModel.isGIF()) {
            sendTalkImgService(imgModel);
        } else {
            if (imgModel.isCompress()) {
                sendTalkImgService(imgModel);
            } else {
                // 压缩
                String mFileName = String.valueOf(System.currentTimeMillis());
                // Compresses to at most 850x1200 in RGB_565 at quality 100, into a file named
                // after the current time in milliseconds. The model keeps the new file and the
                // compressed flag, so a retry after a failure does not compress again.
                File mFile = new CompressHelper.Builder(TalkActivity.this)
                        .setBitmapConfig(Bitmap.Config.RGB_565)
                        .setMaxWidth(850)
                        .setMaxHeight(1200)
                        .setQuality(100)
                        .setFileName(mFileName)
                        .build()
                        .compressToFile(imgModel.getImageFile());

                if (mFile != null) {
                    imgModel.setCompress(true);
                    imgModel.setImageFile(mFile);
                    sendTalkImgService(imgModel);
                } else {
                    // An image that cannot be compressed is dropped from the post, the grid is
                    // updated, and the send resumes with the next local image.
                    imageModelList.remove(imgModel);
                    updateTalkRecyclerHeight();
                    mAdapter.notifyDataSetChanged();
                    talkService();
                }
            }
        }
    }

    /**
     * Uploads one image file as multipart, flagging GIFs. The server returns the stored URL as the
     * data string.
     */
    private void sendTalkImgService(final ImageModel imgModel) {
        RequestService rService = new RequestService(this);
        Map<String, String> paramsMap = rService.uploadTalkImgParams();

        String url = "https://m.service.example/newService/interface.php?";
        // This request class takes the error listener before the success listener, unlike
        // CustomRequest.
        uploadImageRequest = new MultipartRequest(url, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(TalkActivity.this.getBaseContext(), error);
                talkResult(false, failMsg);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject object) {
                if (ParseJsonData.parseResultCode(object)) {
                    String url = object.optString("data");
                    if (TextUtils.isEmpty(url)) {
                        talkResult(false, TalkActivity.this.getString(R.string.volley_error_service));
                    } else {
                        imgModel.setImageUrl(url);
                        talkService();
                    }
                } else {
                    String failMsg = object.optString("message");
                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = TalkActivity.this.getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = TalkActivity.this.getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(TalkActivity.this, null);
                    } else {
                        boolean noChinese = Tools.noContainChinese(failMsg);
                        if (noChinese) {
                            failMsg = TalkActivity.this.getString(R.string.volley_error_service);
                        }
                    }

                    talkResult(false, failMsg);
                }
            }
        }, imgModel.isGIF(), imgModel.getImageFile(), paramsMap);

        // Volley请求加入请求队列Request Queue
        CustomApplication.getInstance().addRequestQueue(uploadImageRequest, QueueName);
    }

    /***************************************
     * activity result
     ****************************************/
    private void talkImgSelectFinish(List<LocalMedia> selectsList) {
        // The picker was opened with the current local images preselected, so its result replaces
        // all of them; images already uploaded stay put.
        List<ImageModel> removeModels = new ArrayList<>();
        for (ImageModel imgModel : imageModelList) {
            String imgUrl = imgModel.getImageUrl();
            if (imgUrl.startsWith(startWithFile)) {
                removeModels.add(imgModel);
            }
        }

        imageModelList.removeAll(removeModels);

        boolean isBeyondSize = false;
        // Entries whose file could not be resolved are skipped silently. Oversized ones are
        // skipped too, but one toast reports them after the loop.
        for (LocalMedia mLocalMedia : selectsList) {
            ImageModel imgModel = Tools.getImageModel(mLocalMedia.getPath());
            if (imgModel.getImageFile() != null) {
                if (imgModel.isBeyondSize()) {
                    isBeyondSize = true;
                } else {
                    imageModelList.add(imgModel);
                }
            }
        }

        if (isBeyondSize) {
            mToast.setToastTitle(getString(R.string.beyondSize));
        }

        // The height, the adapter and the counter must all be updated together after any change to
        // the list.
        updateTalkRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setTalkImgNum();

        // Waits 350 ms so the grid has been laid out before scrolling to the bottom and refocusing
        // the editor.
        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                contentEt.requestFocus();
            }
        }, 350);
    }

    /**
     * Attaches the video at once and starts its upload in the background, so a later send only has
     * to wait for the id.
     */
    private void talkVideoSelectFinish(String videoPath) {
        videoModel = new VideoModel();
        videoModel.setVideoPath(videoPath);

        // The model must be set before setTalkHaveVideo, which derives its visibility and preview
        // from it.
        setTalkHaveVideo();

        rootView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_DOWN);
                contentEt.requestFocus();
            }
        }, 350);

        // A new service is created for every video; the previous instance is not cancelled here.
        videoService = new YOUKUVideoService(this);
        videoService.setUploadVideoListener(new YOUKUVideoService.UploadVideoListener() {
            // A token refresh request from the service re-runs the availability check.
            public void uploadUpdateToken() {
                talkVideoStatusService();
            }

            // The id is stored only if the video was not removed meanwhile. The send resumes only
            // when coverView shows that the user already pressed send.
            public void uploadSuccess(String videoId) {
                if (videoModel != null) {
                    videoModel.setVideoId(videoId);
                }

                // 发表动态
                if (coverView.getVisibility() != View.GONE) {
                    // Re-entering talkService now passes the video check, because the id is set.
                    talkService();
                }
            }

            // A failure re-enables the form if a send was waiting, then removes the video and its
            // preview, so the user can post without it or pick another.
            public void uploadFail(String failMsg) {
                if (coverView.getVisibility() != View.GONE) {
                    setTalkWidgetEnabled(true);
                }

                if (videoModel != null) {
                    videoModel = null;
                    setTalkHaveVideo();
                    mToast.setToastTitle(failMsg);
                }
            }
        });

        // Starts only after the listener is attached, so no callback can be missed.
        videoService.uploadVideo(videoPath);
    }

    /***************************************
     * event
     ****************************************/
    // 获取存储权限
    @SuppressLint("CheckResult")
    private void talkGetPermission(final boolean isAlbum) {
        // Write access to storage is requested before opening the picker. On denial a toast is
        // shown, and errors are ignored.
        RxPermissions rxPermission = new RxPermissions(this);
        rxPermission.request(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .subscribe(new Observer<Boolean>() {
                    @Override
                    public void onSubscribe(Disposable d) {
                    }

                    @Override
                    public void onNext(Boolean aBoolean) {
                        // Clears the picker library's cache directory before each new pick, then
                        // opens the image or video picker.
                        if (aBoolean) {
                            PictureFileUtils.deleteCacheDirFile(TalkActivity.this);
                            talkCallSystemAlbum(isAlbum);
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

    // 打开相册选择图片或视频, 请求码 188 为图片, 189 为视频
    private void talkCallSystemAlbum(boolean isAlbum) {
        // Stays null when a limit is already reached, so the picker does not open and a toast
        // explains why.
        PictureSelectionModel selectionModel = null;
        if (isAlbum) {
            // 已上传的网络图片占用可选数量
            int maxCount = 9;
            ArrayList<LocalMedia> selectedList = new ArrayList<>();
            for (ImageModel imgModel : imageModelList) {
                String imgUrl = imgModel.getImageUrl();
                if (imgUrl.startsWith(startWithFile)) {
                    LocalMedia mLocalMedia = new LocalMedia();
                    mLocalMedia.setPath(imgUrl.replaceFirst(startWithFile, ""));
                    selectedList.add(mLocalMedia);
                } else {
                    maxCount--;
                }
            }

            // With nine uploaded images, maxCount reaches 0 and only the toast is shown.
            if (maxCount != 0) {
                selectionModel = PictureSelector.create(this)
                        .openGallery(PictureMimeType.ofImage())
                        .isGif(true)
                        .maxSelectNum(maxCount)
                        .selectionMedia(selectedList);
            } else {
                mToast.setToastTitle("当前只能添加9张图片");
            }
        } else if (videoModel == null) {
            // Video is offered only when none is attached: a single pick, with recording capped at
            // 300 seconds.
            selectionModel = PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofVideo())
                    .maxSelectNum(1)
                    .recordVideoSecond(300);
        } else {
            mToast.setToastTitle("当前只能添加一个视频");
        }

        // The request code tells onActivityResult which kind of result is coming back.
        if (selectionModel != null) {
            selectionModel.theme(R.style.picture_black_style)
                    .selectionMode(2)
                    .previewImage(true)
                    .forResult(isAlbum ? PictureConfig.CHOOSE_REQUEST : 189);
        }
    }

    /**
     * Each control on the screen is handled here. Send checks the trimmed text length (1 to 300)
     * before starting talkService. The image and video buttons go through the storage permission.
     * The delete button cancels the upload and removes the video.
     */
    @Override
    public void onClick(View view) {
        if (view == sendBtn) {
            // The text is captured only here, so talkService's later re-entries post the same text
            // even if the editor changes.
            contentStr = contentEt.getText().toString().trim();

            int count = contentStr.length();
            if (count == 0 || count > 300) {
                mToast.setToastTitle("字数不符合要求");
            } else {
                talkService();
            }
        } else if (view.getId() == R.id.talk_img) {
            talkGetPermission(true);
        } else if (view.getId() == R.id.talk_video) {
            talkGetPermission(false);
        } else if (view.getId() == R.id.talk_perm) {
            // Opens the permission chooser with the current level; it is a plain start, not for a
            // result.
            Intent mIntent = new Intent(this, TalkPermissionActivity.class);
            mIntent.putExtra("talkPerm", talkPerm);
            startActivity(mIntent);
        } else if (view.getId() == R.id.talk_videoDelete) {
            // Cancelling before clearing the model keeps a late upload success from trying to post
            // a removed video.
            if (videoModel != null) {
                if (videoService != null) {
                    videoService.cancelUploadVideo();
                }
                videoModel = null;
                setTalkHaveVideo();
            }
        }
    }

    /**
     * Opens the viewer over every image in the grid. The start index is the last entry whose URL
     * equals the tapped one, or 0 if none matches.
     */
    @Override
    public void onItemClick(String url) {
        ArrayList<String> imgList = new ArrayList<>();
        int initPosition = 0;

        for (int i = 0; i < imageModelList.size(); i++) {
            String imgUrl = imageModelList.get(i).getImageUrl();
            if (imgUrl.equals(url)) {
                initPosition = i;
            }

            imgList.add(imgUrl);
        }

        if (!imgList.isEmpty()) {
            Intent mIntent = new Intent(this, ShowImageActivity.class);
            mIntent.putExtra("showSaveButton", false);
            mIntent.putStringArrayListExtra("imageUrls", imgList);
            mIntent.putExtra("initPosition", initPosition);
            startActivity(mIntent);
        }
    }

    /**
     * Adapter callback for a removed cell; it runs the same refresh steps as a new selection,
     * which re-enables the video button when the list empties.
     */
    @Override
    public void deleteImageModel(ImageModel imgModel) {
        imageModelList.remove(imgModel);
        updateTalkRecyclerHeight();
        mAdapter.notifyDataSetChanged();
        setTalkImgNum();
    }

    /***************************************
     * TouchEvent
     ****************************************/
    private GestureDetector mGestureDetector;

    /**
     * Translates touches on the scroll view: a tap toggles the keyboard and focuses the editor,
     * and a scroll hides the keyboard.
     */
    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            if (imm != null) {
                imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
            }

            contentEt.requestFocus();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            }
            // Returning false leaves scroll events unconsumed, so the scroll view still scrolls.
            return false;
        }
    }

    /**
     * Forwards every touch on the scroll view to the gesture detector; its return value decides
     * whether the scroll view still handles the event.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return mGestureDetector.onTouchEvent(event);
    }

    /***************************************
     * Activity result
     ****************************************/
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only successful image or video picks are handled; cancelled picks and other request
        // codes are ignored.
        super.onActivityResult(requestCode, resultCode, data);

        if ((requestCode == PictureConfig.CHOOSE_REQUEST || requestCode == 189) && resultCode == RESULT_OK) {

            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectsList = PictureSelector.obtainMultipleResult(data);
                if (selectsList != null) {
                    talkImgSelectFinish(selectsList);
                } else {
                    mToast.setToastTitle(getString(R.string.selectImageFail));
                }
            } else {
                List<LocalMedia> selectsList = PictureSelector.obtainMultipleResult(data);
                // Only the first selected item is used as the video, and an empty path is reported
                // as a failed pick.
                if (selectsList != null && selectsList.size() > 0) {
                    String videoPath = selectsList.get(0).getPath();
                    if (TextUtils.isEmpty(videoPath)) {
                        mToast.setToastTitle(getString(R.string.selectVideoFail));
                    } else {
                        talkVideoSelectFinish(videoPath);
                    }
                } else {
                    mToast.setToastTitle(getString(R.string.selectVideoFail));
                }
            }
        }
    }
}
