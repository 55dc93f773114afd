/*
 * Checks the drawer's own lists against data the test first creates on the server for alice
 * through AppRun.act with a server-side session, before the app logs in as alice. Each list
 * screen's WebView loads a page for its act. list waits for that load, checks the screen's title
 * and fetches the page. The tests then assert which entries it contains and which it leaves out,
 * and tap one entry to check that DetailActivity opens with the topic id from the link.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** My posts, replies and likes: the drawer's lists show what the user did through the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MyListsTest {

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
    public void myRepliesAndLikesListExactlyWhatTheUserDid() throws Exception {
        // alice, on her other device, replies to 小红's topic and likes bob's reply
        String alice = server.store().login("alice", "alice123");
        // The reply and the like go through the server directly, so the lists can only show them
        // if they come from the server.
        AppRun.act("act=replyTopic&topic_id=5003&post_id=0&picUrl=[]&content=异地恋要多沟通&sessionhash=" + alice);
        AppRun.act("act=acclaim&type=1&topic_id=5001&post_id=9001&sessionhash=" + alice);
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");

        // Drawer items are chosen by position: 7 is expected to open the replies list, 4 the likes
        // and 6 the posts.
        HomeScreen.drawerItem(home, 7);
        CustomListActivity replies = AppRun.next(CustomListActivity.class);
        String page = list(replies, "我的回复", "act=myReply&");
        // Alongside the new reply, the page must include a reply alice already had in the server's
        // data, and must leave out text she did not write.
        assertTrue(page.contains("<p>异地恋要多沟通</p>") && page.contains("<p>收藏了，谢谢分享</p>"));
        assertFalse(page.contains("看着就好吃！"));
        // The tapped link's path /t_201_5003_1.htm must open DetailActivity with topicId 5003.
        AppRun.tapLink(replies.getActivityWebView(), "/t_201_5003_1.htm");
        assertEquals(5003, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));

        HomeScreen.drawerItem(home, 4);
        CustomListActivity likes = AppRun.next(CustomListActivity.class);
        page = list(likes, "我的点赞", "act=myAcclaim&");
        assertTrue(page.contains("<p>看着就好吃！</p>"));
        assertFalse(page.contains("异地恋要多沟通"));
        AppRun.tapLink(likes.getActivityWebView(), "/t_101_5001_1.htm");
        assertEquals(5001, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
    }

    @Test
    public void myPostsListTheUsersTopics() throws Exception {
        String alice = server.store().login("alice", "alice123");
        AppRun.act("act=postTopic&type=1&forum_id=101&title=今天的早餐&content=豆浆油条&picUrl=[]&sessionhash=" + alice);
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");

        HomeScreen.drawerItem(home, 6);
        PostListActivity posts = AppRun.next(PostListActivity.class);
        String page = list(posts, "我的发言", "act=myTopic&");
        assertTrue(page.contains("今天的早餐") && page.contains("周末做了一锅红烧肉"));
        assertFalse(page.contains("云南七日游路线分享"));
        // The link is matched by its end only, so whatever comes before _5004 in it is accepted.
        AppRun.tapLink(posts.getActivityWebView(), "_5004_1.htm");
        assertEquals(5004, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
    }

    @Test
    public void loggedOutTheListsAskForLoginFirst() throws Exception {
        MainActivity home = HomeScreen.start().get();
        // For each of items 4, 6 and 7 in turn, AppRun.next must find a LogInActivity started.
        for (int item : new int[]{4, 6, 7}) {
            HomeScreen.drawerItem(home, item);
            AppRun.next(LogInActivity.class);
        }
    }

    /** Waits for the list screen's page of this act and answers it; checks the screen's title. */
    private static String list(BaseActivity screen, String title, String act) throws Exception {
        assertEquals(title, ((TextView) screen.findViewById(R.id.nav_titleTv)).getText().toString());
        WebView web = screen.getActivityWebView();
        // String.valueOf turns a null last URL into the text "null", so polling before the first
        // load does not throw.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(act));
        return AppRun.page(shadowOf(web).getLastLoadedUrl());
    }
}
