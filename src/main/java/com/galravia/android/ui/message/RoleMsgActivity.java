/*
 * Shows a topic list fragment that loads a web page chosen from the launching intent. A missing or
 * zero userId loads the "eMemberList" page; any other id loads that user's "eNoticeList" page. The
 * URL is kept in a field and set again on each custom resume. Links from the fragment come back
 * through enterLinkView: from the member list, an icon click on a notice-list link opens another
 * instance of this activity for the user named in the link, at most once per second. All other
 * links go to StartActivity.startSomeOneActivity. initView must run before the URL is set, because
 * it is what assigns mFragment.
 */
package com.galravia.android.ui.message;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.galravia.android.utils.StartActivity;

import java.net.URLDecoder;

public class RoleMsgActivity extends BaseActivity implements TopicListFragment.TopicListEnterLinkListener {

    /**
     * Defaults to 0 when the extra is absent, and 0 is what selects member-list mode here and in
     * enterLinkView.
     */
    private int userId;
    private String webUrl;
    private TopicListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_rolemsg);
        Intent thisIntent = getIntent();
        // Read before initView so the mode is known, though initView itself only needs the title
        // text.
        userId = thisIntent.getIntExtra("userId",0);
        initView(thisIntent.getStringExtra("userName"));
        nightModel(false);
        if (userId == 0){
            webUrl = RequestService.getWebUrlWithAct("eMemberList");
        }else{
            webUrl = RequestService.getWebUrlWithAct(this,"eNoticeList", ImmutableMap.of("userId",String.valueOf(userId)));
        }
        // Safe to call only after initView, which looks up the fragment; otherwise mFragment would
        // still be null here.
        mFragment.setTopicListWebUrl(webUrl);
    }

    public void initView(String titleText) {
        super.initView();
        rootView = (RelativeLayout) findViewById(R.id.roleMsg_layout);
        titleTv.setText(titleText);
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams)titleTv.getLayoutParams();
        // Halves the title's left margin and copies it to the right, so both sides match; for
        // example, 40 px becomes 20 px on each side.
        lp.leftMargin = (int) (lp.leftMargin * 0.5f);
        lp.rightMargin = lp.leftMargin;
        titleTv.setLayoutParams(lp);
        setNavStyle(false, false);
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.roleMsg_fragment);
        // The fragment comes from the inflated layout, so its view already exists once
        // setContentView has run.
        RelativeLayout.LayoutParams fragLp = (RelativeLayout.LayoutParams)mFragment.getView().getLayoutParams();
        // Pushes the fragment's view below the navigation bar.
        fragLp.topMargin = MainActivity.navigationHeight;
        mFragment.setTopicListEnterLinkListener(this);
        mFragment.setMarginTop(0.0f);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        // The first call from onCreate passes false, so the fragment is only restyled on a later
        // mode switch.
        if (modeChanged){
            if (mFragment != null){
                mFragment.topicListNightModel(nightModelUtil);
            }
        }
    }

    @Override
    protected void navigationClickListener() {
        if (mFragment != null){
            mFragment.topicListScrollToTop();
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        // The URL is set again, so the list reloads after a session change or a phone verification.
        super.customOnResume(sessionChanged);
        if (mFragment != null){
            mFragment.setTopicListWebUrl(webUrl);
        }
    }

    @Override
    public WebView getActivityWebView() {
        return mFragment != null ? mFragment.getTopicListWebView() : null;
    }

    /**
     * Time of the last child activity launched; it starts at 0, so the first icon click always
     * passes the one-second check.
     */
    private long lastClickTime;
    @Override
    public void enterLinkView(boolean clickIcon, String LinkUrl) {
        // Only the member list (userId 0) opens child activities, and only for icon clicks on
        // notice-list links.
        if (userId == 0 && LinkUrl.contains("act=eNoticeList&") && clickIcon){
            long currentTime = System.currentTimeMillis();
            // Throttles launches: with the last launch at 4500 ms, a click at 5000 ms gives 500,
            // which is not over 1000, so it is ignored.
            if (currentTime - lastClickTime > 1000){
                // The link is decoded first and then split on "&"; each piece is matched by
                // prefix, and a repeated key keeps the last value seen.
                String[] paramsArr = URLDecoder.decode(LinkUrl).split("&");
                String avatarName = "";
                int avatarUserId = 0;
                for (String param : paramsArr){
                    if (param.startsWith("avatarUserId=")){
                        avatarUserId = Integer.parseInt(param.substring("avatarUserId=".length()));
                    }else if (param.startsWith("avatarName=")){
                        avatarName = param.substring("avatarName=".length());
                    }
                }
                // No launch happens without a positive avatarUserId, and only a launch moves
                // lastClickTime forward. The new instance gets a nonzero userId, so it opens in
                // notice-list mode.
                if (avatarUserId > 0){
                    lastClickTime = currentTime;
                    Intent thisIntent = new Intent(RoleMsgActivity.this, RoleMsgActivity.class);
                    thisIntent.putExtra("userId",avatarUserId);
                    thisIntent.putExtra("userName",avatarName);
                    startActivity(thisIntent);
                }
            }
        }else{
            StartActivity.startSomeOneActivity(this,LinkUrl,false,true);
        }
    }

}
