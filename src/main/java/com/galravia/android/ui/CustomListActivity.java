/*
 * Shows one topic list, chosen by the "listName" intent extra, inside the TopicListFragment
 * declared in the layout. initView turns the list name into an act key and a remindType and builds
 * webUrl through RequestService. onCreate then moves the fragment below the navigation bar and
 * hands it that URL, and customOnResume hands it the same URL again. Night mode, navigation taps
 * and the WebView lookup all go to the fragment once it has been found, so initView must run
 * before the fragment receives webUrl.
 */
package com.galravia.android.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;

import com.facebook.common.internal.ImmutableMap;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.fragment.TopicListFragment;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

import java.util.Map;

/**
 * 帖子列表
 */
public class CustomListActivity extends BaseActivity {
    /**
     * Passed to every PatchProxy.proxy call in this class; when a call reports isSupported, the
     * method returns at once and its own body is skipped.
     */
    public static ChangeQuickRedirect changeQuickRedirect;


    /**
     * Built once in initView and reused by onCreate and customOnResume, so every reload asks for
     * the same list.
     */
    private String webUrl;


    /**
     * Stays null until onCreate looks it up after initView and nightModel, which is why the later
     * callbacks check it.
     */
    private TopicListFragment mFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 512, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_list);
        // initView has to come first because it fills webUrl, which is passed to the fragment at
        // the end of onCreate.
        initView();
        nightModel(false);
        //帖子列表
        mFragment = (TopicListFragment) getFragmentManager().findFragmentById(R.id.accountList_fragment);
        //获取fragment页面
        View mView = mFragment.getView();
        //设置marginTop
        if (mView != null) {
            RelativeLayout.LayoutParams mParams = (RelativeLayout.LayoutParams) mView.getLayoutParams();
            // The existing params object is edited in place, pushing the list down by
            // MainActivity.navigationHeight.
            mParams.topMargin = MainActivity.navigationHeight;
        }
        //列表顶部margin值
        mFragment.setMarginTop(0f);
        //设置列表地址
        mFragment.setTopicListWebUrl(webUrl);
    }

    @Override
    public void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 513, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.initView();
        // The extra is matched by exact text against localized string resources below, so it must
        // be present; any name that matches none of them keeps the default "push" act.
        String listName = getIntent().getStringExtra("listName");

        rootView = (RelativeLayout) findViewById(R.id.accountList_layout);

        titleTv.setText(listName);

        //设置nav样式
        setNavStyle(false, true);

        //获取url地址
        String mFind = "push";

        // remindType is sent with every list and stays 0 unless a remind name matches; for
        // example, the replyRemind name gives the act remindDetail with remindType 3.
        int remindType = 0;
        if (listName.equals(getString(R.string.myAcclaim))) {
            mFind = "myAcclaim";
        } else if (listName.equals(getString(R.string.myReply))) {
            mFind = "myReply";
        } else if (listName.equals(getString(R.string.quoteRemind))) {
            mFind = "remindDetail";
            remindType = 1;
        } else if (listName.equals(getString(R.string.collectRemind))) {
            mFind = "remindDetail";
            remindType = 2;
        } else if (listName.equals(getString(R.string.replyRemind))) {
            mFind = "remindDetail";
            remindType = 3;
        } else if (listName.equals(getString(R.string.attentionRemind))) {
            mFind = "remindDetail";
            remindType = 4;
        } else if (listName.equals(getString(R.string.acclaimRemind))) {
            mFind = "remindDetail";
            remindType = 5;
        } else if (listName.equals(getString(R.string.inviteRemind))) {
            mFind = "remindDetail";
            remindType = 6;
        } else if (listName.equals(getString(R.string.discussRemind))) {
            mFind = "remindDetail";
            remindType = 7;
        } else if (listName.equals(getString(R.string.deFriendManager))) {
            mFind = "blacklist";
        } else if (listName.equals(getString(R.string.myDiscuss))) {
            mFind = "myClique";
        }

        Map<String, String> paramsMap = ImmutableMap.of("remindType", String.valueOf(remindType));
        webUrl = RequestService.getWebUrlWithAct(this, mFind, paramsMap);
    }

    @Override
    public void nightModel(boolean modeChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(modeChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 514, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.nightModel(modeChanged);
        // Only a mode switch restyles the list; the first call from onCreate leaves the fragment
        // as it is.
        if (modeChanged) {
            if (mFragment != null) {
                mFragment.topicListNightModel(nightModelUtil);
            }
        }
    }

    @Override
    public void navigationClickListener() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 515, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (mFragment != null) {
            mFragment.topicListScrollToTop();
        }
    }

    /**
     * 返回页面刷新
     */
    @Override
    public void customOnResume(boolean sessionChanged) {
        if (PatchProxy.proxy(new Object[]{new Byte(sessionChanged ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 516, new Class[]{boolean.class}, Void.TYPE).isSupported) {
            return;
        }
        super.customOnResume(sessionChanged);
        // The same URL is reloaded after a session change or a phone verification.
        if (mFragment != null) {
            mFragment.setTopicListWebUrl(webUrl);
        }
    }

    @Override
    public WebView getActivityWebView() {
        PatchProxyResult result = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 517, new Class[0], WebView.class);
        if (result.isSupported) {
            return (WebView) result.result;
        }
        WebView mWebView = null;
        if (mFragment != null) {
            mWebView = mFragment.getTopicListWebView();
        }
        return mWebView;
    }
}
