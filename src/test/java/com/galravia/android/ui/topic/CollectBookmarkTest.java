/*
 * Tests collecting a topic and bookmarking a page as bob, checking each action twice: in the
 * server store's record for that user, and through CollectActivity's collect and bookmark tabs.
 * Entries opened from Collections must land back on the same topic, and a bookmark must resume at
 * its page. The logged-out test checks that both the collect button and the Collections drawer
 * item lead to LogInActivity instead. Store.User lists are read live while the app runs, so
 * waitFor polls them until the asynchronous requests have landed.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.CollectActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Collecting a topic and bookmarking a page from the topic bar, and seeing them in Collections. */
@RunWith(RobolectricTestRunner.class)
public class CollectBookmarkTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void collectedTopicAndBookmarkedPageShowInCollectionsAndOpenThere() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "bob", "bob123");
        // The store's user at index 2 is taken as the account logged in as bob; its collections
        // and bookmarks are read live below.
        Store.User bob = server.store().users.get(2);
        DetailActivity detail = ReadTopicTest.open(home, "/t_402_5009_");
        ReadTopicTest.loaded(detail, "act=topicPlus");
        ImageButton collect = detail.findViewById(R.id.topicDetail_collect);
        TextView collectors = detail.findViewById(R.id.topicDetail_collectTv);
        // Waiting until the count is visible ensures the topic's initial collect state has loaded
        // before the click changes it.
        waitFor(() -> collectors.getVisibility() == View.VISIBLE);

        collect.performClick();
        // One collector after the click, and bob's first collection is topic 5009.
        waitFor(() -> "1".equals(collectors.getText().toString()));
        assertEquals(5009, (int) bob.collections.get(0));
        // Moving to page 2 first makes the bookmark record page 2 rather than page 1.
        AppRun.tapLink(detail.getActivityWebView(), "act=NowPageNum&PageNum=2");
        detail.findViewById(R.id.detail_bookmark_btn).performClick();
        waitFor(() -> bob.bookmarks.size() == 1 && bob.bookmarks.get(0).page == 2);

        // Collections: the collected topic, then the bookmark, each opening where it was left
        HomeScreen.drawerItem(home, 5);
        CollectActivity collections = AppRun.next(CollectActivity.class);
        ReadTopicTest.loaded(collections.getActivityWebView(), "act=myCollection");
        AppRun.tapLink(collections.getActivityWebView(), "/t_402_5009_1.htm");
        ReadTopicTest.loaded(AppRun.next(DetailActivity.class), "topic_id=5009");
        // Switching the radio reloads the same WebView with the act=myBookmark list.
        collections.findViewById(R.id.collect_radio_bookmark).performClick();
        ReadTopicTest.loaded(collections.getActivityWebView(), "act=myBookmark");
        AppRun.tapLink(collections.getActivityWebView(), "topic_id=5009");
        DetailActivity marked = AppRun.next(DetailActivity.class);
        // loaded returns the URL that was loaded; "page=2" shows the bookmark reopens at the page
        // it was saved on.
        assertTrue(ReadTopicTest.loaded(marked, "topic_id=5009").contains("page=2"));

        // the topic opens collected; a second tap removes it from the collections
        ImageButton markedCollect = marked.findViewById(R.id.topicDetail_collect);
        // The detail_collect_s drawable marks the topic as already collected when it is opened
        // from the bookmark.
        waitFor(() -> shadowOf(markedCollect.getDrawable()).getCreatedFromResId() == R.mipmap.detail_collect_s);
        markedCollect.performClick();
        // The second tap removes the topic, emptying bob's collections on the server.
        waitFor(() -> bob.collections.isEmpty());
        collections.findViewById(R.id.collect_radio_collect).performClick();
        // Re-selecting the collect tab reloads the list, whose page must no longer mention 5009.
        assertFalse(AppRun.page(ReadTopicTest.loaded(collections.getActivityWebView(), "act=myCollection")).contains("5009"));

        // Collections closed before their list loads: the closed screen loads nothing
        Robolectric.buildActivity(CollectActivity.class).create().destroy();
        AppRun.settle(Duration.ofSeconds(1));
    }

    @Test
    public void loggedOutCollectAndCollectionsAskForLoginFirst() throws Exception {
        MainActivity home = HomeScreen.start().get();
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        ReadTopicTest.loaded(detail, "act=topicPlus");
        // Logged out, the collect tap is expected to start LogInActivity instead of collecting.
        detail.findViewById(R.id.topicDetail_collect).performClick();
        AppRun.next(LogInActivity.class);

        HomeScreen.drawerItem(home, 5);
        AppRun.next(LogInActivity.class);
    }

}
