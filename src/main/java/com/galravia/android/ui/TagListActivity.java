/*
 * Shows the topics of one tag within a board: a header with the tag name and a follow button sits
 * above a TopicListFragment whose web page is built from the tag's board and tag ids. When a
 * session exists, the page is held on a blank URL until a request reports whether the tag is
 * followed; only then is the button shown and the real page loaded. Tapping the button sends an
 * add or remove request, and its success is posted on EventBus. This activity's own subscriber
 * then applies the new state to tagModel and the button. Both requests share mRequest, so starting
 * one cancels whichever is still pending.
 */
package com.galravia.android.ui;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.model.TagModel;
import com.galravia.android.service.CustomRequest;
import com.galravia.android.service.ParseJsonData;
import com.galravia.android.service.RequestService;
import com.galravia.android.service.VolleyErrorHelper;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.EventBus.MessageEvent;
import com.galravia.android.utils.ScrimUtil;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.utils.SystemConfiguration;
import com.galravia.android.utils.Tools;
import com.galravia.android.widget.CustomToast;

import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class TagListActivity extends BaseActivity implements View.OnClickListener, TopicListFragment.TopicListListener{

    private TopicListFragment mFragment;

    private TextView tagNameTv;
    private Button attentionBtn;

    private CustomToast mToast;
    /**
     * Read from the launching intent's "tagModel" extra; its attention flag is the state the
     * button displays, and it changes only through the check response or a received MessageEvent.
     */
    private TagModel tagModel;
    private String webUrl;
    /**
     * Latest check or follow request; each service method cancels it before sending its own, so
     * only the newest response updates the screen.
     */
    private CustomRequest mRequest;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);

        setContentView(R.layout.activity_tag_list);
        // Must be read before initView, which uses the board and tag names.
        tagModel = (TagModel) getIntent().getSerializableExtra("tagModel");
        initView();
        // rootView is assigned inside initView, so the toast can only be attached after it.
        mToast = addToastView(rootView);
        nightModel(false);

        // Ids are sent as strings; the resulting webUrl is loaded only after the follow state is
        // settled, or at once when logged out.
        Map<String, String> infoMap = ImmutableMap.of("boardId", String.valueOf(tagModel.getBoardId()),"tagId", String.valueOf(tagModel.getTagId()));
        webUrl = RequestService.getWebUrlWithAct(this, "forum", infoMap);

        judgeTagAttentionService();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so follow changes are received only while the
        // activity is visible.
        EventBus.getDefault().register(this);
    }
    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        super.initView();

        // Both the check and the follow request are queued under this name.
        QueueName = "tagList_queue";

        rootView = (RelativeLayout) findViewById(R.id.tagList_layout);
        titleTv.setText(tagModel.getBoardName());

        boolean isSetMarginLayout = false;
        boolean isShowBar = false;
        setNavStyle(isSetMarginLayout, isShowBar);

        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.tagList_header);
        RelativeLayout parentView = (RelativeLayout) headerView.getParent();
        RelativeLayout.LayoutParams parentParams = (RelativeLayout.LayoutParams) parentView.getLayoutParams();
        // Pushes the header's container down by the height stored on MainActivity, so it sits
        // below the navigation bar.
        parentParams.topMargin = MainActivity.navigationHeight;

        tagNameTv = (TextView)findViewById(R.id.tagList_tv);
        String mTitle = "标签：#" + tagModel.getTagName();
        tagNameTv.setText(mTitle);

        attentionBtn = (Button) findViewById(R.id.tagList_btn);
        attentionBtn.setOnClickListener(this);

        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.tagList_fragment);
        // Offsets the topic list by the height_50 dimension so the header does not cover it.
        mFragment.setMarginTop(getResources().getDimension(R.dimen.height_50));

        View shadowView = findViewById(R.id.tagList_shadow);
        int drawId01 = 0x00000000;
        int drawId02 = 48;
        Drawable mDrawable = ScrimUtil.makeCubicGradientScrimDrawable(0xff000000, drawId01, drawId02);
        // Gives the shadow view a cubic gradient scrim built by ScrimUtil.
        shadowView.setBackgroundDrawable(mDrawable);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        // Runs once from onCreate with false, so the fragment restyle below happens only on a
        // later mode switch.
        super.nightModel(modeChanged);

        RelativeLayout headerView = (RelativeLayout) findViewById(R.id.tagList_header);
        nightModelUtil.backgroundColor(headerView, R.color.nav_bg_d, R.color.nav_bg_n);

        nightModelUtil.textColor(tagNameTv, R.color.color_9, R.color.color_6);
        SpannableString spannableStr = new SpannableString(tagNameTv.getText());
        // Colour the tag name that follows the three-character label prefix
        if (spannableStr.length() > 3) {
            int color = 0xff333333;
            if (nightModelUtil.isNightModel()) {
                color = 0xff999999;
            }
            // For tag "news" the text is "标签：#news" (length 8), so the span covers indexes 3 to 8,
            // the "#news" part, in a day or night grey.
            spannableStr.setSpan(new ForegroundColorSpan(color),3, spannableStr.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            tagNameTv.setText(spannableStr);
        }

        // Restyles the button for the new mode, but only when it is visible.
        setAttentionBtnStyle();

        if (modeChanged && mFragment != null) {
            mFragment.topicListNightModel(nightModelUtil);
        }
    }

    @Override
    public void navigationClickListener() {
        if (mFragment != null) {
            // A tap on the navigation bar scrolls the topic list back to the top.
            mFragment.topicListScrollToTop();
        }
    }

    @Override
    public void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);
        // Checks the follow state again, so a login made elsewhere is picked up.
        judgeTagAttentionService();
    }

    @Override
    public WebView getActivityWebView() {
        // Null when the fragment is missing.
        WebView mWebView = null;
        if (mFragment != null) {
            mWebView = mFragment.getTopicListWebView();
        }
        return mWebView;
    }

    private void setAttentionBtnStyle(){
        // While the follow state is still loading the button stays invisible, and styling is
        // skipped; callers style it again right after making it visible.
        if (attentionBtn.getVisibility() != View.VISIBLE) {
            return;
        }

        int paddingLeft = 0, paddingRight = 0;
        if (tagModel.isAttention()) {
            attentionBtn.setText("已关注");
            int csLeftId = R.drawable.stroke_tag_group_attention_d;
            int csRightId = R.drawable.stroke_tag_group_attention_n;
            nightModelUtil.backgroundDrawable(attentionBtn, csLeftId, csRightId);
            nightModelUtil.textColor(attentionBtn, R.color.color_c6, R.color.color_6);

            // Followed state shows no icon and zero side padding.
            attentionBtn.setCompoundDrawables(null, null, null, null);
        } else {
            attentionBtn.setText("关注");
            attentionBtn.setBackgroundDrawable(getResources().getDrawable(R.drawable.stroke_tag_group_unattention));
            attentionBtn.setTextColor(0xffffffff);

            Drawable mDrawable = getResources().getDrawable(R.mipmap.binding_add);
            // setCompoundDrawables uses the drawable's bounds as given, so they are set to its
            // natural size first.
            mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
            attentionBtn.setCompoundDrawables(mDrawable, null, null, null);

            // Extra side padding, converted from dp to pixels, leaves room for the add icon.
            paddingLeft = SystemConfiguration.dip2px(this, 14);
            paddingRight = SystemConfiguration.dip2px(this, 10);
        }
        attentionBtn.setPadding(paddingLeft, 0, paddingRight, 0);
    }

    private void judgeTagAttentionService() {
        Tools.cancelRequest(mRequest);
        // Logged out: the tag is treated as not followed, so the button is shown at once and the
        // page loads without any request.
        if (sessionHash.isEmpty()) {
            mFragment.setTopicListListener(null);
            tagModel.setAttention(false);
            attentionBtn.setVisibility(View.VISIBLE);
            setAttentionBtnStyle();
            mFragment.setTopicListWebUrl(webUrl);
        } else {
            mFragment.setTopicListListener(this);
            // INVISIBLE keeps the button's layout space while the state is unknown.
            if (attentionBtn.getVisibility() != View.INVISIBLE) {
                attentionBtn.setVisibility(View.INVISIBLE);
            }
            // The real page waits for the check result; on failure the fragment shows the error
            // and the button stays hidden.
            mFragment.setTopicListWebUrl("about:blank");

            RequestService mService = new RequestService(this);
            // Type 0 queries the current attention state of the tag
            Map<String, String> paramsMap = mService.manageTagAttentionParams(0, tagModel.getTagId());

            mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (ParseJsonData.parseResultCode(response)) {
                        boolean isAttention = response.optBoolean("data");
                        tagModel.setAttention(isAttention);
                        attentionBtn.setVisibility(View.VISIBLE);
                        setAttentionBtnStyle();

                        // Clearing the listener stops topicListLoadData from re-running the check
                        // once the page has been loaded.
                        mFragment.setTopicListListener(null);
                        mFragment.setTopicListWebUrl(webUrl);
                    } else {
                        String failMsg = response.optString("message");
                        if (TextUtils.isEmpty(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                            failMsg = getString(R.string.volley_error_pastDue);
                            StartActivity.startLogInActivity(TagListActivity.this, null);
                        } else if (Tools.noContainChinese(failMsg)) {
                            failMsg = getString(R.string.volley_error_service);
                        }
                        mFragment.webViewDidError(failMsg, 0);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                    // Network and server errors are shown inside the fragment rather than as a
                    // toast.
                    mFragment.webViewDidError(failMsg, 0);
                }
            }, paramsMap);

            CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
        }
    }

    private void manageTagAttentionService(){
        Tools.cancelRequest(mRequest);

        // Type 1 adds the attention, type 2 removes it
        int mType = 1;
        if (tagModel.isAttention()) {
            mType = 2;
        }

        RequestService mService = new RequestService(this);
        Map<String, String> paramsMap = mService.manageTagAttentionParams(mType, tagModel.getTagId());
        // When no parameters are built, nothing is sent, even though the previous request was
        // already cancelled.
        if (paramsMap == null) {
            return;
        }

        mRequest = new CustomRequest("https://m.forum.example/newService/interface.php?", new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {

                if (ParseJsonData.parseResultCode(response)) {

                    String toastMsg;
                    // tagModel still holds the state from before the change, so a followed tag
                    // here means the removal succeeded.
                    if (tagModel.isAttention()) {
                        toastMsg = getString(R.string.attentionRemoveSuccess);
                    } else {
                        toastMsg = getString(R.string.attentionAddSuccess);
                    }
                    mToast.setToastTitle(toastMsg);

                    // The event carries the inverted state; onMessageEvent below receives it and
                    // updates tagModel and the button, so the response itself changes neither.
                    MessageEvent msgEvent = new MessageEvent(1, tagModel.getTagId(), !tagModel.isAttention());
                    EventBus.getDefault().post(msgEvent);
                } else {
                    String failMsg = response.optString("message");

                    if (TextUtils.isEmpty(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    } else if ("SESSIONHASH_NOT_EXIST".equals(failMsg)) {
                        failMsg = getString(R.string.volley_error_pastDue);
                        StartActivity.startLogInActivity(TagListActivity.this, null);
                    } else if (Tools.noContainChinese(failMsg)) {
                        failMsg = getString(R.string.volley_error_service);
                    }
                    // Failures go to the toast, because the page itself is unaffected.
                    mToast.setToastTitle(failMsg);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                String failMsg = VolleyErrorHelper.failMessage(getBaseContext(), error);
                mToast.setToastTitle(failMsg);
            }
        }, paramsMap);

        CustomApplication.getInstance().addRequestQueue(mRequest, QueueName);
    }

    @Override
    public void onClick(View view) {
        // Only the follow button is handled; other ids fall through.
        switch (view.getId()) {
            case R.id.tagList_btn:
                manageTagAttentionService();
                break;
            default:
                break;
        }
    }

    @Override
    public void topicListLoadData() {
        // The listener that calls this is only set while a session exists, so the check runs again
        // with the current session.
        judgeTagAttentionService();
    }

    /**
     * Delivered on the main thread, so the handler may update views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        // Message type 1 signals a change of a tag's attention state
        if (event.getMsgType() == 1) {
            int paramId = event.getParamId();
            // Events for other tags are ignored; for a matching tag the flag is updated even if
            // the button is hidden and the restyle is skipped.
            if (tagModel.getTagId() == paramId) {
                tagModel.setAttention(event.isAttention());
                setAttentionBtnStyle();
            }
        }
    }

}
