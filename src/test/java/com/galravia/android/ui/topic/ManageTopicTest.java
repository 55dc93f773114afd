/*
 * Tests deleting, shielding and converting a user's own topics against a local backend started and
 * stopped around each test. more opens a topic from the home list, waits for its page and taps a
 * button in the More dialog. confirm waits for the coin dialog, checks the price in its message
 * and presses the positive button. Each test then checks the server store (topics, coin balances,
 * groups) and the JavaScript the app last ran in the web view, so the expected balances depend on
 * the seeded coins.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static com.galravia.android.ui.topic.ReadTopicTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.GoldActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PostListActivity;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Arrays;

/** Managing one's own topics: delete from the topic's More or from My posts, shield a replier, convert to a group. */
@RunWith(RobolectricTestRunner.class)
public class ManageTopicTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Opens the topic from the home list and taps More (分享) → the button with this id. */
    private static DetailActivity more(MainActivity home, String link, int button) throws Exception {
        DetailActivity detail = ReadTopicTest.open(home, link);
        // Waits for the topicPlus page so the More button acts on a loaded topic.
        loaded(detail, "act=topicPlus");
        ReadTopicTest.button(detail, "分享").performClick();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        return detail;
    }

    /** Waits for a coin confirmation (CustomDialog) showing this price and confirms it. */
    private static void confirm(String price) throws InterruptedException {
        // Polls until a showing dialog has a positive button, since the More dialog may still be
        // the latest one.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn) != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(((TextView) dialog.findViewById(R.id.custom_dialog_message)).getText().toString().contains(price));
        dialog.findViewById(R.id.custom_dialog_positiveBtn).performClick();
    }

    @Test
    public void ownTopicsAreDeletedForCoinsFromTheirPageAndFromMyPosts() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = more(home, "/t_202_5004_", R.id.dialog_detail_more_report); // 删除 for one's own topic
        confirm("20");
        waitFor(() -> "删帖成功".equals(AppRun.toast(detail)));
        assertNull(server.store().topic(5004));
        // Balance after one 20-coin deletion; the second deletion below brings it to 80.
        assertEquals(100, server.store().users.get(1).coins);
        // The board list no longer shows the deleted title.
        assertFalse(AppRun.page("https://m.board.example/newService/module.php?act=forum&forum_id=202&v=27").contains("第一次跳槽的经验"));

        // Drawer item 6 opens the user's post list in PostListActivity.
        HomeScreen.drawerItem(home, 6);
        PostListActivity posts = AppRun.next(PostListActivity.class);
        String page = loaded(posts.getActivityWebView(), "act=myTopic");
        assertFalse(AppRun.page(page).contains("第一次跳槽的经验"));
        // Deleting from the list goes through a web link; success shows as the app running
        // DeleteItem with the topic id in the page.
        AppRun.tapLink(posts.getActivityWebView(), "act=DeleteMyTopic&topic_id=5007");
        confirm("20");
        waitFor(() -> "DeleteItem(5007)".equals(shadowOf(posts.getActivityWebView()).getLastEvaluatedJavascript()));
        assertNull(server.store().topic(5007));
        assertEquals(80, server.store().users.get(1).coins);
    }

    @Test
    public void ownTopicShieldsAReplierAndBecomesADiscussionGroup() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        loaded(detail, "act=topicPlus");
        AppRun.tapLink(detail.getActivityWebView(), "act=SubmitShield&ReplierId=2&");
        // Lets frames run for 400 ms so the shield confirmation can appear.
        HomeScreen.frames(detail, Duration.ofMillis(400));
        confirm("10");
        // The app then calls SetShield with the topic id and the replier id.
        assertEquals("SetShield(5001,2)", shadowOf(detail.getActivityWebView()).getLastEvaluatedJavascript());

        ReadTopicTest.button(detail, "分享").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_more_discuss).performClick();
        // Converting needs only a plain confirmation, with no price check.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        String groupId = AppRun.started(DiscussDetailActivity.class).getStringExtra("discussId");
        // The new group is expected to be the last one in the store.
        Store.Group group = server.store().groups.get(server.store().groups.size() - 1);
        assertEquals(group.id, groupId);
        assertEquals("周末做了一锅红烧肉", group.name);
        // Members are the stored users at indexes 1, 2 and 3, in that order.
        assertEquals(Arrays.asList(server.store().users.get(1), server.store().users.get(2), server.store().users.get(3)), group.members);
        assertEquals("火候是关键，小火慢炖一个半小时。", group.posts.get(0).content);
        assertTrue(detail.isFinishing());
    }

    @Test
    public void deletingWithoutEnoughCoinsOffersTheCoinsPage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "bob", "bob123");
        more(home, "/t_102_5002_", R.id.dialog_detail_more_report);
        confirm("20");
        // After confirming, a second dialog titled goldNotEnough appears, and its positive button
        // opens GoldActivity.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title) != null
                && home.getString(R.string.goldNotEnough).contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        AppRun.started(GoldActivity.class);
        // Nothing changed: topic 5002 is still stored and the balance of the user at index 2 stays
        // at 5.
        assertTrue(server.store().topics.contains(server.store().topic(5002)));
        assertEquals(5, server.store().users.get(2).coins);
    }
}
