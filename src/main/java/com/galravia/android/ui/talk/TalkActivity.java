/*
 * Builds a screen for writing and publishing a post with a title, body text and either up to nine
 * images or a single video, in one of three modes chosen by the viewType extra: 1 offers
 * visibility options and a collection picker, 2 quotes another post described by quoteInfo, and 3
 * files the post under a fixed story. onCreate runs initialize to read the launch extras, then
 * initView to bind or remove widgets for that mode, then nightModel to theme them. Publishing is a
 * chain of Volley callbacks. Images are compressed and uploaded one at a time, re-entering
 * talkService after each upload. A video goes through a status check, an upload init, a single
 * upload or 8 MB part uploads, a completion call and an archive submit before talkService posts
 * the text. Tokens, part counters and the completion flag are kept in fields, so a retry after a
 * failure resumes where the chain stopped, and each error in the chain ends in talkResult, which
 * re-enables editing and shows the message.
 */
package com.galravia.android.ui.talk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.ImageModel;
import com.galravia.android.model.LiveModel;
import com.galravia.android.model.SerializableMap;
import com.galravia.android.model.TalkModel;
import com.galravia.android.model.TopicModel;
import com.galravia.android.model.VideoModel;
import com.galravia.android.service.CustomJSONRequest;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.MultipartRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.SpecificRequest;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PersonalActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.utils.PermissionUtils;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;
import com.galravia.android.widget.custom_recyclerview.CallbackWrap;
import com.galravia.android.widget.custom_recyclerview.ImageRecyclerAdapter;
import com.galravia.android.widget.custom_recyclerview.OnTouchListener;
import com.galravia.android.widget.custom_recyclerview.RecyclerItemDecoration;
import com.luck.picture.lib.PictureSelector;
import com.luck.picture.lib.config.PictureConfig;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.permissions.RxPermissions;
import com.luck.picture.lib.tools.MediaPermissionsHelper;
import com.luck.picture.lib.tools.PictureFileUtils;
import com.nanchen.compresshelper.CompressHelper;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.io.File;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * Acts as the click listener for the send, image, video, option and story buttons and for the
 * weChat button built at runtime, as the image adapter's listener for item taps and deletions, and
 * as the touch listener of the scroll view.
 */
public class TalkActivity extends BaseActivity
        implements View.OnClickListener, ImageRecyclerAdapter.ImageRecyclerAdapterListener, View.OnTouchListener {

    private RelativeLayout quoteRl, bottomView;
    private ScrollView mScrollView;
    private EditText titleEt, contentEt;
    private View coverView;
    private ImageButton imgBtn, videoBtn, weChatBtn;
    private TextView nameTv, contentTv, numTv, optionTv;
    private Button sendBtn, optionBtn, storyBtn;
    private SimpleDraweeView quoteIv;

    private RecyclerView mRecyclerView;
    private ImageRecyclerAdapter mAdapter;
    private GestureDetector mGestureDetector;

    private CustomToast mToast;

    /**
     * Mode read from the "viewType" extra (1, 2 or 3, default 1); it decides which widgets survive
     * initView and which fields talkService sends.
     */
    private int viewType;
    private List<ImageModel> imgModelList;
    private TopicModel topicModel;
    private LiveModel liveModel;
    /**
     * Set only in mode 2 from the serialized "quoteInfo" extra; initView reads its imgUrl,
     * videoId, name, content, quoteName and quoteContent keys without null checks, and talkService
     * reads quoteId.
     */
    private Map<String, String> quoteInfo;
    private CustomRequest sendRequest;

    /**
     * Visibility value sent as accessType; starts at 1 and is replaced by the result of
     * OptionActivity.
     */
    private int talkPerm;
    private String titleStr, contentStr;

    /**
     * talkImgType picks image mode over video mode; isComplete records that the multipart
     * completion call succeeded so a retry skips it; isShow comes from the weChat info and
     * controls the red hint dot.
     */
    private boolean talkImgType, isComplete, isShow;
    /**
     * partCount is the number of upload parts (0 until first computed); partNum is the 1-based
     * index of the next part to send, so partNum > partCount means every part is uploaded.
     */
    private int partCount, partNum;
    private MultipartRequest uploadImgRequest;
    private VideoModel videoModel;
    private CustomJSONRequest videoRequest;
    /**
     * accessToken and uploadToken are kept after the first successful fetch so a retried send
     * skips the requests that produced them.
     */
    private String accessToken, uploadToken, weChatId;
    /**
     * Prefix that marks a local image url; it is added when building image urls and stripped
     * before handing paths back to the picker.
     */
    private final String startWithFile = "file://";

    /**
     * The order matters: initialize fills the mode, image list and quote data that initView reads,
     * addToastView needs the rootView assigned in initView, and nightModel styles views that only
     * exist after initView.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_talk);

        initialize();
        initView();
        mToast = addToastView(rootView);
        nightModel(false);

        // 延迟200毫秒弹出软键盘
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (imm != null) {
                    // toggleSoftInput shows the keyboard when it is hidden, so the focused
                    // contentEt gets input once the layout has settled.
                    imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
                }
            }
        }, 200);
    }

    /**
     * Reads the launch extras; pathList must be present in both modes, since image mode iterates
     * it and video mode takes its first entry.
     */
    private void initialize() {
        Intent intent = getIntent();
        viewType = intent.getIntExtra("viewType", 1);
        talkImgType = intent.getBooleanExtra("talkImgType", true);

        List<String> pathList = intent.getStringArrayListExtra("pathList");
        if (talkImgType) {
            imgModelList = new ArrayList<>();
            boolean isComputeRatio = false;
            // Each path becomes an ImageModel; paths without a file are dropped silently, and
            // too-large images are dropped but raise one toast after the loop.
            for (String path : pathList) {
                ImageModel imgModel = Tools.getImageModel(path);
                if (imgModel.getImageFile() != null) {
                    if (imgModel.isBeyondSize()) {
                        isComputeRatio = true;
                    } else {
                        imgModelList.add(imgModel);
                    }
                }
            }
            if (isComputeRatio) {
                new Tools().showSystemToast(getString(R.string.beyondSize));
            }
            // Adds the empty placeholder only when there is room; with nine real images the list
            // holds exactly nine entries and no "add" tile.
            if (imgModelList.size() < 9) {
                imgModelList.add(new ImageModel());
            }
        } else {
            videoModel = new VideoModel();
            // Video mode holds exactly one video, taken from the first path.
            videoModel.setVideoPath(pathList.get(0));
        }

        if (viewType == 2) {
            SerializableMap sm = (SerializableMap) intent.getSerializableExtra("quoteInfo");
            quoteInfo = sm.getMap();
        } else if (viewType == 3) {
            topicModel = new TopicModel();
            topicModel.setStoryId(intent.getStringExtra("storyId"));
            topicModel.setTopicTitle(intent.getStringExtra("topicTitle"));
        }
        // Modes 1 and 2 get an empty topic so later getStoryId().length() and
        // getTopicTitle().length() calls never see null.
        if (topicModel == null) {
            topicModel = new TopicModel();
            topicModel.setStoryId("");
            topicModel.setTopicTitle("");
        }

        talkPerm = 1;
        // partCount 0 tells videoPreUploadService to compute the part count; partNum starts at the
        // first part.
        partCount = 0;
        partNum = 1;
        isComplete = false;
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Feeds the scroll view's touches (see onTouch) so scrolling hides the keyboard.
        mGestureDetector = new GestureDetector(new mGestureListener());
    }

    @Override
    public void initView() {
        super.initView();
        // Every request of this screen is queued under this name.
        QueueName = "talk_queue";
        rootView = findViewById(R.id.talk_layout);
        titleTv.setText("记录");

        setNavStyle(false, false);
        sendBtn = createSendButton(getString(R.string.publish));
        sendBtn.setOnClickListener(this);
        sendBtn.setEnabled(false);

        mImmersionBar.keyboardEnable(true, getWindow().getAttributes().softInputMode);

        Resources res = getResources();
        mScrollView = findViewById(R.id.talk_sv);
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mScrollView.getLayoutParams();
        // Pushes the scroll area below the navigation bar, whose height is read from MainActivity.
        params.topMargin = MainActivity.navigationHeight;
        mScrollView.setOnTouchListener(this);

        mRecyclerView = findViewById(R.id.talk_recycler);
        SimpleDraweeView videoDrawee = findViewById(R.id.talk_videoDrawee);
        LinearLayout scrollLayout = (LinearLayout) mScrollView.getChildAt(0);
        if (talkImgType) {
            int spaceCol = (int) res.getDimension(R.dimen.normal_margin_middle);
            // Half of the middle margin is used as the spacing between image tiles in the
            // horizontal list.
            RecyclerItemDecoration itemDecoration = new RecyclerItemDecoration(0, (int) (0.5 * spaceCol));
            mRecyclerView.addItemDecoration(itemDecoration);

            LinearLayoutManager layoutManager = new LinearLayoutManager(this);
            layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
            mRecyclerView.setLayoutManager(layoutManager);

            int imgSize = SystemConfiguration.dip2px(this, 120);
            mAdapter = new ImageRecyclerAdapter(this, imgSize, imgModelList);
            mAdapter.setImageRecyclerAdapterListener(this);
            mRecyclerView.setAdapter(mAdapter);

            // Wraps the adapter in CallbackWrap so ItemTouchHelper can reorder tiles; dragging is
            // only started manually from the long-press listener below.
            final ItemTouchHelper mHelper = new ItemTouchHelper(new CallbackWrap(mAdapter));
            mHelper.attachToRecyclerView(mRecyclerView);
            mRecyclerView.addOnItemTouchListener(new OnTouchListener(mRecyclerView) {
                @Override
                public void onLongClick(RecyclerView.ViewHolder vh) {
                    // Long-press drags only tiles with a url, so the empty "add" placeholder can
                    // never be moved.
                    String imageUrl = imgModelList.get(vh.getAdapterPosition()).getImageUrl();
                    if (!TextUtils.isEmpty(imageUrl)) {
                        mHelper.startDrag(vh);
                    }
                }
            });
            // Image mode drops the video preview's container from the scroll content; video mode
            // drops the image list instead and nulls mRecyclerView.
            RelativeLayout element = (RelativeLayout) videoDrawee.getParent();
            scrollLayout.removeView(element);
        } else {
            scrollLayout.removeView(mRecyclerView);
            mRecyclerView = null;
            videoDrawee.setImageURI(startWithFile + videoModel.getVideoPath());
        }

        titleEt = findViewById(R.id.talk_titleEt);
        titleEt.setOnTouchListener(null);
        nightModelUtil.editTextCursorColor(titleEt);
        contentEt = findViewById(R.id.talk_contentEt);
        contentEt.setOnTouchListener(null);
        nightModelUtil.editTextCursorColor(contentEt);
        // When the body gains focus, the scroll view moves 200 dp down so the text field is not
        // hidden behind the keyboard.
        contentEt.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    int scrollHeight = SystemConfiguration.dip2px(TalkActivity.this, 200);
                    mScrollView.smoothScrollTo(0, scrollHeight);
                }
            }
        });
        contentEt.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Send stays enabled only while the body has any characters; onClick still checks
                // the trimmed text, so a body of spaces enables the button but is refused.
                sendBtn.setEnabled(s.length() != 0);
            }
        });
        contentEt.requestFocus();

        quoteRl = findViewById(R.id.talk_quoteRl);
        // Without quote data the quote block is removed from the layout and quoteRl set to null,
        // which nightModel checks before styling it.
        if (quoteInfo == null) {
            quoteRl.removeAllViews();
            rootView.removeView(quoteRl);
            quoteRl = null;
        } else {
            quoteRl.setVisibility(View.VISIBLE);
            quoteIv = findViewById(R.id.talk_quote_iv);

            final String imgUrl = quoteInfo.get("imgUrl");
            String videoId = quoteInfo.get("videoId");
            int imgUrlLength = imgUrl.length();
            // Both imgUrl and videoId must be non-null here; when both are empty the thumbnail
            // view is removed and quoteIv nulled so nightModel skips it.
            if (imgUrlLength == 0 && videoId.length() == 0) {
                quoteRl.removeView(quoteIv);
                quoteIv = null;
            } else {
                if (imgUrlLength != 0) {
                    quoteIv.setImageURI(imgUrl);
                } else {
                    // With only a videoId, the thumbnail uri is fetched asynchronously and set on
                    // success; a failure only shows a toast.
                    SpecificRequest request = new SpecificRequest(this, QueueName);
                    request.videoUriService(null, videoId, new SpecificRequest.SpecificRequestListener() {
                        @Override
                        public void specificRequestSuccess(Object object) {
                            quoteIv.setImageURI((String) object);
                        }

                        @Override
                        public void specificRequestFail(String errorMsg) {
                            mToast.setToastTitle(errorMsg);
                        }
                    });
                }
            }

            nameTv = findViewById(R.id.talk_quoteName);
            // Char plus String concatenates, so a name "abc" shows as "@abc".
            String name = '@' + quoteInfo.get("name");
            nameTv.setText(name);
            contentTv = findViewById(R.id.talk_quoteContent);
            contentTv.setText(quoteInfo.get("content"));
        }

        bottomView = findViewById(R.id.talk_bottomView);
        imgBtn = findViewById(R.id.talk_img);
        imgBtn.setOnClickListener(this);
        videoBtn = findViewById(R.id.talk_video);
        videoBtn.setOnClickListener(this);
        numTv = findViewById(R.id.talk_num);
        // The count badge is aligned to the right edge of whichever media button is active, and
        // the other button is disabled.
        int id;
        if (talkImgType) {
            setTalkImgNumValue();
            id = R.id.talk_img;
            videoBtn.setEnabled(false);
        } else {
            numTv.setText("1");
            id = R.id.talk_video;
            imgBtn.setEnabled(false);
        }
        RelativeLayout.LayoutParams params1 = (RelativeLayout.LayoutParams) numTv.getLayoutParams();
        params1.addRule(RelativeLayout.ALIGN_RIGHT, id);

        optionBtn = findViewById(R.id.talk_optionBtn);
        optionTv = findViewById(R.id.talk_optionTv);

        // The options button and its live-info label exist only in modes 1 and 2, and only these
        // modes fetch the weChat info that may add the weChat button.
        if (viewType == 1 || viewType == 2) {
            optionBtn.setOnClickListener(this);
            weChatStatusService();
        } else {
            LinearLayout llayout = findViewById(R.id.talk_ll);
            llayout.removeView(optionBtn);
            optionBtn = null;
            llayout.removeView(optionTv);
            optionTv = null;
        }

        storyBtn = findViewById(R.id.talk_story);
        // Mode 1 shows a clickable collection button with a default label; mode 3 shows the fixed
        // topic title without a click listener; mode 2 removes the button.
        if (viewType == 1 || viewType == 3) {
            if (viewType == 1) {
                storyBtn.setOnClickListener(this);
            }
            String sName = viewType == 1 ? "收至合集" : topicModel.getTopicTitle();
            storyBtn.setText(sName);
        } else {
            LinearLayout llayout = findViewById(R.id.talk_ll);
            llayout.removeView(storyBtn);
            storyBtn = null;
        }

        coverView = findViewById(R.id.talk_coverView);
        // Mode 2 pre-fills the body with the quoted chain. For quoteName "abc" and quoteContent
        // "hi @def" the prefix is "//@abc:hi @def".
        if (viewType == 2) {
            String quoteName = quoteInfo.get("quoteName");
            String quoteContent = quoteInfo.get("quoteContent");
            String prefix = "";
            if (quoteName.length() != 0) {
                prefix = "//@" + quoteName + ":";
            }
            if (quoteContent.length() != 0) {
                prefix += quoteContent;
            }
            if (prefix.length() != 0) {
                // Matches "@" followed by 2 to 30 CJK ideographs, letters, digits, hyphens or
                // underscores; in the example both "@abc" and "@def" are coloured blue, and the
                // colon ends the first match.
                String string = "@([\\x{4e00}-\\x{9fa5}a-zA-Z0-9-_]{2,30})+";
                Pattern pattern = Pattern.compile(string);
                Matcher matcher = pattern.matcher(prefix);
                SpannableString sb = new SpannableString(prefix);
                while (matcher.find()) {
                    sb.setSpan(new ForegroundColorSpan(0xff399efe), matcher.start(), matcher.end(),
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
                contentEt.setText(sb);
            }
        }
    }

    /**
     * 夜间模式
     *
     * @param notify 是否刷新列表数据
     */
    @Override
    public void nightModel(boolean modeChanged) {
        // Picks the resource ids for the current theme in one branch, then applies them to the
        // widgets in one place; the quote block colours are set directly inside the branches
        // because those views may have been removed.
        super.nightModel(modeChanged);
        Resources res = getResources();
        boolean isNight = nightModelUtil.isNightModel();

        int scrollBg, sendColor, sendBg, textColor, hintColor, bottomBg, addImgSrc, addVideoSrc, optionColor, optionBg, lineColor;
        if (isNight) {
            scrollBg = R.color.item_normal_n;
            sendColor = R.color.send_n;
            sendBg = R.drawable.selector_send_n;
            textColor = R.color.color_c;
            hintColor = R.color.color_6;
            if (quoteRl != null) {
                int color = Color.rgb(68, 68, 68);
                quoteRl.setBackgroundColor(color);
                if (quoteIv != null) {
                    quoteIv.setBackgroundColor(Color.rgb(85, 85, 85));
                }
                color = Color.rgb(133, 144, 166);
                nameTv.setTextColor(color);
                contentTv.setTextColor(color);
            }
            bottomBg = R.color.nav_bg_n;
            addImgSrc = R.drawable.selector_add_img_n;
            addVideoSrc = R.drawable.selector_add_video_n;
            optionColor = R.color.color_6;
            optionBg = R.drawable.stroke_perm_n;
            lineColor = R.color.color_5;
        } else {
            scrollBg = R.color.nav_bg_d;
            sendColor = R.color.send_d;
            sendBg = R.drawable.selector_send_d;
            textColor = R.color.color_3;
            hintColor = R.color.color_c6;
            if (quoteRl != null) {
                int color = Color.rgb(234, 234, 234);
                quoteRl.setBackgroundColor(color);
                if (quoteIv != null) {
                    quoteIv.setBackgroundColor(Color.WHITE);
                }
                color = Color.rgb(153, 153, 153);
                nameTv.setTextColor(color);
                contentTv.setTextColor(color);
            }
            bottomBg = R.color.nav_bg_d;
            addImgSrc = R.drawable.selector_add_img_d;
            addVideoSrc = R.drawable.selector_add_video_d;
            optionColor = R.color.color_b;
            optionBg = R.drawable.stroke_perm_d;
            lineColor = R.color.color_d;
        }

        mScrollView.setBackgroundColor(res.getColor(scrollBg));
        sendBtn.setTextColor(res.getColorStateList(sendColor));
        sendBtn.setBackground(res.getDrawable(sendBg));
        titleEt.setTextColor(res.getColor(textColor));
        titleEt.setHintTextColor(res.getColor(hintColor));
        findViewById(R.id.custom_line).setBackgroundColor(res.getColor(lineColor));
        contentEt.setTextColor(res.getColor(textColor));
        contentEt.setHintTextColor(res.getColor(hintColor));
        // The adapter is refreshed only on a real theme switch, since the tiles draw their own
        // themed content.
        if (modeChanged && mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }

        bottomView.setBackgroundColor(res.getColor(bottomBg));
        imgBtn.setImageDrawable(res.getDrawable(addImgSrc));
        videoBtn.setImageDrawable(res.getDrawable(addVideoSrc));
        // weChatBtn is null until weChatStatusService adds it, and that method themes the button
        // itself when it creates it.
        if (weChatBtn != null) {
            weChatBtnNightModel(isNight);
        }

        // optionBtn and storyBtn are null in the modes where initView removed them.
        if (optionBtn != null) {
            optionBtn.setTextColor(res.getColor(optionColor));
            optionBtn.setBackgroundDrawable(res.getDrawable(optionBg));

            int srcId = isNight ? R.mipmap.talk_perm5_n : R.mipmap.talk_perm5_d;
            Drawable drawable = res.getDrawable(srcId);
            // The bounds are set to a square of the drawable's minimum width, which
            // setCompoundDrawables needs because it does not size the drawable itself.
            int wh = drawable.getMinimumWidth();
            drawable.setBounds(0, 0, wh, wh);
            optionBtn.setCompoundDrawables(null, null, drawable, null);
        }

        if (storyBtn != null) {
            storyBtn.setTextColor(res.getColor(optionColor));
            storyBtn.setBackgroundDrawable(res.getDrawable(optionBg));

            int srcId = isNight ? R.mipmap.collect_icon_n : R.mipmap.collect_icon_d;
            Drawable drawable = res.getDrawable(srcId);
            int wh = drawable.getMinimumWidth();
            drawable.setBounds(0, 0, wh, wh);

            Drawable rightDrawable = null;
            // Only the clickable mode 1 collection button gets the trailing arrow icon; mode 3
            // shows just the leading icon.
            if (viewType == 1) {
                srcId = isNight ? R.mipmap.talk_perm5_n : R.mipmap.talk_perm5_d;
                rightDrawable = res.getDrawable(srcId);
                wh = rightDrawable.getMinimumWidth();
                rightDrawable.setBounds(0, 0, wh, wh);
            }
            storyBtn.setCompoundDrawables(drawable, null, rightDrawable, null);
        }
    }

    private void weChatBtnNightModel(boolean isNight) {
        int srcId = isNight ? R.mipmap.talk_wechat_n : R.mipmap.talk_wechat_d;
        weChatBtn.setImageDrawable(getResources().getDrawable(srcId));
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        if (sessionChanged) {
            finish();
        }
    }

    @Override
    protected void navigationClickListener() {
        // The 300 ms delay lets the pending layout settle before jumping to the top of the scroll
        // view.
        mScrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                mScrollView.fullScroll(ScrollView.FOCUS_UP);
            }
        }, 300);
    }

    /**
     * Shows the number of real images by discounting the placeholder. With 3 images plus the
     * placeholder, size 4 gives "3"; with nine images there is no placeholder and "9" is shown.
     * The list must not be empty.
     */
    private void setTalkImgNumValue() {
        int size = imgModelList.size();
        String itemUrl = imgModelList.get(size - 1).getImageUrl();
        if (TextUtils.isEmpty(itemUrl)) {
            size--;
        }
        numTv.setText(String.valueOf(size));
    }

    private void setTalkWidgetEnabled(boolean enabled) {
        titleEt.setEnabled(enabled);
        contentEt.setEnabled(enabled);
        // The cover view is shown over the form while a send is in progress so the user cannot
        // edit it.
        coverView.setVisibility(enabled ? View.GONE : View.VISIBLE);
    }

    /**
     * The response adds a weChat button and a hint dot only when wechatType is 1; the error
     * listener is null, so a failure leaves the bottom bar unchanged.
     */
    private void weChatStatusService() {
        // 获取用户的微信信息
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.myselfInfoParams(false);

        CustomRequest request = new CustomRequest("https://m.service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        boolean parseState = ParseJsonData.parseResultCode(response);
                        if (parseState) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                int wechatType = data.optInt("wechatType");
                                if (1 == wechatType) {
                                    weChatId = data.optString("wechatName");
                                    int wechatShowType = data.optInt("wechatShowType");
                                    // isShow is true only when wechatShowType is exactly 1.
                                    isShow = 1 == wechatShowType;

                                    Context mContext = getBaseContext();
                                    weChatBtn = new ImageButton(mContext);
                                    weChatBtn.setBackgroundColor(Color.TRANSPARENT);
                                    weChatBtn.setOnClickListener(TalkActivity.this);
                                    weChatBtn.setScaleType(ImageView.ScaleType.CENTER);
                                    int width = (int) getResources().getDimension(R.dimen.button_width);
                                    RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT);
                                    // The button is placed right of the video button, and the
                                    // click handler identifies it by reference because it has no
                                    // id.
                                    params.addRule(RelativeLayout.RIGHT_OF, R.id.talk_video);
                                    bottomView.addView(weChatBtn, params);
                                    weChatBtnNightModel(nightModelUtil.isNightModel());

                                    // hint view
                                    View hintView = new View(mContext);
                                    // The dot gets a fixed id so onActivityResult can find it
                                    // again through bottomView.
                                    hintView.setId(R.id.talk_hint);
                                    hintView.setBackgroundResource(R.drawable.shape_red_circle);
                                    int sp8 = SystemConfiguration.dip2px(mContext, 8);
                                    params = new RelativeLayout.LayoutParams(sp8, sp8);
                                    params.addRule(RelativeLayout.RIGHT_OF, R.id.talk_video);
                                    // Margins are multiples of 8 dp in pixels; at density 2, sp8
                                    // is 16, so the dot sits 51 px from the video button and 32 px
                                    // from the top.
                                    params.leftMargin = (int) (sp8 * 3.2);
                                    params.topMargin = 2 * sp8;
                                    bottomView.addView(hintView, params);

                                    // The dot stays hidden when no weChat name is set or showing
                                    // is off.
                                    if (weChatId.length() == 0 || !isShow) {
                                        hintView.setVisibility(View.GONE);
                                    }
                                }
                            }
                        }
                    }
                }, null, params);
        CustomApplication.getInstance().addRequestQueue(request, QueueName);
    }

    /**
     * First step of the video chain. It disables the form, cancels any running send or video
     * request, and reuses a cached accessToken to go straight to the upload init.
     */
    private void talkVideoStatusService() {
        setTalkWidgetEnabled(false);
        Tools.cancelRequest(sendRequest);
        if (videoRequest != null && videoRequest.running) {
            videoRequest.cancel();
        }
        mToast.setToastTitle(getString(R.string.sending));
        if (accessToken != null) {
            videoPreUploadService();
            return;
        }
        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.sendVideoStatus(false);
        sendRequest = new CustomRequest("https://m.service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ParseJsonData.parseResultCode(response)) {
                            ParseJsonData parseJsonData = new ParseJsonData();
                            accessToken = parseJsonData.parseVideoStatusData(response);
                            // A successful response without a usable access token means video
                            // posting is unavailable and ends the send with that message.
                            if (accessToken != null) {
                                videoPreUploadService();
                            } else {
                                String errorMsg = "暂时发布视频功能受限";
                                talkResult(null, errorMsg);
                            }
                        } else {
                            String errorMsg = response.optString("message");
                            // A server message is shown only if it is non-empty and contains
                            // Chinese text; anything else becomes the generic service error.
                            if (TextUtils.isEmpty(errorMsg) || Tools.noContainChinese(errorMsg)) {
                                errorMsg = getString(R.string.volley_error_service);
                            }
                            talkResult(null, errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                talkResult(null, errorMsg);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    /**
     * Computes the part split once, then reuses a cached uploadToken or requests one. Files up to
     * 100 MB are one part; larger files are split into size / 8 MB parts, rounded down, with the
     * last part carrying the remainder. A 250 MB file gives 31 parts, and part 31 reads the final
     * 10 MB.
     */
    private void videoPreUploadService() {
        final File mFile = new File(videoModel.getVideoPath());
        if (!mFile.exists()) {
            String errorMsg = "视频不存在！！！";
            talkResult(null, errorMsg);
            return;
        }

        if (partCount == 0) {
            long size = mFile.length();
            final int M100 = 1024 * 1024 * 100;
            if (size > M100) {
                partCount = (int) (size / (1024 * 1024 * 8));
            } else {
                partCount = 1;
            }
        }

        if (uploadToken != null) {
            videoUploadService(mFile);
            return;
        }

        String url = "https://member.bilibili.com/arcopen/fn/archive/video/init?client_id=YOUR_CLIENT_ID&access_token=" + accessToken;
        Map<String, Object> params = new HashMap<>();
        params.put("name", mFile.getName());
        // utype "1" requests a single-file upload and "0" a multipart upload, matching the split
        // chosen above.
        params.put("utype", partCount == 1 ? "1" : "0");
        videoRequest = new CustomJSONRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optInt("code") == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                // The upload token is stored before uploading so a retry after an
                                // upload failure skips this init call.
                                uploadToken = data.optString("upload_token");
                                videoUploadService(mFile);
                            } else {
                                talkResult(null, getString(R.string.volley_error_service));
                            }
                        } else {
                            talkResult(null, getString(R.string.volley_error_service));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                talkResult(null, errorMsg);
            }
        });
        CustomApplication.getInstance().addRequestQueue(videoRequest, QueueName);
    }

    /**
     * If partNum already exceeds partCount, every part was sent in an earlier attempt, so the
     * chain jumps to submit (single part) or complete (multipart). Otherwise it sends the whole
     * file in one request or hands off to the part uploader.
     */
    private void videoUploadService(final File mFile) {
        if (partCount < partNum) {
            if (partCount == 1) {
                videoSubmitService();
            } else {
                videoCompleteService();
            }
            return;
        }
        String url;
        if (partCount == 1) {
            url = "https://openupos.bilivideo.com/video/v2/upload?upload_token=" + uploadToken;
            videoRequest = new CustomJSONRequest(url,
                    new Response.Listener<JSONObject>() {
                        @Override
                        public void onResponse(JSONObject response) {
                            if (response != null && response.optInt("code") == 0) {
                                // Advancing partNum to 2 marks the single upload as done, so a
                                // retry goes straight to videoSubmitService.
                                partNum++;
                                videoSubmitService();
                            } else {
                                talkResult(null, getString(R.string.volley_error_service));
                            }
                        }
                    }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String errorMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                    talkResult(null, errorMsg);
                }
            }, mFile);
            CustomApplication.getInstance().addRequestQueue(videoRequest, QueueName);
        } else {
            final int M8 = 1024 * 1024 * 8;
            videoPartUploadService(mFile, M8);
        }
    }

    /**
     * Reads and sends the part at partNum, starting at byte 8 MB × (partNum − 1), and on success
     * calls itself for the next part until all are sent, then calls videoCompleteService. Only the
     * final part (partNum == partCount) reads up to the end of the file; others read exactly 8 MB.
     */
    private void videoPartUploadService(final File mFile, final int M8) {
        byte[] buffer = null;
        int start = M8 * (partNum - 1);
        RandomAccessFile raf = null;
        try {
            raf = new RandomAccessFile(mFile, "r");
            int len = partCount == partNum ? (int) raf.length() - start : M8;
            buffer = new byte[len];
            raf.seek(start);
            raf.readFully(buffer);
        } catch (Exception ignored) {
        } finally {
            if (raf != null) {
                try {
                    raf.close();
                } catch (Exception ignored) {
                }
            }
        }
        // Any failure opening, seeking or reading leaves buffer null and ends the send with the
        // generic error, keeping partNum so a retry re-reads the same part.
        if (buffer == null) {
            talkResult(null, getString(R.string.volley_error_service));
            return;
        }
        String url = "https://openupos.bilivideo.com/video/v2/part/upload?upload_token=" + uploadToken +
                "&part_number=" + partNum;
        videoRequest = new CustomJSONRequest(url,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optInt("code") == 0) {
                            partNum++;
                            if (partCount < partNum) {
                                videoCompleteService();
                            } else {
                                videoPartUploadService(mFile, M8);
                            }
                        } else {
                            talkResult(null, getString(R.string.volley_error_service));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                talkResult(null, errorMsg);
            }
        }, buffer);
        CustomApplication.getInstance().addRequestQueue(videoRequest, QueueName);
    }

    /**
     * Finishes a multipart upload once; isComplete makes a retry skip straight to the archive
     * submit.
     */
    private void videoCompleteService() {
        if (isComplete) {
            videoSubmitService();
            return;
        }
        String url = "https://member.bilibili.com/arcopen/fn/archive/video/complete?upload_token=" + uploadToken;
        videoRequest = new CustomJSONRequest(url, new HashMap<String, Object>(),
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optInt("code") == 0) {
                            isComplete = true;
                            videoSubmitService();
                        } else {
                            talkResult(null, getString(R.string.volley_error_service));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                talkResult(null, errorMsg);
            }
        });
        CustomApplication.getInstance().addRequestQueue(videoRequest, QueueName);
    }

    /**
     * Registers the uploaded video and stores its resource_id as the videoId that talkService
     * posts; a videoId from an earlier attempt skips this call.
     */
    private void videoSubmitService() {
        if (videoModel.getVideoId() != null) {
            talkService();
            return;
        }
        String url = "https://member.bilibili.com/arcopen/fn/archive/add-by-utoken?client_id=YOUR_CLIENT_ID&access_token=" + accessToken;
        url += "&upload_token=" + uploadToken;
        Map<String, Object> params = new HashMap<>();
        // The archive title is the current time down to milliseconds, for example
        // "2020-01-02-03:04:05.678".
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd-HH:mm:ss.SSS", Locale.CHINA);
        String title = format.format(new Date());
        params.put("title", title);
        params.put("tid", 21);
        params.put("no_reprint", 1);
        params.put("tag", "大生活");
        params.put("copyright", 1);
        videoRequest = new CustomJSONRequest(url, params,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (response != null && response.optInt("code") == 0) {
                            JSONObject data = response.optJSONObject("data");
                            if (data != null) {
                                videoModel.setVideoId(data.optString("resource_id"));
                                talkService();
                            } else {
                                talkResult(null, getString(R.string.volley_error_service));
                            }
                        } else {
                            talkResult(null, getString(R.string.volley_error_service));
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(TalkActivity.this, error);
                talkResult(null, errorMsg);
            }
        });
        CustomApplication.getInstance().addRequestQueue(videoRequest, QueueName);
    }

    /**
     * Entry point for publishing image posts and final step of the video chain. In image mode it
     * uploads the first still-local image and returns; the upload's success sets a server url and
     * calls this method again, so it loops until no local image remains and only then posts. The
     * scan stops at the placeholder.
     */
    private void talkService() {
        boolean uploadImg = false;
        if (talkImgType) {
            setTalkWidgetEnabled(false);
            Tools.cancelRequest(sendRequest);
            if (uploadImgRequest != null && uploadImgRequest.running) {
                uploadImgRequest.cancel();
            }
            mToast.setToastTitle(getString(R.string.sending));
            for (ImageModel imgModel : imgModelList) {
                String url = imgModel.getImageUrl();
                if (TextUtils.isEmpty(url)) {
                    break;
                } else if (url.startsWith(startWithFile)) {
                    uploadImg = true;
                    manageTalkImgData(imgModel);
                    break;
                }
            }
        }
        if (uploadImg) {
            return;
        }

        // Common fields; title and content are the trimmed values captured in onClick.
        Map<String, String> reqInfo = new HashMap<>();
        reqInfo.put("content", contentStr);
        reqInfo.put("quackTitle", titleStr);
        if (viewType == 1 || viewType == 2) {
            reqInfo.put("accessType", String.valueOf(talkPerm));
            // liveType "2" means no live info; "1" adds the LiveModel's title, link and time, with
            // ":00" appended to the time.
            if (liveModel == null) {
                reqInfo.put("liveType", "2");
            } else {
                reqInfo.put("liveType", "1");
                reqInfo.put("liveTitle", liveModel.getLiveTitle());
                reqInfo.put("liveTime", liveModel.getLiveTime() + ":00");
                reqInfo.put("liveUrl", liveModel.getLiveLink());
            }
        }

        // In mode 1 the collection is sent only for visibility 1: an existing storyId as pond_id,
        // otherwise a non-empty topic title as title. Mode 2 sends the quoted id, and mode 3
        // always sends the fixed story id.
        if (viewType == 1) {
            if (talkPerm == 1) {
                String storyId = topicModel.getStoryId();
                if (storyId.length() != 0) {
                    reqInfo.put("pond_id", storyId);
                } else {
                    String topicTitle = topicModel.getTopicTitle();
                    if (topicTitle.length() != 0) {
                        reqInfo.put("title", topicTitle);
                    }
                }
            }
        } else if (viewType == 2) {
            reqInfo.put("quoteQuackId", quoteInfo.get("quoteId"));
        } else if (viewType == 3) {
            reqInfo.put("pond_id", topicModel.getStoryId());
        }

        // By this point the loop above has uploaded every local image, so the urls gathered up to
        // the placeholder are all server urls.
        List<String> pathList = new ArrayList<>(9);
        if (talkImgType) {
            for (ImageModel imgModel : imgModelList) {
                String imageUrl = imgModel.getImageUrl();
                if (TextUtils.isEmpty(imageUrl)) {
                    break;
                }
                pathList.add(imageUrl);
            }
            // An image post needs at least one image; the placeholder alone ends the send with
            // that message.
            if (pathList.size() == 0) {
                talkResult(null, "请至少添加一张图片");
                return;
            }
        } else {
            reqInfo.put("videoId", videoModel.getVideoId());
            reqInfo.put("videoSource", "2");
        }

        RequestService requestService = new RequestService(this);
        Map<String, String> params = requestService.sendTalkParams(reqInfo, pathList);
        sendRequest = new CustomRequest("https://m.service.example/newService/interface.php?",
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if (ParseJsonData.parseResultCode(response)) {
                            ParseJsonData parseJsonData = new ParseJsonData();
                            TalkModel mTalkModel = parseJsonData.parseSendTalkSuccess(response);
                            if (mTalkModel != null) {
                                talkResult(mTalkModel, null);
                            } else {
                                talkResult(null, getString(R.string.volley_error_service));
                            }
                        } else {
                            String errorMsg = response.optString("message");
                            if (TextUtils.isEmpty(errorMsg)) {
                                errorMsg = getString(R.string.volley_error_service);
                            } else if ("SESSIONHASH_NOT_EXIST".equals(errorMsg)) {
                                errorMsg = getString(R.string.volley_error_pastDue);
                                StartActivity.startLogInActivity(TalkActivity.this, null);
                            } else if (Tools.noContainChinese(errorMsg)) {
                                errorMsg = getString(R.string.volley_error_service);
                            }
                            talkResult(null, errorMsg);
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                talkResult(null, errorMsg);
            }
        }, params);
        CustomApplication.getInstance().addRequestQueue(sendRequest, QueueName);
    }

    /**
     * Success and failure paths of both chains end here. On success it disables send, notifies the
     * activity beneath this one in the application's stack, and finishes after 350 ms. On failure
     * it re-enables the form and shows the message, leaving the cached tokens and counters for a
     * retry.
     */
    private void talkResult(final TalkModel mTalkModel, String errorMsg) {
        if (mTalkModel != null) {
            sendBtn.setEnabled(false);
            mToast.setToastTitle(getString(R.string.postSuccess));

            List<Activity> stackList = CustomApplication.getInstance().getActivities();
            int mIndex = stackList.indexOf(TalkActivity.this);
            // What happens depends on the screen below: a personal page reloads itself, a story
            // poster receives the new post, and the main screen gets the new post's detail page
            // opened after 500 ms.
            if (mIndex > 0) {
                Activity activity = stackList.get(mIndex - 1);
                if (activity instanceof PersonalActivity) {
                    ((PersonalActivity) activity).customOnResume(false);
                } else if (activity instanceof PostStoryActivity) {
                    ((PostStoryActivity) activity).postTalkSuccess(mTalkModel);
                } else if (activity instanceof MainActivity) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Intent intent = new Intent(TalkActivity.this, TalkDetailActivity.class);
                            intent.putExtra("talkId", mTalkModel.getTalkId());
                            intent.putExtra("adId", 0);
                            intent.putExtra("containGold", 0);
                            startActivity(intent);
                        }
                    }, 500);
                }
            }

            mHandler = new Handler();
            mRunnable = new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            };
            // The handler and runnable are kept in fields so finish can remove the pending call.
            mHandler.postDelayed(mRunnable, 350);
        } else {
            setTalkWidgetEnabled(true);
            mToast.setToastTitle(errorMsg);
        }
    }

    private Handler mHandler;
    private Runnable mRunnable;

    @Override
    public void finish() {
        // Removing the delayed runnable stops it from calling finish again after the activity has
        // already been finished another way.
        if (mHandler != null) {
            mHandler.removeCallbacks(mRunnable);
            mHandler = null;
        }
        super.finish();
    }

    private void manageTalkImgData(ImageModel item) {
        if (item.isGIF() || item.isCompress()) {
            sendTalkImgService(item);
            return;
        }
        String timeName = String.valueOf(System.currentTimeMillis());
        File mFile = new CompressHelper.Builder(this)
                .setBitmapConfig(Bitmap.Config.RGB_565)
                .setMaxWidth(850f)
                .setMaxHeight(1200f)
                .setQuality(100)
                .setFileName(timeName)
                .build()
                .compressToFile(item.getImageFile());
        if (mFile != null) {
            item.setCompress(true);
            item.setImageFile(mFile);
            sendTalkImgService(item);
        } else {
            // An image that cannot be compressed is dropped from the post, and talkService
            // restarts to continue with the next local image.
            imgModelList.remove(item);
            mAdapter.notifyDataSetChanged();
            talkService();
        }
    }

    private void sendTalkImgService(final ImageModel item) {
        // 发布图片服务接口相关参数设置
        RequestService talkImgService = new RequestService(this);
        Map<String, String> params = talkImgService.uploadTalkImgParams();
        uploadImgRequest = new MultipartRequest("https://m.service.example/newService/interface.php?", new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String errorMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                talkResult(null, errorMsg);
            }
        }, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                if (ParseJsonData.parseResultCode(response)) {
                    String data = response.optString("data");
                    if (TextUtils.isEmpty(data)) {
                        talkResult(null, getString(R.string.volley_error_service));
                    } else {
                        // Replacing the local url with the server value is what makes the next
                        // talkService pass skip this image.
                        item.setImageUrl(data);
                        talkService();
                    }
                } else {
                    String errorMsg = response.optString("message");
                    if (TextUtils.isEmpty(errorMsg)) {
                        errorMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(errorMsg)) {
                        errorMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(TalkActivity.this, null);
                    } else if (Tools.noContainChinese(errorMsg)) {
                        errorMsg = getString(R.string.volley_error_service);
                    }
                    talkResult(null, errorMsg);
                }
            }
        }, item.isGIF(), item.getImageFile(), params);
        CustomApplication.getInstance().addRequestQueue(uploadImgRequest, QueueName);
    }

    /**
     * The picker returns the full local selection, including the local images passed back in as
     * preselection, so all local entries and the placeholder are removed first and only
     * already-uploaded images are kept. For example, 2 uploaded, 3 local and a placeholder, with 4
     * picked, become 2 uploaded, 4 new and a placeholder, and the badge reads 6.
     */
    private void talkImgSelectFinish(List<LocalMedia> selectList) {
        List<ImageModel> deleteModelList = new ArrayList<>();
        for (ImageModel imgModel : imgModelList) {
            String url = imgModel.getImageUrl();
            if (TextUtils.isEmpty(url) || url.startsWith(startWithFile)) {
                deleteModelList.add(imgModel);
            }
        }
        imgModelList.removeAll(deleteModelList);
        boolean isComputeRatio = false;
        for (LocalMedia lMedia : selectList) {
            String filePath = lMedia.getPath();
            ImageModel imageModel = Tools.getImageModel(filePath);
            if (imageModel.getImageFile() != null) {
                if (imageModel.isBeyondSize()) {
                    isComputeRatio = true;
                } else {
                    imgModelList.add(imageModel);
                }
            }
        }
        if (isComputeRatio) {
            mToast.setToastTitle(getString(R.string.beyondSize));
        }
        if (imgModelList.size() < 9) {
            imgModelList.add(new ImageModel());
        }
        mAdapter.notifyDataSetChanged();

        setTalkImgNumValue();
        mScrollView.fullScroll(ScrollView.FOCUS_UP);
        // Scrolls the tiles to the last entry so the newest image or the placeholder is visible.
        mRecyclerView.smoothScrollToPosition(imgModelList.size() - 1);
    }

    private void talkGetPerm() {
        RxPermissions rxPermissions = new RxPermissions(this);
        // On granted access the picker's cache directory is cleared before opening the album; on
        // denial a dialog offers the permission settings.
        MediaPermissionsHelper.requestAccessAlbum(rxPermissions, MediaPermissionsHelper.MediaType.ALL, this).subscribe(new Observer<Boolean>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Boolean aBoolean) {
                if (aBoolean) {
                    PictureFileUtils.deleteCacheDirFile(TalkActivity.this);
                    talkCallSystemAlbum();
                } else {
                    PermissionUtils.openSetPermDialog(TalkActivity.this, true);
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

    private void talkCallSystemAlbum() {
        List<LocalMedia> imgList = new ArrayList<>();
        int beyondCount = 0;
        for (ImageModel imgModel : imgModelList) {
            String str = imgModel.getImageUrl();
            if (TextUtils.isEmpty(str)) {
                break;
            }

            if (str.startsWith(startWithFile)) {
                str = str.replaceFirst(startWithFile, "");
                LocalMedia lMedia = new LocalMedia();
                lMedia.setPath(str);
                imgList.add(lMedia);
            } else {
                beyondCount++;
            }
        }
        int maxSelectNum = 9 - beyondCount;
        if (maxSelectNum == 0) {
            String content = "当前只能添加9张图片";
            mToast.setToastTitle(content);
        } else {
            PictureSelector.create(this)
                    .openGallery(PictureMimeType.ofImage())
                    .isGif(true)
                    .maxSelectNum(maxSelectNum)
                    .selectionMedia(imgList)
                    .theme(R.style.picture_black_style)
                    .selectionMode(PictureConfig.MULTIPLE)
                    .previewImage(true)
                    .minSelectNum(1)
                    .forResult(PictureConfig.CHOOSE_REQUEST);
        }
    }

    @Override
    public void onClick(View v) {
        // The trimmed title and body are stored in fields here because talkService, which reads
        // them, is re-entered from callbacks.
        if (v == sendBtn) {
            titleStr = titleEt.getText().toString().trim();
            contentStr = contentEt.getText().toString().trim();
            if (contentStr.length() == 0) {
                mToast.setToastTitle("内容不能为空");
            } else {
                if (talkImgType) {
                    talkService();
                } else {
                    talkVideoStatusService();
                }
            }
        } else if (v == weChatBtn) {
            Intent intent = new Intent(this, WeChatActivity.class);
            intent.putExtra("weChatId", weChatId);
            intent.putExtra("isShow", isShow);
            startActivityForResult(intent, 12);
        } else {
            int id = v.getId();
            if (id == R.id.talk_img) {
                talkGetPerm();
            } else if (id == R.id.talk_video) {
                // A video post carries exactly one video, so the video button only explains that
                // limit.
                String wordStr = "当前只能添加1个视频";
                mToast.setToastTitle(wordStr);
            } else if (id == R.id.talk_optionBtn) {
                // If assignActivity(1) already returns an OptionActivity, the tap is ignored; the
                // same guard is used for SelectStoryActivity below.
                Activity mActivity = CustomApplication.getInstance().assignActivity(1);
                if (mActivity instanceof OptionActivity) {
                    return;
                }
                Intent intent = new Intent(this, OptionActivity.class);
                intent.putExtra("talkPerm", talkPerm);
                intent.putExtra("liveModel", liveModel);
                // Request codes 10, 11 and 12 are matched in onActivityResult.
                startActivityForResult(intent, 10);
            } else if (id == R.id.talk_story) {
                Activity mActivity = CustomApplication.getInstance().assignActivity(1);
                if (mActivity instanceof SelectStoryActivity) {
                    return;
                }
                Intent intent = new Intent(this, SelectStoryActivity.class);
                intent.putExtra("viewType", 0);
                intent.putExtra("storyId", topicModel.getStoryId());
                String topicTitle = topicModel.getTopicTitle();
                intent.putExtra("topicTitle", topicTitle);
                startActivityForResult(intent, 11);

                // A title without a storyId is cleared when the picker opens, and the button label
                // is reset 350 ms later.
                if (topicModel.getStoryId().length() == 0 && topicTitle.length() != 0) {
                    topicModel.setTopicTitle("");
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            storyBtn.setText("收至合集");
                        }
                    }, 350);
                }
            }
        }
    }

    /**
     * 图片点击响应
     *
     * @param itemUrl 被点击图片的url值
     */
    @Override
    public void onItemClick(String itemUrl) {
        if (TextUtils.isEmpty(itemUrl)) {
            talkGetPerm();
        } else {
            ArrayList<String> imageUrls = new ArrayList<>();
            int initPosition = 0;
            for (int i = 0; i < imgModelList.size(); i++) {
                String url = imgModelList.get(i).getImageUrl();
                if (!TextUtils.isEmpty(url)) {
                    if (url.equals(itemUrl)) {
                        initPosition = i;
                    }
                    imageUrls.add(url);
                }
            }
            if (imageUrls.isEmpty()) {
                return;
            }
            Intent intent = new Intent(this, ShowImageActivity.class);
            intent.putExtra("showSaveButton", false);
            intent.putStringArrayListExtra("imageUrls", imageUrls);
            intent.putExtra("initPosition", initPosition);
            startActivity(intent);
        }
    }

    @Override
    public void deleteImageModel(ImageModel imageModel) {
        imgModelList.remove(imageModel);
        String url = imgModelList.get(imgModelList.size() - 1).getImageUrl();
        if (!TextUtils.isEmpty(url)) {
            imgModelList.add(new ImageModel());
        }
        mAdapter.notifyDataSetChanged();

        setTalkImgNumValue();
    }

    /**
     * Any scroll gesture hides the keyboard; returning false leaves the touch unconsumed so the
     * scroll view still scrolls.
     */
    private class mGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (imm != null) {
                imm.hideSoftInputFromWindow(contentEt.getWindowToken(), 0);
            }
            return false;
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // The gesture detector's result is returned, so the scroll view keeps handling touches
        // that the detector does not consume.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled, so cancelling any picker leaves the form unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PictureConfig.CHOOSE_REQUEST) {
                List<LocalMedia> selectList = PictureSelector.obtainMultipleResult(data);
                talkImgSelectFinish(selectList);
            } else if (requestCode == 10) {
                int talkPerm_result = data.getIntExtra("talkPerm", 1);
                if (talkPerm != talkPerm_result) {
                    talkPerm = talkPerm_result;
                    // In mode 1 the collection button is shown only for visibility 1, the same
                    // condition under which talkService sends the collection.
                    if (viewType == 1) {
                        int visibility = talkPerm == 1 ? View.VISIBLE : View.GONE;
                        storyBtn.setVisibility(visibility);
                    }
                }
                liveModel = (LiveModel) data.getSerializableExtra("liveModel");
                // The live-info label appears only while a LiveModel is set.
                int visibility = liveModel == null ? View.INVISIBLE : View.VISIBLE;
                optionTv.setVisibility(visibility);
            } else if (requestCode == 11) {
                String storyId = data.getStringExtra("storyId");
                // A null storyId is stored as "" so the length checks in talkService and onClick
                // stay valid.
                if (storyId == null) {
                    storyId = "";
                }
                topicModel.setStoryId(storyId);

                String topicTitle = data.getStringExtra("topicTitle");
                if (!topicTitle.equals(topicModel.getTopicTitle())) {
                    topicModel.setTopicTitle(topicTitle);
                    storyBtn.setText(topicTitle);
                }
            } else if (requestCode == 12) {
                String tempId = data.getStringExtra("weChatId");
                // The new weChat values are stored, and the hint dot's visibility is updated only
                // when the show flag changed.
                if (!weChatId.equals(tempId)) {
                    weChatId = tempId;
                }
                boolean isTempShow = data.getBooleanExtra("isShow", true);
                if (isShow != isTempShow) {
                    isShow = isTempShow;
                    int visibility = isShow ? View.VISIBLE : View.GONE;
                    bottomView.findViewById(R.id.talk_hint).setVisibility(visibility);
                }
            }
        }
    }
}
