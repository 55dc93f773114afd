/*
 * Tests reminders and notification prompts: bob's posts arriving as reminders, per-type reminder
 * switches saved on the server, the state with every type off, the editorial push list and the
 * system notification prompt. Each test gets a fresh backend from setUp; most sign in as alice and
 * reach the reminders screen through openReminds, which goes drawer, messages list, then the nav
 * bar's right button. Loads and count updates are awaited with waitFor before asserting, and badge
 * changes are checked against the count read at the start, so the account's seeded data does not
 * fix their values.
 */
package com.galravia.android.ui.message;

import static com.galravia.android.ui.HomeScreen.badgeCount;
import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.CustomListActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.widget.SwitchButton;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.OpenSystemPushDialog;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Map;

/** Reminders and notifications: reminder lists, their settings, the editorial list, the push switches. */
@RunWith(RobolectricTestRunner.class)
public class RemindTest {

    /**
     * Backend for the current test, started before and stopped after each one.
     */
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
    public void anotherUsersPostsShowInTheRemindersAndOpenWhereTheyWere() throws Exception {
        String bob = server.store().login("bob", "bob123");
        // Bob posts in group k7f3a9 and replies to topic 5004 before alice signs in, so both reach
        // her as reminders.
        AppRun.act("act=discussPost&token_id=k7f3a9&post_id=0&picUrl=[]&content=周五聚一下？&sessionhash=" + bob);
        AppRun.act("act=replyTopic&topic_id=5004&post_id=0&picUrl=[]&content=祝你谈薪顺利&sessionhash=" + bob);
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // Server total right after login; the badge is first waited to match it so later drops can
        // be measured from it.
        int unread = total(new ConfigurationManager(home).getUserSessionHash());
        waitFor(() -> badgeCount(home) == unread);

        RemindActivity reminds = openReminds(home);
        WebView web = reminds.findViewById(R.id.remind_webView);
        // bob's two earlier posts in alice's groups and the new one
        String link = AppRun.tapLink(web, "act=remindDetail&type=7&");
        // The group reminder link carries its unread count, 3 here.
        assertTrue(link, link.endsWith("type=7&unReadNum=3"));
        // Tapping the type clears its three reminders from the badge.
        waitFor(() -> badgeCount(home) == unread - 3);

        CustomListActivity list = AppRun.next(CustomListActivity.class);
        assertEquals("讨论组提醒", ((TextView) list.findViewById(R.id.nav_titleTv)).getText().toString());
        WebView listWeb = list.getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(listWeb).getLastLoadedUrl()).contains("act=remindDetail&type=7&"));
        assertTrue(AppRun.page(shadowOf(listWeb).getLastLoadedUrl()).contains("bob 在讨论组「跳槽经验交流」中发言：周五聚一下？"));
        // Tapping the group's reminder opens the group, with its token passed on as the discussId
        // extra.
        AppRun.tapLink(listWeb, "token_id=k7f3a9");
        assertEquals("k7f3a9", AppRun.next(DiscussDetailActivity.class).getIntent().getStringExtra("discussId"));
        // seen now: the type counts no unread ones
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("type=7&unReadNum=0"));

        // The type=3 list holds bob's reply; its link /t_202_5004_1.htm opens topic 5004.
        AppRun.tapLink(web, "act=remindDetail&type=3&");
        WebView replies = AppRun.next(CustomListActivity.class).getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(replies).getLastLoadedUrl()).contains("act=remindDetail&type=3&"));
        assertTrue(AppRun.page(shadowOf(replies).getLastLoadedUrl()).contains("bob 回复了你的帖子《第一次跳槽的经验》：祝你谈薪顺利"));
        AppRun.tapLink(replies, "/t_202_5004_1.htm");
        assertEquals(5004, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
    }

    @Test
    public void switchedOffReminderTypeIsSavedAndLeavesTheList() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // Waits until reminders reach the badge, then keeps that value as the baseline.
        waitFor(() -> badgeCount(home) > 0);
        int before = badgeCount(home);
        RemindActivity reminds = openReminds(home);

        reminds.findViewById(R.id.nav_rightBtn).performClick();
        RemindSetActivity settings = AppRun.next(RemindSetActivity.class);
        // Type 7 is the group reminder switch, on at the start.
        SwitchButton discuss = remindSwitch(settings, 7);
        assertTrue(discuss.isChecked());
        // One click switches it off and saves the change on the server.
        discuss.performClick();
        // its 2 unread reminders leave the badge
        waitFor(() -> badgeCount(home) == before - 2);
        // The change is stored server-side: the entry at index 1 of the store's users holds 0
        // under clique_status.
        assertEquals(0, (int) server.store().users.get(1).reminds.get("clique_status"));

        // the next open shows the saved choices
        settings.finish();
        reminds.findViewById(R.id.nav_rightBtn).performClick();
        settings = AppRun.next(RemindSetActivity.class);
        assertFalse(remindSwitch(settings, 7).isChecked());
        assertTrue(remindSwitch(settings, 3).isChecked());
        WebView web = reminds.findViewById(R.id.remind_webView);
        String page = AppRun.page(shadowOf(web).getLastLoadedUrl());
        // The list keeps type 3 and drops type 7; the trailing & stops type=3 from matching a
        // longer number such as 30.
        assertTrue(page.contains("type=3&") && !page.contains("type=7&"));
    }

    @Test
    public void withEveryReminderOffTheListOffersTheSettings() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        String alice = new ConfigurationManager(home).getUserSessionHash();
        // Switches off all seven types, 1 through 7, on the server before the reminders screen
        // opens.
        for (int type = 1; type <= 7; type++) {
            AppRun.act("act=remindSwitch&type=" + type + "&status=0&sessionhash=" + alice);
        }
        RemindActivity reminds = openReminds(home);

        // The page reports that nothing is on through its unopenAll=0 link; the screen answers by
        // relabeling its refresh button and showing a dialog.
        AppRun.tapLink(reminds.findViewById(R.id.remind_webView), "act=remind&unopenAll=0");
        assertTrue(((TextView) reminds.findViewById(R.id.remind_refreshBtn)).getText().toString().startsWith("关闭全部提醒"));
        // getLatestDialog returns the last dialog shown, which must be the app's CustomDialog.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof CustomDialog);
        assertEquals("您还没有开启消息提醒", ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        assertEquals(RemindSetActivity.class.getName(), shadowOf(reminds).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void editorialListOpensFromTheMessagesAndLeadsToItsTopic() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        waitFor(() -> badgeCount(home) > 0);
        int before = badgeCount(home);
        HomeScreen.drawerItem(home, 0);
        WebView messages = AppRun.next(MessageActivity.class).findViewById(R.id.message_webView);
        waitFor(() -> String.valueOf(shadowOf(messages).getLastLoadedUrl()).contains("act=message&"));

        // The editorial entry carries one unread; opening it lowers the badge by one.
        AppRun.tapLink(messages, "act=push&unReadNum=1");
        waitFor(() -> badgeCount(home) == before - 1);
        CustomListActivity list = AppRun.next(CustomListActivity.class);
        WebView web = list.getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=push&"));
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("社区五一活动开始啦"));
        AppRun.tapLink(web, "/t_102_5002_1.htm");
        assertEquals(5002, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
    }

    @Test
    public void withNotificationsOffTheStartOffersTheSystemSettingsOnceAMonth() throws Exception {
        // Notifications are reported off before the app starts, which makes the start show the
        // prompt.
        shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
                .setNotificationsEnabled(false);
        MainActivity home = HomeScreen.start().get();
        waitFor(() -> pushDialog(home) != null);

        pushDialog(home).findViewById(R.id.dialog_open_system_push_set).performClick();
        Intent settings = shadowOf(home).getNextStartedActivity();
        // The button opens the system's per-app notification settings, naming this package in the
        // APP_PACKAGE extra.
        assertEquals("android.settings.APP_NOTIFICATION_SETTINGS", settings.getAction());
        assertEquals(home.getPackageName(), settings.getStringExtra("android.provider.extra.APP_PACKAGE"));

        MainActivity next = HomeScreen.start().get();
        // A second start right away; one second of settling gives the prompt time to appear if it
        // would.
        AppRun.settle(Duration.ofSeconds(1));
        assertNull(pushDialog(next));
    }

    /** Drawer → Messages → nav right: the reminders screen with its page loaded. */
    private static RemindActivity openReminds(MainActivity home) throws Exception {
        HomeScreen.drawerItem(home, 0);
        MessageActivity messages = AppRun.next(MessageActivity.class);
        messages.findViewById(R.id.nav_rightBtn).performClick();
        RemindActivity reminds = AppRun.next(RemindActivity.class);
        WebView web = reminds.findViewById(R.id.remind_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=remind&"));
        return reminds;
    }

    /**
     * Finds the switch for a reminder type: waits for all seven rows, scrolls to the row whose
     * item map holds that remindType, then waits for the view tagged 100 + type, for example 107
     * for type 7.
     */
    private static SwitchButton remindSwitch(RemindSetActivity settings, int type) throws Exception {
        ListView list = settings.findViewById(R.id.remindSet_lv);
        waitFor(() -> list.getAdapter().getCount() == 7);
        for (int i = 0; i < 7; i++) {
            // equals compares against the map value, which must be an Integer for the row to
            // match.
            if (Integer.valueOf(type).equals(((Map<?, ?>) list.getAdapter().getItem(i)).get("remindType"))) {
                list.setSelection(i); // scrolled to its row
            }
        }
        waitFor(() -> list.findViewWithTag(100 + type) != null);
        return list.findViewWithTag(100 + type);
    }

    /** The notification-settings prompt shown on this screen, or null. */
    private static Dialog pushDialog(MainActivity home) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog instanceof OpenSystemPushDialog && ((ContextWrapper) dialog.getContext()).getBaseContext() == home) {
                return dialog;
            }
        }
        return null;
    }

    private static int total(String sessionHash) throws Exception {
        // Asks the backend for the session's count and reads data.total from the JSON reply.
        return AppRun.act("act=msgCount&sessionhash=" + sessionHash).getJSONObject("data").getInt("total");
    }

}
