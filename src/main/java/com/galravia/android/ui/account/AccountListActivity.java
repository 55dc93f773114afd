/*
 * Shows one of the signed-in user's topic lists (bookmarks, collections, own posts or replies) in
 * an embedded topic-list fragment, picking the list from the title passed in the launching intent.
 * onCreate inflates the layout, runs initView to map the title to a request action and hand the
 * built URL to the fragment, then applies the day/night colours. finish stops the fragment's web
 * view loading, and tapping the navigation bar scrolls the list to the top.
 */
package com.galravia.android.ui.account;

import android.os.Bundle;
import android.widget.LinearLayout;

import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BaseActivity;
import com.galravia.android.ui.fragment.TopicListFragment;

public class AccountListActivity extends BaseActivity {
    private TopicListFragment mFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_accountlist);
        initView();
        nightModel(false);
    }

    @Override
    public void finish() {
        // mFragment is only assigned in initView, which onCreate runs, so this relies on onCreate
        // having completed.
        mFragment.getTopicListWebView().stopLoading();
        super.finish();
    }

    @Override
    public void initView() {
        super.initView();
        String navTitle=getIntent().getStringExtra("navTitle");
        titleTv.setText(navTitle);
        navLayout.removeView(rightBtn);
        String urlAct;
        boolean isOpen=false;
        // The title picks the action: the bookmark title gives "myBookmark" with isOpen false,
        // while any title matching none of the three strings falls through to "myReply" with
        // isOpen true.
        if(navTitle.equals(getString(R.string.myBookmark))){
            urlAct="myBookmark";
        }else if(navTitle.equals(getString(R.string.myCollect))){
            urlAct="myCollection";
        }else if(navTitle.equals(getString(R.string.myPost))){
            urlAct="myTopic";
        }else{
            urlAct="myReply";
            isOpen=true;
        }
        RequestService mService =new RequestService(this);
        String webUrl=mService.accountTopicListRequest(urlAct,isOpen);
        // The fragment comes from the layout set in onCreate, so setContentView must run before
        // initView.
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.accountList_fragment);
        mFragment.setMarginTop(0);
        mFragment.setTopicListWebUrl(webUrl);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        super.nightModel(modeChanged);
        LinearLayout mLayout=(LinearLayout)findViewById(R.id.accountList_layout);
        nightModelUtil.backgroundColor(mLayout, R.color.white, R.color.nav_bg_n);
        // onCreate passes false, so the fragment is only restyled on a later mode change, not on
        // first display.
        if(modeChanged && mFragment!=null){
            mFragment.topicListNightModel(nightModelUtil);
        }
    }

    @Override
    protected void navigationClickListener() {
        if(mFragment!=null){
            mFragment.topicListScrollToTop();
        }
    }
}
