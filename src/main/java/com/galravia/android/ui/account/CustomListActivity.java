/*
 * Shows one of the user's account lists inside an embedded TopicListFragment web view. initView
 * matches the "listName" extra against localized titles to pick an act name and a type, and
 * RequestService builds webUrl from them. onCreate hands that URL to the fragment, which it can
 * only do after initView has run. The same URL is set again on every resume, a navigation-bar tap
 * scrolls the list to the top, and finish stops any page load first.
 */
package com.galravia.android.ui.account;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.fragment.TopicListFragment;

import java.util.Map;

public class CustomListActivity extends BaseActivity {


    private TopicListFragment mFragment;

    private String webUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountlist);
        initView();
        nightModel(false);

        // The fragment is declared in the layout, so it can only be looked up after
        // setContentView.
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.accountList_fragment);
        mFragment.setMarginTop(0);
        // webUrl was computed by initView, which ran before this line.
        mFragment.setTopicListWebUrl(webUrl);
    }

    @Override
    public void finish() {
        // Stops the fragment's web view from loading before the activity closes.
        mFragment.getTopicListWebView().stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();

        String listName = getIntent().getStringExtra("listName");

        titleTv.setText(listName);
        navLayout.removeView(rightBtn);

        String urlAct = "";
        String type = "";

        // Title to act: myBookmark, myCollection, myTopic and myReply carry an empty type. Every
        // other title uses remindDetail, where quote remind gives type "1", collect remind gives
        // "2" and anything else gives "3".
        if (listName.equals(getString(R.string.myBookmark))) {
            urlAct = "myBookmark";
        } else if (listName.equals(getString(R.string.myCollect))) {
            urlAct = "myCollection";
        } else if (listName.equals(getString(R.string.myPost))) {
            urlAct = "myTopic";
        } else if (listName.equals(getString(R.string.myReply))) {
            urlAct = "myReply";
        } else {
            urlAct = "remindDetail";

            if (listName.equals(getString(R.string.quoteRemind))) {
                type = "1";
            } else if (listName.equals(getString(R.string.collectRemind))) {
                type = "2";
            } else {
                type = "3";
            }
        }

        RequestService mService = new RequestService(this);
        // The type key is always sent, holding an empty string for the four "my" lists.
        Map<String, String> infoMap = ImmutableMap.of("type", type);
        webUrl = mService.getWebUrlWithAct(urlAct, infoMap);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);

        LinearLayout mLayout = (LinearLayout) findViewById(R.id.accountList_layout);
        nightModelUtil.backgroundColor(mLayout, R.color.white, R.color.nav_bg_n);

        // On the first call from onCreate, modeChanged is false and mFragment is still null, so
        // only the background is set. The fragment is restyled only on later mode changes.
        if (modeChanged && mFragment != null) {
            mFragment.topicListNightModel(nightModelUtil);
        }
    }

    @Override
    protected void navigationClickListener() {
        // A tap on the navigation bar scrolls the list back to its top.
        if (mFragment != null) {
            mFragment.topicListScrollToTop();
        }
    }

    @Override
    protected void customOnResume(boolean sessionChanged) {
        super.customOnResume(sessionChanged);

        // The URL is set again when the session changes so the list reloads for the new user.
        mFragment.setTopicListWebUrl(webUrl);
    }

}
