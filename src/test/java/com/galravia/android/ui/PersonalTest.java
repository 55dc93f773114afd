/*
 * Exercises user pages reached from the logged-in user's follow list: following, unfollowing,
 * blocking and unblocking, with the server's store checked for coins and blocked users. The
 * private helpers chain the screens. follows opens the follow list, a link tap there leads to
 * userPage, more drives the page's More menu, and blacklist walks through the settings to the
 * blacklist. pageFollows makes the page script's interface.php call with the app's stored session
 * and then taps the marker link, so the app reacts as it would to a real tap.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.model.MessageModel;
import com.galravia.android.ui.message.MessageDetailActivity;
import com.galravia.android.ui.setting.AccountPrivacyActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;


/** A user's page (ui.PersonalActivity), follows (ui.AttentionActivity), blocking and the blacklist. */
@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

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
    public void followAndUnfollowOnAUsersPageChangeTheFollowsAndTheFans() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        AttentionActivity follows = follows(home);
        WebView list = follows.findViewById(R.id.attention_webView);
        String listUrl = shadowOf(list).getLastLoadedUrl();
        // The follow list must hold both user 2 and user 3 before anything changes.
        assertTrue(AppRun.page(listUrl).contains("id=\"u2\"") && AppRun.page(listUrl).contains("id=\"u3\""));

        AppRun.tapLink(list, "avatarUserId=3");
        PersonalActivity xiaohong = userPage();
        WebView page = xiaohong.findViewById(R.id.personal_webView);
        // Unfollowing user 3 goes through the page's marker URL.
        pageFollows(page, 2, "cancelattentionSucess");
        // The open follow list is updated by running script in its WebView rather than by a
        // reload.
        assertEquals("attentionFromApp(3, false)", shadowOf(list).getLastEvaluatedJavascript());
        assertFalse(AppRun.page(listUrl).contains("id=\"u3\""));
        // The server's list of follows drops user 3, and user 3's own page shows no fans.
        assertTrue(AppRun.page(shadowOf(page).getLastLoadedUrl()).contains("<span id=\"fans\">0</span>"));

        pageFollows(page, 1, "AddattentionSucess");
        assertEquals("attentionFromApp(3, true)", shadowOf(list).getLastEvaluatedJavascript());
        assertTrue(AppRun.page(listUrl).contains("id=\"u3\""));
        // The test ends unfollowed, so the fan count checked after the logins below is 0.
        pageFollows(page, 2, "cancelattentionSucess");

        AppRun.tapLink(page, "act=messagewrite");
        // The message link carries user 3's id and name into MessageDetailActivity.
        MessageModel user = AppRun.next(MessageDetailActivity.class).getIntent().getParcelableExtra("messageModel");
        assertEquals(3, user.getUserId());
        assertEquals("小红", user.getUserName());

        // 小红's drawer counts the fans she has left
        HomeScreen.setting(home, "退出登录");
        // The logout must have cleared the stored hash before the next login starts.
        waitFor(() -> new ConfigurationManager(home).getUserSessionHash().isEmpty());
        HomeScreen.logIn(home, "小红", "xiaohong123");
        TextView fans = home.findViewById(R.id.menu_header_follower);
        waitFor(() -> fans.getText().toString().equals("粉丝 0"));
    }

    @Test
    public void blockingCostsCoinsAndTheBlacklistListsExactlyTheBlockedUsers() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        AppRun.tapLink(follows(home).findViewById(R.id.attention_webView), "avatarUserId=2");
        PersonalActivity bob = userPage();

        Dialog confirm = more(bob, R.string.addDeFriend);
        String price = ((TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString();
        // The confirmation states a price of 10 at the end of its message.
        assertTrue(price, price.endsWith("-10仙贝"));
        confirm.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        waitFor(() -> "加入黑名单成功".equals(AppRun.toast(bob)));
        // Alice starts with 120 coins in the server's data, and the block takes the 10 the dialog
        // showed, leaving 110.
        assertEquals(120 - 10, server.store().users.get(1).coins);

        CustomListActivity list = blacklist(home);
        String blacklist = shadowOf(list.getActivityWebView()).getLastLoadedUrl();
        String page = AppRun.page(blacklist);
        // The closing quote after the id keeps /2 from matching a link such as /20; user 3 must
        // not be listed.
        assertTrue(page, page.contains("i.boardclub.example/2\"") && !page.contains("i.boardclub.example/3\""));

        // its link (the personal host) opens the user's page, where the user is unblocked
        AppRun.tapLink(list.getActivityWebView(), "i.boardclub.example/2");
        PersonalActivity blocked = userPage();
        more(blocked, R.string.removeDeFriend);
        waitFor(() -> "移除黑名单成功".equals(AppRun.toast(blocked)));
        // Fetching the same blacklist URL again after the unblock gives the empty-list text.
        assertTrue(AppRun.page(blacklist).contains("黑名单为空"));
    }

    @Test
    public void blockingWithTooFewCoinsOffersTheCoinsScreen() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "bob", "bob123");
        AppRun.tapLink(follows(home).findViewById(R.id.attention_webView), "avatarUserId=1");
        PersonalActivity alice = userPage();

        Dialog confirm = more(alice, R.string.addDeFriend);
        confirm.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        // A new dialog must replace the confirmation before its title is checked.
        waitFor(() -> ShadowDialog.getLatestDialog() != confirm);
        assertTrue(ShadowDialog.getLatestDialog() instanceof CustomDialog);
        assertEquals(alice.getString(R.string.goldNotEnough),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText().toString());
        // Bob's 5 coins are fewer than the price, so nothing is taken from him and nothing is
        // blocked.
        assertEquals(5, server.store().users.get(2).coins);
        assertTrue(server.store().users.get(2).blocked.isEmpty());
    }

    /** Drawer → 我的关注, with its page loaded. */
    private static AttentionActivity follows(MainActivity home) throws InterruptedException {
        HomeScreen.drawerItem(home, 3);
        AttentionActivity follows = AppRun.next(AttentionActivity.class);
        WebView web = follows.findViewById(R.id.attention_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=myAttention"));
        return follows;
    }

    /** The user's page the router opened, with its page loaded. */
    private static PersonalActivity userPage() throws InterruptedException {
        PersonalActivity personal = AppRun.next(PersonalActivity.class);
        WebView web = personal.findViewById(R.id.personal_webView);
        // String.valueOf guards the poll against a null URL before the first load.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=homePage"));
        return personal;
    }

    /**
     * Does what the follow link's script on the user's page does: the follow (1) or unfollow (2)
     * call to interface.php, then the page goes to the link's marker URL.
     */
    private void pageFollows(WebView page, int type, String marker) throws Exception {
        String url = shadowOf(page).getLastLoadedUrl();
        String link = AppRun.link(url, AppRun.page(url), marker);
        // Pulls the user id out of the page URL: for "...&avatarUserId=3&..." it gives "3". If the
        // pattern does not match, replaceAll returns the whole URL unchanged.
        String uid = url.replaceAll(".*avatarUserId=(\\d+).*", "$1");
        // submit must return null for this call; only the marker tap below moves the page.
        assertEquals(null, AppRun.submit(server.baseUrl() + "/newService/interface.php?", "act=followUser&type=" + type
                + "&targetUid=" + uid + "&sessionhash=" + new ConfigurationManager(page.getContext()).getUserSessionHash()));
        AppRun.tap(page, link);
    }

    /** The user page's More button, then the menu item with this title; answers the dialog that follows (if any). */
    private static Dialog more(PersonalActivity personal, int item) throws InterruptedException {
        personal.findViewById(R.id.nav_rightBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof MainMoreDialog && ShadowDialog.getLatestDialog().isShowing());
        ListView menu = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_main_lv);
        // The menu's first item must be the expected title, so the click below chooses the
        // intended action.
        assertEquals(personal.getString(item), menu.getAdapter().getItem(0));
        menu.performItemClick(null, 0, 0);
        Dialog next = ShadowDialog.getLatestDialog();
        // If the latest dialog is still the More menu, no new dialog followed the click, so null
        // is returned, as for the unblock.
        return next instanceof MainMoreDialog ? null : next;
    }

    /** Settings → 隐私设置 → 黑名单管理, with its page loaded. */
    private static CustomListActivity blacklist(MainActivity home) throws InterruptedException {
        HomeScreen.setting(home, "隐私设置");
        AccountPrivacyActivity privacy = AppRun.next(AccountPrivacyActivity.class);
        ListView items = privacy.findViewById(R.id.accountPrivacy_lv);
        // The list is filled later than the screen opens; the first of its two items opens the
        // blacklist.
        waitFor(() -> items.getAdapter().getCount() == 2);
        items.performItemClick(null, 0, 0);
        CustomListActivity list = AppRun.next(CustomListActivity.class);
        waitFor(() -> String.valueOf(shadowOf(list.getActivityWebView()).getLastLoadedUrl()).contains("act=blacklist"));
        return list;
    }
}
