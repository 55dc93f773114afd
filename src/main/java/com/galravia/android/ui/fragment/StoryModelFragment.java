/*
 * Shows a topic page inside a WebView and overlays it with a bottom bar for replies, collecting,
 * sharing, closing and text-to-speech playback, all reported back to the hosting DetailActivity
 * through storyModelButtonListener. The page is loaded through CustomWebViewClient, whose
 * callbacks drive the progress bar and the refresh button. Playback pulls the topic text page by
 * page over a Volley request into contentList, then feeds it segment by segment to a
 * SpeechSynthesizer. mTtsListener advances that queue and requests the next page. The visibility
 * of stopBtn records whether playback counts as playing or paused. initSpeechPlayView must run
 * before the pause and speed controls do anything, because they return early while mTts is null.
 */
package com.galravia.android.ui.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LinearInterpolator;
import android.view.animation.ScaleAnimation;
import android.view.animation.TranslateAnimation;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.iflytek.cloud.ErrorCode;
import com.iflytek.cloud.InitListener;
import com.iflytek.cloud.SpeechConstant;
import com.iflytek.cloud.SpeechError;
import com.iflytek.cloud.SpeechSynthesizer;
import com.iflytek.cloud.SynthesizerListener;
import com.lcodecore.tkrefreshlayout.RefreshListenerAdapter;
import com.lcodecore.tkrefreshlayout.TwinklingRefreshLayout;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.DetailActivity;
import com.galravia.android.ui.ReplyListActivity;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomRefreshButton;
import com.galravia.android.widget.RefreshBottomView;
import com.galravia.android.widget.custom_dialog.BrowserShareDialog;
import com.galravia.android.widget.custom_dialog.SpeedDialog;
import com.galravia.android.widget.custom_webview.CustomWebChromeClient;
import com.galravia.android.widget.custom_webview.CustomWebView;
import com.galravia.android.widget.custom_webview.CustomWebViewClient;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class StoryModelFragment extends Fragment implements View.OnClickListener, CustomWebViewClient.CustomWebViewClientListener, SpeedDialog.SpeedDialogListener {

    /**
     * Tag under which speech requests are queued, so they can be cancelled together by
     * cancelPendingRequests in onDestroyView.
     */
    private String QueueName = StoryModelFragment.class.getSimpleName();

    private CustomWebView mWebView;
    private ImageButton collectBtn;
    private View bottomView;
    private ProgressBar mBar;

    private BrowserShareDialog shareDialog;
    private SpeechSynthesizer mTts;
    private CustomRefreshButton refreshBtn;
    private View statusBarView;

    private View playView;
    private TextView titleTv;
    private Button speedBtn;
    private SpeedDialog speedDialog;
    private ImageButton playBtn, stopBtn, pauseBtn;
    private CustomRequest mTask;
    /**
     * Two parallel rows matched by index: row 0 holds the synthesizer speed values and row 1 the
     * labels shown on speedBtn and in SpeedDialog.
     */
    private List<String[]> speedParams;
    /**
     * Queue of text segments still to be spoken; the head, index 0, is the segment being
     * synthesized and is removed when it completes.
     */
    private List<String> contentList;

    /**
     * Read from the fragment arguments; stays 0 when no arguments were supplied, and is still sent
     * to the page URL and the speech request.
     */
    private int topicId;
    private int boardId;
    /**
     * Page number for the next speech content request; reset to 1 on each new playback and
     * incremented after every successful response.
     */
    private int speechPage;
    /**
     * True once the server reports no further pages; initSpeechPlayView sets it to true until the
     * first response overwrites it.
     */
    private boolean isFinish;
    /**
     * Start offset within the head segment last reported by onSpeakProgress, used by
     * updateSynthesize to restart from roughly where speech stopped.
     */
    private int speechBeginPos;

    /**
     * Builds the speed table and the empty segment queue before any view exists, so both are ready
     * for onCreateView and later clicks.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        speedParams = new ArrayList<String[]>() {{
            // Index 2 of each row is the default, applied by initSpeechPlayView and used as the
            // fallback in the speed dialog.
            add(new String[]{"10", "30", "50", "70", "90"});
            add(new String[]{"最慢", "较慢", "正常", "较快", "最快"});
        }};

        contentList = new ArrayList<>();
    }

    /**
     * Inflates the overlay, wires every button to onClick, applies the arguments and starts
     * loading the page; with no container it returns null and builds nothing.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {

        if (container == null) {
            return null;
        }

        View mView = inflater.inflate(R.layout.fragment_storymodel, container, false);
        // Clickable root consumes touches so they do not pass through the overlay to the views
        // beneath it.
        mView.setClickable(true);
        bottomView = mView.findViewById(R.id.fragment_storyModel_bottom);

        mView.findViewById(R.id.fragment_storyModel_reply).setOnClickListener(this);
        playBtn = (ImageButton) mView.findViewById(R.id.fragment_storyModel_play);
        playBtn.setOnClickListener(this);

        collectBtn = (ImageButton) mView.findViewById(R.id.fragment_storyModel_collect);
        collectBtn.setOnClickListener(this);
        mView.findViewById(R.id.fragment_storyModel_share).setOnClickListener(this);
        mView.findViewById(R.id.fragment_storyModel_close).setOnClickListener(this);

        TextView replyNumTv = (TextView) mView.findViewById(R.id.fragment_storyModel_replyNum);

        playView = mView.findViewById(R.id.fragment_storyModel_playView);
        titleTv = (TextView) mView.findViewById(R.id.fragment_storyModel_title);
        stopBtn = (ImageButton) mView.findViewById(R.id.fragment_storyModel_stop);
        stopBtn.setOnClickListener(this);
        speedBtn = (Button) mView.findViewById(R.id.fragment_storyModel_speed);
        speedBtn.setOnClickListener(this);
        pauseBtn = (ImageButton) mView.findViewById(R.id.fragment_storyModel_pause);
        pauseBtn.setOnClickListener(this);

        mWebView = (CustomWebView) mView.findViewById(R.id.fragment_storyModel_webView);
        mWebView.setWebViewClient(new CustomWebViewClient(this));

        TwinklingRefreshLayout mRefreshLayout = (TwinklingRefreshLayout) mView.findViewById(R.id.fragment_storyModel_refreshLayout);
        mRefreshLayout.setBottomView(new RefreshBottomView(getActivity()));
        // Pulling up at the bottom loads nothing: finishing the load straight away makes
        // onFinishLoadMore fire, which plays the same transition as the reply button.
        mRefreshLayout.setOnRefreshListener(new RefreshListenerAdapter() {
            @Override
            public void onLoadMore(final TwinklingRefreshLayout refreshLayout) {
                refreshLayout.finishLoadmore();
            }

            @Override
            public void onFinishLoadMore() {
                pushReplyListAnimation();
            }
        });

        refreshBtn = (CustomRefreshButton) mView.findViewById(R.id.fragment_storyModel_refreshBtn);
        refreshBtn.setOnClickListener(this);

        mBar = (ProgressBar) mView.findViewById(R.id.fragment_storyModel_bar);

        // From API 23 an extra view, as tall as the status bar dimension, is added to the root
        // layout; below that statusBarView stays null.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

            RelativeLayout rootLayout = (RelativeLayout) bottomView.getParent();

            statusBarView = new View(getActivity());
            statusBarView.setAlpha(0.9f);

            int mHeight = (int) getResources().getDimension(R.dimen.status_bar_height);
            RelativeLayout.LayoutParams mParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, mHeight);
            statusBarView.setLayoutParams(mParams);

            rootLayout.addView(statusBarView);
        }

        // Arguments must be applied before the page loads, because loadStoryModelWebView builds
        // the URL from topicId.
        initStoryModelValue(replyNumTv);

        loadStoryModelWebView();

        return mView;
    }

    /**
     * Applies day colours, plays the entry animation and hands the WebChromeClient a video frame
     * that lives in the activity's layout, not in this fragment.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        storyModelNightModel(false);
        // Entry animation fades the whole view in and slides the bottom bar up;
        // storyModelButtonListener is then told with code 1 and "Front".
        alphaAnimation(true);
        ((DetailActivity) getActivity()).storyModelButtonListener(1, "Front");

        if (getView() == null) {
            return;
        }

        View rootView = getView().getRootView();
        if (rootView == null) {
            return;
        }

        // topicDetail_video is found from the root view because it belongs to the host activity;
        // bringing it to front keeps it above this overlay.
        FrameLayout videoView = (FrameLayout) rootView.findViewById(R.id.topicDetail_video);
        videoView.bringToFront();

        mWebView.setWebChromeClient(new CustomWebChromeClient(mWebView, videoView) {
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                // Cancelling the result and returning true closes every JavaScript alert without
                // showing a dialog.
                result.cancel();
                return true;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        // WebView is resumed together with the fragment; nothing here pauses it.
        mWebView.onResume();
    }

    /**
     * Tears down the WebView and, when a synthesizer exists, stops and destroys it; any exception
     * during this cleanup is swallowed.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();

        try {
            if (mWebView != null) {
                mWebView.stopLoading();
                mWebView.removeAllViews();
                mWebView.destroy();
            }

            if (mTts != null) {
                mTts.stopSpeaking();
                mTts.destroy();

                // mTts is destroyed here but not cleared, and showSpeechTips(null) only forwards
                // null to the activity if it is still attached.
                showSpeechTips(null);

                CustomApplication.getInstance().cancelPendingRequests(QueueName);
            }

        } catch (Exception ignored) {
        }
    }

    /**
     * Colours the root, status bar view and bottom bar for day or night through NightModelUtil,
     * then passes the mode on to the refresh button, WebView and any created dialogs.
     */
    public void storyModelNightModel(boolean isNightModel) {

        View rootView = getView();
        if (rootView == null) {
            return;
        }

        NightModelUtil nightModelUtil = NightModelUtil.getInstance();
        nightModelUtil.backgroundColor(rootView, R.color.view_bg_d, R.color.view_bg_n);
        nightModelUtil.backgroundColor(statusBarView, R.color.view_bg_d, R.color.view_bg_n);

        RelativeLayout bottomLayout = (RelativeLayout) rootView.findViewById(R.id.fragment_storyModel_bottom);
        nightModelUtil.backgroundDrawable(bottomLayout, R.drawable.shape_story_model_bottom_d, R.drawable.shape_story_model_bottom_n);

        refreshBtn.refreshBtnNightModel(mBar);

        // onActivityCreated calls with false, so the WebView is only restyled when night mode is
        // explicitly requested.
        if (isNightModel) {
            mWebView.customWebViewNightModel(nightModelUtil);
        }

        if (shareDialog != null) {
            shareDialog.browserShareDialogNightModel();
        }

        if (speedDialog != null) {
            speedDialog.speedNightModel(isNightModel);
        }
    }

    /**
     * Copies topic ids, reply count, collected state and title from the arguments into fields and
     * views; without arguments it changes nothing.
     */
    private void initStoryModelValue(TextView view) {

        Bundle bundle = getArguments();
        if (bundle == null) {
            return;
        }

        topicId = bundle.getInt("topicId");
        boardId = bundle.getInt("boardId");

        int replyNum = bundle.getInt("replyNum");
        // A reply count of 0 hides the badge instead of showing "0".
        if (replyNum == 0) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(String.valueOf(replyNum));
        }

        boolean isCollected = bundle.getBoolean("isCollected");

        // A collected topic shows the delete icon, an uncollected one the add icon;
        // setCollectButtonDrawable lets the activity swap it later.
        int iconId = (isCollected) ? R.mipmap.detail_collect_delete : R.mipmap.detail_collect_add;
        Drawable mDrawable = getResources().getDrawable(iconId);
        setCollectButtonDrawable(mDrawable);

        titleTv.setText(bundle.getString("topicTitle"));
    }

    /**
     * Rebuilds the page URL from topicId and loads it, or reports a network error when offline;
     * the refresh button calls this too.
     */
    private void loadStoryModelWebView() {

        Activity mActivity = getActivity();
        if (mActivity == null) {
            return;
        }

        RequestService mService = new RequestService(mActivity);
        Map infoMap = ImmutableMap.of("topicId", String.valueOf(topicId));

        String webUrl = mService.getWebUrlWithAct("storySubject", infoMap);

        // Loading about:blank first clears the previous page; webStart ignores this URL so the
        // refresh button stays visible until the real page starts.
        mWebView.loadUrl("about:blank");

        if (!SystemConfiguration.isNetworkAvailable(mActivity)) {
            // Error type 1 makes webViewDidError show the internet error text on the refresh
            // button.
            webViewDidError(null, 1);
        } else {
            mWebView.loadUrl(webUrl);
        }
    }

    /**
     * Fetches the first content page once the synthesizer finishes initialising; on failure it
     * reports error 21001, which onCompleted maps to the speechFail text.
     */
    private InitListener mTtsInitListener = new InitListener() {
        @Override
        public void onInit(int code) {
            if (code == ErrorCode.SUCCESS) {
                getSpeechContentService();
            } else {
                mTtsListener.onCompleted(new SpeechError(21001));
            }
        }
    };

    /**
     * Clears the queue, cancels any earlier request and fetches page speechPage; the response
     * either starts speaking the first segment or reports an error through onCompleted.
     */
    private void getSpeechContentService() {

        // showSpeechTips returns false once the fragment is detached, and in that case has already
        // released the synthesizer, so no request is made.
        if (!showSpeechTips(getString(R.string.buffering))) {
            return;
        }

        contentList.clear();
        Tools.cancelRequest(mTask);

        RequestService mService = new RequestService(getActivity());
        Map<String, String> paramsMap = mService.speechContentParams(topicId, speechPage);

        mTask = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                // A response arriving after the synthesizer was released counts as a failure, as
                // does a failing result code.
                boolean isSuccess = mTts != null && ParseJsonData.parseResultCode(response);

                if (isSuccess) {

                    List<Object> objectList = ParseJsonData.parseSpeechData(response);

                    if (objectList != null) {

                        // Element 0 of the parsed list holds the text segments and element 1 the
                        // flag telling whether this was the last page.
                        contentList.addAll((List<String>) objectList.get(0));

                        isFinish = (boolean) objectList.get(1);
                        speechPage += 1;

                        speechBeginPos = 0;
                        mTts.startSpeaking(contentList.get(0), mTtsListener);
                    } else {
                        mTtsListener.onCompleted(new SpeechError(-1));
                    }

                } else {
                    mTtsListener.onCompleted(new SpeechError(-1));
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

                String failMessage = VolleyErrorHelper.failMessage(CustomApplication.getInstance(), error);
                // Internet failures become 20001 so onCompleted shows the internet message; every
                // other failure becomes -1, the service message.
                int codeInt = failMessage.equals(getString(R.string.volley_error_internet)) ? 20001 : -1;

                mTtsListener.onCompleted(new SpeechError(codeInt));
            }
        }, paramsMap);
        CustomApplication.getInstance().addRequestQueue(mTask, QueueName);
    }

    // 进入或退出动画
    private void alphaAnimation(boolean isStart) {

        // Entering fades in over 200 ms while the bottom bar rises from two of its own heights
        // below; leaving slides the bar away at once and fades the view after a 200 ms offset, so
        // the bar leaves first.
        AlphaAnimation alphaAnimation;
        if (isStart) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setStartOffset(200);
        }
        alphaAnimation.setDuration(200);
        // Fill-after holds the final state, which keeps the view hidden after the exit fade until
        // the fragment is removed.
        alphaAnimation.setFillAfter(true);

        View view = getView();
        if (view != null) {
            view.startAnimation(alphaAnimation);
        }

        TranslateAnimation translateAnimation;
        if (isStart) {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 2, Animation.RELATIVE_TO_SELF, 0);
            translateAnimation.setStartOffset(200);
        } else {
            translateAnimation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                    Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 2);
        }
        translateAnimation.setDuration(200);
        translateAnimation.setFillAfter(true);

        bottomView.startAnimation(translateAnimation);
    }

    public void setCollectButtonDrawable(Drawable drawable) {
        collectBtn.setImageDrawable(drawable);
    }

    /**
     * Shows the player and marks it as playing; the first call creates the synthesizer at the
     * default speed and lets its init listener fetch content, later calls fetch straight away.
     */
    public void initSpeechPlayView() {

        // Reset so that each new playback begins again from page 1.
        speechPage = 1;
        isFinish = true;

        setPlayStatus(true);

        playView.setVisibility(View.VISIBLE);
        playBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_play_btn_s));

        if (mTts == null) {

            // Default label and speed both come from index 2 of speedParams, keeping the button
            // text and the engine speed in step.
            speedBtn.setText(speedParams.get(1)[2]);

            mTts = SpeechSynthesizer.createSynthesizer(getActivity(), mTtsInitListener);

            if (mTts != null) {
                mTts.setParameter(SpeechConstant.ENGINE_TYPE, "cloud");
                mTts.setParameter(SpeechConstant.SPEED, speedParams.get(0)[2]);
            } else {
                mTtsListener.onCompleted(new SpeechError(21001));
            }

        } else {
            getSpeechContentService();
        }
    }

    /**
     * Stops speech, cancels the content request and hides the player; the synthesizer is destroyed
     * only when isFinishActivity is true, so the play button can reuse it later.
     */
    public void destroySpeechPlayView(boolean isFinishActivity) {

        if (mTts != null) {
            mTts.stopSpeaking();

            if (isFinishActivity) {
                mTts.destroy();
                mTts = null;
            }

            Tools.cancelRequest(mTask);
            showSpeechTips(null);
        }

        playView.setVisibility(View.GONE);
        playBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_play_btn_n));

        if (speedDialog != null && speedDialog.isShowing()) {
            speedDialog.dismiss();
        }
    }

    /**
     * Forwards a status text with code 1 to the host activity and reports whether the activity is
     * still attached; when detached it also stops and releases the synthesizer.
     */
    private boolean showSpeechTips(String tips) {

        DetailActivity mActivity = (DetailActivity) getActivity();
        if (mActivity != null) {
            mActivity.storyModelButtonListener(1, tips);
        } else {
            if (mTts != null) {
                mTts.stopSpeaking();
                mTts.destroy();
                mTts = null;
            }
        }

        return mActivity != null;
    }

    /**
     * stopBtn visibility stores the state: GONE means playing. Asking for the state it already
     * shows returns early, so repeated calls leave the icons and title margin alone.
     */
    private void setPlayStatus(boolean isPlay) {

        if (getView() == null) {
            return;
        }

        if (isPlay && stopBtn.getVisibility() == View.GONE) {
            return;
        }

        if (!isPlay && stopBtn.getVisibility() != View.GONE) {
            return;
        }

        View titleTv = getView().findViewById(R.id.fragment_storyModel_title);
        RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) titleTv.getLayoutParams();

        int drawableId, marginLeft;

        // Playing hides stopBtn, shows the pause icon and indents the title; paused shows stopBtn,
        // the run icon and no indent.
        if (isPlay) {
            stopBtn.setVisibility(View.GONE);

            drawableId = R.mipmap.detail_play_pause;
            marginLeft = (int) getResources().getDimension(R.dimen.normal_margin_middle);

        } else {
            stopBtn.setVisibility(View.VISIBLE);

            drawableId = R.mipmap.detail_play_run;
            marginLeft = 0;
        }

        pauseBtn.setImageDrawable(getResources().getDrawable(drawableId));
        mParams.setMargins(marginLeft, 0, 0, 0);
    }

    /**
     * Synthesizer callbacks that update the player state and advance through contentList; other
     * methods call onCompleted and onSpeakPaused directly to report errors and pauses.
     */
    private SynthesizerListener mTtsListener = new SynthesizerListener() {
        @Override
        public void onSpeakBegin() {
            showSpeechTips(null);
            setPlayStatus(true);
        }

        @Override
        public void onBufferProgress(int i, int i1, int i2, String s) {
        }

        @Override
        public void onSpeakPaused() {
            showSpeechTips(null);
            setPlayStatus(false);
        }

        @Override
        public void onSpeakResumed() {
            setPlayStatus(true);
        }

        @Override
        public void onSpeakProgress(int percent, int beginPos, int endPos) {
            // Only the begin position is kept, so a restart from updateSynthesize begins at the
            // start of the part being spoken at that moment.
            speechBeginPos = beginPos;
        }

        @Override
        public void onCompleted(SpeechError error) {

            if (error == null) {

                // A successful completion always refers to the head segment, so removing index 0
                // moves the queue forward by one.
                contentList.remove(0);

                if (contentList.size() == 0) {

                    // An empty queue on the last page ends playback and hides the player, but
                    // leaves the synthesizer alive; otherwise the next page is fetched.
                    if (isFinish) {
                        playView.setVisibility(View.GONE);
                        playBtn.setImageDrawable(getResources().getDrawable(R.mipmap.detail_play_btn_n));

                        if (speedDialog != null && speedDialog.isShowing()) {
                            speedDialog.dismiss();
                        }

                    } else {
                        getSpeechContentService();
                    }

                } else {

                    if (showSpeechTips(getString(R.string.buffering))) {
                        speechBeginPos = 0;
                        mTts.startSpeaking(contentList.get(0), mTtsListener);
                    }
                }

            } else {

                // -1 maps to the service message, 20001 and 10205 to the internet message, and any
                // other code to speechFail; the player then switches to paused so the user can
                // retry.
                int errorCode = error.getErrorCode();

                String errorMessage;
                if (errorCode == -1) {
                    errorMessage = getResources().getString(R.string.volley_error_service);

                } else if (errorCode == 20001 || errorCode == 10205) {
                    errorMessage = getResources().getString(R.string.volley_error_internet);

                } else {
                    errorMessage = getResources().getString(R.string.speechFail);
                }

                if (showSpeechTips(errorMessage)) {
                    setPlayStatus(false);
                }
            }
        }

        @Override
        public void onEvent(int i, int i1, int i2, Bundle bundle) {
        }
    };

    /**
     * Cuts the head segment at the last reported offset and restarts speaking it. For example, if
     * the head segment is 100 characters long and speechBeginPos is 40, characters 40 to 99 are
     * spoken again.
     */
    private void updateSynthesize() {

        String contentString = contentList.get(0);
        // An offset of 0, or one beyond the segment length, leaves the segment whole so it is
        // spoken from the start.
        if (speechBeginPos != 0 && contentString.length() > speechBeginPos) {
            String newString = contentString.substring(speechBeginPos);
            contentList.set(0, newString);
        }

        if (showSpeechTips(getString(R.string.buffering))) {
            speechBeginPos = 0;
            mTts.startSpeaking(contentList.get(0), mTtsListener);
        }
    }

    /**
     * Moves the bottom bar up by 70% of the parent height while it grows and fades out, then opens
     * the reply list and clears the animation.
     */
    private void pushReplyListAnimation() {

        // A running or filled-after AnimationSet means this transition is still in effect, so
        // repeated taps or pulls do nothing until the clearAnimation call 200 ms after it ends.
        if (bottomView.getAnimation() != null && bottomView.getAnimation() instanceof AnimationSet) {
            return;
        }

        AnimationSet animationSet = new AnimationSet(true);

        TranslateAnimation translateAnimation =
                new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
                        Animation.RELATIVE_TO_PARENT, 0, Animation.RELATIVE_TO_PARENT, -0.7f);
        translateAnimation.setDuration(500);
        animationSet.addAnimation(translateAnimation);

        // Fade covers the second half of the 500 ms move, starting at 250 ms.
        AlphaAnimation alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
        alphaAnimation.setDuration(250);
        alphaAnimation.setStartOffset(250);
        animationSet.addAnimation(alphaAnimation);

        // Scale widens the bar to the screen width. For example, with a screen 1080 px wide and a
        // bar 720 px wide the scale is 1.5, reached in the first 250 ms around the bar's centre.
        float mScale = (float) SystemConfiguration.getScreenWidth(getActivity()) / bottomView.getWidth();
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, mScale, 1.0f, mScale,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(250);
        animationSet.addAnimation(scaleAnimation);

        animationSet.setInterpolator(new LinearInterpolator());
        animationSet.setFillAfter(true);
        animationSet.setFillBefore(false);

        bottomView.startAnimation(animationSet);

        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                CustomApplication application = CustomApplication.getInstance();
                Activity topActivity = application.assignActivity(1);

                // The reply list is not started again when assignActivity(1) already returns a
                // ReplyListActivity.
                if (getActivity() != null && !(topActivity instanceof ReplyListActivity)) {

                    Intent mIntent = new Intent(getActivity(), ReplyListActivity.class);
                    mIntent.putExtra("topicId", topicId);
                    mIntent.putExtra("boardId", boardId);
                    startActivity(mIntent);
                }

                bottomView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        bottomView.clearAnimation();
                    }
                }, 200);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    /**
     * Dispatches every bar button; does nothing when detached, because most actions need the host
     * DetailActivity.
     */
    @Override
    public void onClick(View view) {

        DetailActivity mActivity = (DetailActivity) getActivity();
        if (mActivity == null) {
            return;
        }

        int btnId = view.getId();

        switch (btnId) {

            case R.id.fragment_storyModel_reply:
                pushReplyListAnimation();
                break;

            case R.id.fragment_storyModel_close:

                // Disabling the close button blocks a second removal while the exit animation
                // runs.
                view.setEnabled(false);

                alphaAnimation(false);

                FragmentTransaction mTransaction = getFragmentManager().beginTransaction();
                mTransaction.remove(this);
                // commitAllowingStateLoss lets the removal go ahead even after the activity has
                // saved its state.
                mTransaction.commitAllowingStateLoss();

                mActivity.storyModelButtonListener(btnId, null);
                break;

            case R.id.fragment_storyModel_collect:
                mActivity.storyModelButtonListener(btnId, null);
                break;

            case R.id.fragment_storyModel_share:

                if (shareDialog == null) {

                    shareDialog = new BrowserShareDialog(mActivity);
                    // The dialog is created once and reused; share choices go straight to the
                    // activity as listener.
                    shareDialog.setBrowserShareListener(mActivity);
                }

                shareDialog.show();
                break;

            case R.id.fragment_storyModel_refreshBtn:
                loadStoryModelWebView();
                break;

            case R.id.fragment_storyModel_play:

                if (playView.getVisibility() == View.GONE) {
                    initSpeechPlayView();
                } else {
                    destroySpeechPlayView(false);
                }
                break;

            case R.id.fragment_storyModel_stop:
                // Stop acts as the play button; since the player is visible, this ends playback
                // through destroySpeechPlayView(false).
                onClick(playBtn);
                break;

            case R.id.fragment_storyModel_pause:

                if (mTts == null) {
                    return;
                }

                // stopBtn GONE means playing: pause the engine, or, while a page is still loading,
                // cancel the request and report the pause by hand.
                if (stopBtn.getVisibility() == View.GONE) {
                    if (contentList.size() != 0) {
                        mTts.pauseSpeaking();
                    } else {
                        Tools.cancelRequest(mTask);
                        mTtsListener.onSpeakPaused();
                    }

                } else {
                    if (contentList.size() != 0) {
                        // On resume an engine still holding the text continues; otherwise speech
                        // restarts from the last progress offset, or the page is fetched again
                        // when the queue is empty.
                        if (mTts.isSpeaking()) {
                            mTts.resumeSpeaking();
                        } else {
                            updateSynthesize();
                        }

                    } else {
                        getSpeechContentService();

                        setPlayStatus(true);
                    }
                }
                break;

            case R.id.fragment_storyModel_speed:

                if (speedDialog == null) {

                    speedDialog = new SpeedDialog(mActivity, speedParams.get(1), this);

                } else {
                    // Reopening selects the label now on speedBtn, falling back to index 2 when
                    // the text is not in the label row.
                    String mSpeed = speedBtn.getText().toString();
                    List<String> speedDes = Arrays.asList(speedParams.get(1));

                    int mIndex = speedDes.indexOf(mSpeed);
                    if (mIndex == -1) {
                        mIndex = 2;
                    }

                    speedDialog.setSelectedIndex(mIndex);
                }

                speedDialog.show();
                break;
        }
    }

    // ---------------------------------------------- CustomWebView ----------------------------------------//
    @Override
    public boolean enterLinkView(boolean isClick, String url) {
        // Every link is handed to StartActivity and true is returned even when detached, so this
        // WebView never opens the link itself.
        Activity mActivity = getActivity();
        if (mActivity != null) {
            StartActivity.startSomeOneActivity(mActivity, url, false, true);
        }
        return true;
    }

    @Override
    public void webStart(String url) {
        // Shows the progress bar when any load starts, but hides the refresh button only for a
        // real page, not for about:blank.
        if (mBar.getVisibility() != View.VISIBLE) {
            mBar.setVisibility(View.VISIBLE);
        }
        if (!"about:blank".equals(url) && refreshBtn.getVisibility() != View.GONE) {
            refreshBtn.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidFinish(String url, String title) {
        // Hides the progress bar when a page finishes; the refresh button is left as webStart set
        // it.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }
    }

    @Override
    public void webViewDidError(String errorMsg, int errorType) {

        // Hides the progress bar and sets the refresh button text from the error type: 1 is the
        // internet message, 3 the pastDue message, 4 notFindService, and any other type the
        // service message.
        if (mBar.getVisibility() != View.GONE) {
            mBar.setVisibility(View.GONE);
        }

        int resourceId;

        if (errorType == 1) {
            resourceId = R.string.volley_error_internet;
        } else if (errorType == 3) {
            resourceId = R.string.volley_error_pastDue;
        } else if (errorType == 4) {
            resourceId = R.string.notFindService;
        } else {
            resourceId = R.string.volley_error_service;
        }

        refreshBtn.setRefreshText(getString(resourceId));
    }

    // --------------------------------------------- SpeedDialogListener ----------------------------------//
    @Override
    public void speedSelected(String speed) {

        // Maps the chosen label to its speed value by index. For example, the label at index 3
        // sends "70" to the engine; labels not in the list are ignored.
        if (mTts == null) {
            return;
        }

        List<String> speedDes = Arrays.asList(speedParams.get(1));

        int mIndex = speedDes.indexOf(speed);
        if (mIndex == -1) {
            return;
        }

        speedBtn.setText(speed);

        String speedNum = speedParams.get(0)[mIndex];
        mTts.setParameter(SpeechConstant.SPEED, speedNum);

        // With text left, current speech is stopped and restarted from the last offset so the new
        // speed applies straight away; with an empty queue it applies to the next segment.
        if (contentList.size() != 0) {

            if (mTts.isSpeaking()) {
                mTts.stopSpeaking();
            }

            setPlayStatus(true);
            updateSynthesize();
        }
    }
}
