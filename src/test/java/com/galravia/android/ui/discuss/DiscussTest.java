/*
 * Tests discussion groups across the list, detail, menu dialog, invitation and member management
 * screens, against a fresh local server per test. Most tests go through openGroup, which logs in,
 * opens My groups from drawer item 2, taps the group's link and waits for its cliqueDetail page.
 * moreItem then taps an entry of the detail screen's nav-right menu dialog. Some setup and checks
 * skip the UI and call the server's act API directly with a session hash from store.login; info
 * wraps the discussInfo call. Assertions cover toasts, started activities, the clipboard, WebView
 * URLs and pages, and the server store.
 */
package com.galravia.android.ui.discuss;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.CustomListActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.android.ui.topic.EditTopicActivity;
import com.galravia.android.ui.topic.ReplyTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.widget.custom_dialog.CustomDialog;
import com.galravia.android.widget.custom_dialog.DiscussInviteDialog;
import com.galravia.android.widget.custom_dialog.MainMoreDialog;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** Discussion groups: my groups, a group's floors, its menu, invitations, members. */
@RunWith(RobolectricTestRunner.class)
public class DiscussTest {

    /**
     * Site root used to build the group and invite links that tests tap inside WebViews and look
     * for in the clipboard.
     */
    private static final String SITE = "https://www.boardclub.example";

    /**
     * Started and stopped around each test, so posts, members and coins start from seeded values.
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
    public void groupFromMyGroupsTakesAReplyThatThenShowsOnItsPage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // Drawer item 2 opens a list screen titled 我的讨论组.
        HomeScreen.drawerItem(home, 2);
        CustomListActivity groups = AppRun.next(CustomListActivity.class);
        assertEquals("我的讨论组", ((TextView) groups.findViewById(R.id.nav_titleTv)).getText().toString());
        WebView list = groups.getActivityWebView();
        // The trailing & keeps a longer act name that starts with myClique from matching.
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=myClique&"));
        String page = AppRun.page(shadowOf(list).getLastLoadedUrl());
        assertTrue(page.contains(">跳槽经验交流</a>") && page.contains(">云南自由行</a>"));
        AppRun.tapLink(list, "/group_k7f3a9_1.htm");

        DiscussDetailActivity detail = AppRun.next(DiscussDetailActivity.class);
        WebView web = groupPage(detail);
        // The group page opens sorted with sortType=1 on page 1.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("act=cliqueDetail&token_id=k7f3a9&sortType=1&page=1&"));
        detail.findViewById(R.id.discussDetail_replyBtn).performClick();
        ReplyTopicActivity reply = AppRun.next(ReplyTopicActivity.class);
        ((EditText) reply.findViewById(R.id.reply_topic_et)).setText("周末一起去面试吧");
        reply.findViewById(R.id.reply_topic_send).performClick();

        waitFor(() -> "回复成功".equals(AppRun.toast(reply)));
        // The new reply is stored at index 2, after the group's two existing posts.
        Store.Reply posted = server.store().group("k7f3a9").posts.get(2);
        assertEquals("周末一起去面试吧", posted.content);
        assertEquals("alice", posted.poster.name);
        // a pull-up on the last page reloads it, down to the new floor
        detail.discussLoadNextPage(false);
        // The reload targets the page's bottom anchor, and the page then holds the new floor.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("#bottom"));
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("<p>周末一起去面试吧</p>"));
    }

    @Test
    public void groupMadeFromATopicIsAmongItsRepliersGroups() throws Exception {
        // alice turns her topic into a group (on her other device): bob, who replied there, is in it
        String groupId = AppRun.act("act=toDiscuss&topic_id=5001&sessionhash=" + server.store().login("alice", "alice123"))
                .getString("data");
        DiscussDetailActivity detail = openGroup("bob", "bob123", groupId);
        // A reply that bob left on topic 5001 appears in the group made from it.
        assertTrue(AppRun.page(shadowOf(groupPage(detail)).getLastLoadedUrl()).contains("<p>看着就好吃！</p>"));
    }

    @Test
    public void ownersFirstPostIsEditedWithTheGroupsTitle() throws Exception {
        DiscussDetailActivity detail = openGroup("alice", "alice123", "k7f3a9");
        WebView web = groupPage(detail);
        // The edit link for the owner's first post, 9101, opens the topic editor with the group's
        // title filled in.
        AppRun.tapLink(web, "act=editClique&post_id=9101&");
        EditTopicActivity edit = AppRun.next(EditTopicActivity.class);
        assertEquals("跳槽经验交流", ((EditText) edit.findViewById(R.id.edit_topic_titleEt)).getText().toString());
        ((EditText) edit.findViewById(R.id.edit_topic_titleEt)).setText("跳槽面试交流");
        ((EditText) edit.findViewById(R.id.edit_topic_contentEt)).setText("谈薪和面试都可以聊。");
        ArrayList<View> publish = new ArrayList<>();
        // The publish button is found by its visible text.
        edit.getWindow().getDecorView().findViewsWithText(publish, edit.getString(R.string.publish), View.FIND_VIEWS_WITH_TEXT);
        publish.get(0).performClick();

        waitFor(edit::isFinishing);
        // Robolectric does not hand the editor's result back on its own, so the test passes it to
        // the group screen, which then reloads its page.
        shadowOf(detail).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=cliqueDetail&"));
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("<h1>跳槽面试交流</h1>"));
        // The edit also rewrites the stored first post's content.
        assertEquals("谈薪和面试都可以聊。", server.store().group("k7f3a9").posts.get(0).content);
    }

    @Test
    public void inviteCopiesTheGroupsInviteLinkWhileWeChatIsNotInstalled() throws Exception {
        DiscussDetailActivity detail = openGroup("alice", "alice123", "k7f3a9");
        moreItem(detail, "邀请");
        Dialog invite = ShadowDialog.getLatestDialog();
        assertTrue(invite instanceof DiscussInviteDialog);
        invite.findViewById(R.id.dialog_discuss_invite_copy).performClick();

        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copy is written asynchronously; the wait ends once the clip holds an invite link.
        waitFor(() -> clipboard.hasPrimaryClip() && clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains("invite"));
        assertTrue(clipboard.getPrimaryClip().getItemAt(0).getText().toString().contains(SITE + "/group-invite_JX4T8.htm"));
        assertEquals(detail.getString(R.string.copySuccess), AppRun.toast(detail));

        moreItem(detail, "邀请");
        // The other invite button can only answer with a toast here.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_discuss_invite_weChat).performClick();
        assertEquals("请安装微信再邀请", AppRun.toast(detail));
    }

    @Test
    public void memberReportsOrQuitsAndThenNoLongerSeesTheGroup() throws Exception {
        DiscussDetailActivity detail = openGroup("alice", "alice123", "m2q8rb");
        moreItem(detail, "举报");
        Intent report = shadowOf(detail).getNextStartedActivity();
        assertEquals(ReportActivity.class.getName(), report.getComponent().getClassName());
        // The default true makes a missing isTopic extra fail; a group report must send false and
        // the group id as uniqueId.
        assertFalse(report.getBooleanExtra("isTopic", true));
        assertEquals("m2q8rb", report.getStringExtra("uniqueId"));

        moreItem(detail, "退出");
        // Quitting needs a confirmation in the dialog it opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        waitFor(() -> "退出成功".equals(AppRun.toast(detail)));
        waitFor(detail::isFinishing);
        // Afterwards the group's members no longer contain the account at index 1 in the store.
        assertFalse(server.store().group("m2q8rb").members.contains(server.store().users.get(1)));
        // Uses the session hash the app saved at login, so the check runs as the same account.
        assertEquals("NOT_IN_CLIQUE", info("m2q8rb", new ConfigurationManager(detail).getUserSessionHash()).getString("message"));
    }

    @Test
    public void ownerDissolvesTheGroupForItsCoinCost() throws Exception {
        DiscussDetailActivity detail = openGroup("alice", "alice123", "k7f3a9");
        moreItem(detail, "解散");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The confirmation names the cost, which contains 10.
        assertTrue(((TextView) confirm.findViewById(R.id.custom_dialog_message)).getText().toString().contains("10"));
        confirm.findViewById(R.id.custom_dialog_positiveBtn).performClick();

        waitFor(() -> "解散成功".equals(AppRun.toast(detail)));
        // The owner's coins drop to 110, and another member then gets CLOSED_CLIQUE for the group.
        assertEquals(110, server.store().users.get(1).coins);
        String bob = server.store().login("bob", "bob123");
        assertEquals("CLOSED_CLIQUE", info("k7f3a9", bob).getString("message"));
    }

    @Test
    public void dissolvingWithTooFewCoinsOffersTheCoinsScreen() throws Exception {
        DiscussDetailActivity detail = openGroup("bob", "bob123", "m2q8rb");
        moreItem(detail, "解散");
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CustomDialog);
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();

        // The confirmation is replaced as the latest dialog by one titled with the goldNotEnough
        // text.
        waitFor(() -> ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText().toString()
                .equals(detail.getString(R.string.goldNotEnough)));
        assertEquals("去看看", ((Button) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn)).getText().toString());
        // The group stays open and the account at index 2 keeps its 5 coins.
        assertFalse(server.store().group("m2q8rb").closed);
        assertEquals(5, server.store().users.get(2).coins);
    }

    @Test
    public void inviteLinkJoinsTheGroupWhichThenIsAmongMyGroups() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "小红", "xiaohong123");
        waitFor(() -> home.getMainFragment().getMainWebView() != null);
        // Tapping an invite link inside the home WebView opens the invitation screen.
        AppRun.tap(home.getMainFragment().getMainWebView(), SITE + "/group-invite_JX4T8.htm");
        DiscussInviteActivity invite = AppRun.next(DiscussInviteActivity.class);
        WebView web = invite.findViewById(R.id.discussInvite_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=cliqueInvite&inviteCode=JX4T8&"));
        // The join link names the group's token; success shows a toast, closes the invitation
        // screen and opens the group.
        AppRun.tapLink(web, "act=joinCliqueByInviteCode&token_id=k7f3a9&");

        waitFor(() -> "加入成功".equals(AppRun.toast(invite)));
        waitFor(invite::isFinishing);
        assertEquals("k7f3a9", AppRun.next(DiscussDetailActivity.class).getIntent().getStringExtra("discussId"));
        // The joined group is then listed in My groups.
        HomeScreen.drawerItem(home, 2);
        WebView list = AppRun.next(CustomListActivity.class).getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=myClique&"));
        assertTrue(AppRun.page(shadowOf(list).getLastLoadedUrl()).contains(">跳槽经验交流</a>"));
    }

    @Test
    public void joiningAGroupDissolvedMeanwhileShowsTheStandInsError() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "小红", "xiaohong123");
        waitFor(() -> home.getMainFragment().getMainWebView() != null);
        AppRun.tap(home.getMainFragment().getMainWebView(), SITE + "/group-invite_JX4T8.htm");
        DiscussInviteActivity invite = AppRun.next(DiscussInviteActivity.class);
        WebView web = invite.findViewById(R.id.discussInvite_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("inviteCode=JX4T8"));
        // Reads the join link from the page before the group is dissolved, so it can be tapped
        // afterwards.
        String join = AppRun.link(shadowOf(web).getLastLoadedUrl(), AppRun.page(shadowOf(web).getLastLoadedUrl()), "joinCliqueByInviteCode");

        // The owner dissolves the group through the API, outside the UI.
        AppRun.act("act=discussDismiss&token_id=k7f3a9&sessionhash=" + server.store().login("alice", "alice123"));
        AppRun.tap(web, join);
        waitFor(() -> "邀请码无效或讨论组已解散".equals(AppRun.toast(invite)));
        // On failure the invitation screen shows the toast and stays open.
        assertFalse(invite.isFinishing());
        // the code now leads nowhere
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("邀请链接无效或讨论组已解散"));
    }

    @Test
    public void ownerKicksAMemberWhoThenIsNoLongerInTheGroup() throws Exception {
        DiscussDetailActivity detail = openGroup("alice", "alice123", "k7f3a9");
        AppRun.tapLink(groupPage(detail), "act=cliqueTeam&");
        DiscussManageActivity team = AppRun.next(DiscussManageActivity.class);
        WebView web = team.findViewById(R.id.discussManage_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=cliqueTeam&token_id=k7f3a9&"));
        // Calls onPageFinished by hand; afterwards the kick button must be enabled.
        shadowOf(web).getWebViewClient().onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        ArrayList<View> kick = new ArrayList<>();
        team.getWindow().getDecorView().findViewsWithText(kick, "踢出", View.FIND_VIEWS_WITH_TEXT);
        Button kickBtn = (Button) kick.get(0);
        assertTrue(kickBtn.isEnabled());

        kickBtn.performClick();
        // The first tap only runs ClickEdit() in the page.
        assertEquals("ClickEdit()", shadowOf(web).getLastEvaluatedJavascript());
        // Marking member 2 through the page link adds one pending kick, shown in the label as
        // 踢出(1).
        AppRun.tapLink(web, "act=AddKickedOut&KickId=2&");
        assertEquals("踢出(1)", kickBtn.getText().toString());
        // The second tap submits the pending kicks; the label then returns to 踢出.
        kickBtn.performClick();

        waitFor(() -> "踢出成功".equals(AppRun.toast(team)));
        assertEquals("踢出", kickBtn.getText().toString());
        assertEquals("NOT_IN_CLIQUE", info("k7f3a9", server.store().login("bob", "bob123")).getString("message"));
        // The member must be gone from the server and from the reloaded member page.
        assertFalse(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains(">bob</a>"));
    }

    @Test
    public void groupLinkAsksForLoginFirstAndANonMemberSeesItReadOnly() throws Exception {
        MainActivity home = HomeScreen.start().get();
        waitFor(() -> home.getMainFragment().getMainWebView() != null);
        AppRun.tap(home.getMainFragment().getMainWebView(), SITE + "/group_k7f3a9_1.htm");
        // A logged-out tap on a group link leads to the login screen first.
        HomeScreen.submitLogin(AppRun.next(LogInActivity.class), "小红", "xiaohong123");
        // Called after the login, before the group screen is expected.
        AppRun.clearRouterPause();

        DiscussDetailActivity detail = AppRun.next(DiscussDetailActivity.class);
        WebView web = detail.getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=cliqueDetail&"));
        // A non-member gets an invisible reply button, a disabled menu button and a notice on the
        // page.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.discussDetail_replyBtn).getVisibility());
        assertFalse(detail.findViewById(R.id.nav_rightBtn).isEnabled());
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("你不在这个讨论组中"));
    }

    /** Logs in and opens the group from My discussion groups; waits for its page. */
    private DiscussDetailActivity openGroup(String name, String password, String groupId) throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, name, password);
        HomeScreen.drawerItem(home, 2);
        WebView list = AppRun.next(CustomListActivity.class).getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=myClique&"));
        AppRun.tapLink(list, "/group_" + groupId + "_1.htm");
        DiscussDetailActivity detail = AppRun.next(DiscussDetailActivity.class);
        // Called only for its wait until the group page has loaded.
        groupPage(detail);
        return detail;
    }

    private static WebView groupPage(DiscussDetailActivity detail) throws InterruptedException {
        WebView web = detail.getActivityWebView();
        // The trailing & keeps a longer act name that starts with cliqueDetail from matching.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=cliqueDetail&"));
        return web;
    }

    /** Opens the group's menu (nav right) and taps its item with this title. */
    private static void moreItem(DiscussDetailActivity detail, String title) throws InterruptedException {
        detail.findViewById(R.id.nav_rightBtn).performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        // The menu dialog is checked right after the click, with no wait.
        assertTrue(more instanceof MainMoreDialog);
        ListView items = more.findViewById(R.id.dialog_main_lv);
        for (int i = 0; i < items.getAdapter().getCount(); i++) {
            if (title.equals(items.getAdapter().getItem(i))) {
                // Passes a real row view built by the adapter along with the position.
                items.performItemClick(items.getAdapter().getView(i, null, items), i, i);
                return;
            }
        }
        // Fails the test when the menu has no item with that title.
        throw new AssertionError("no item " + title);
    }


    private static org.json.JSONObject info(String groupId, String sessionHash) throws Exception {
        // Asks the server for the group's info as this session; tests read its message field.
        return AppRun.act("act=discussInfo&token_id=" + groupId + "&sessionhash=" + sessionHash);
    }
}
