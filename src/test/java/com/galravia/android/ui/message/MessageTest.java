/*
 * Drives the private-message screens end to end under Robolectric against a backend that setUp
 * starts fresh for each test and tearDown stops, so no test sees another's sends, uploads or read
 * marks. Each test reaches its screen by logging in through HomeScreen, tapping drawer items or
 * links in WebView pages, and picking up each started activity with AppRun.next. Page loads and
 * server replies arrive asynchronously, so each step that depends on them polls with waitFor on
 * the WebView's last loaded URL or last evaluated JavaScript before asserting. Unread totals come
 * straight from the backend through total, so the drawer badge can be checked against the server's
 * own count.
 */
package com.galravia.android.ui.message;

import static com.galravia.android.ui.HomeScreen.badgeCount;
import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.PersonalActivity;
import com.galravia.android.ui.setting.FeedbackActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

/** Private messages: Messages in the drawer, a conversation, sending text, emoji and images. */
@RunWith(RobolectricTestRunner.class)
public class MessageTest {

    /**
     * Backend for the current test, replaced before each test so users, messages and counters
     * start from the same state every time.
     */
    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        // Runs after every test, passed or failed, so each server started in setUp is stopped.
        server.stop();
    }

    @Test
    public void conversationShowsNewMessagesClearsTheirCountAndSendsTextWithEmoji() throws Exception {
        // Logs bob in on the backend directly, with no app UI, to get the session hash that the
        // act requests below send for him.
        String bob = server.store().login("bob", "bob123");
        // Bob writes to alice (uid 1) before the app starts; the list below still expects 2 unread
        // from bob after this single send.
        AppRun.act("act=sendMessage&sessionhash=" + bob + "&targetUid=1&content=在吗？");
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        String alice = new ConfigurationManager(home).getUserSessionHash();
        // Read once after login. Later checks are relative to it (unread - 2), so they hold
        // whatever other unread items the account already has.
        int unread = total(alice);
        // The badge must match the server before any screen opens, so the drop checked later comes
        // only from reading the conversation.
        waitFor(() -> badgeCount(home) == unread);

        HomeScreen.drawerItem(home, 0);
        MessageActivity messages = AppRun.next(MessageActivity.class);
        WebView list = messages.findViewById(R.id.message_webView);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the poll keeps waiting
        // instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=message&"));
        // AppRun.page fetches the HTML behind the loaded URL; bob's row must show his latest text
        // and an unread count of 2.
        assertTrue(AppRun.page(shadowOf(list).getLastLoadedUrl()).contains("bob</a> <span class=\"last\">在吗？</span> <span class=\"unread\">2<"));
        AppRun.tapLink(list, "targetUid=2");

        MessageDetailActivity chat = AppRun.next(MessageDetailActivity.class);
        WebView web = chat.findViewById(R.id.msg_detail_webView);
        // Waiting for the URL that ends in #bottom yields the final detail URL, which the asserts
        // and the onPageFinished call below reuse.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).endsWith("#bottom"));
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url.contains("act=messageDetail&type=3&targetUid=2"));
        assertTrue(AppRun.page(url).contains("<p>在吗？</p>"));
        // the page has loaded: both of bob's messages are read and the drawer counts them no more
        shadowOf(web).getWebViewClient().onPageFinished(web, url);
        // The badge must drop by exactly bob's two messages, and the server total by the same
        // amount.
        waitFor(() -> badgeCount(home) == unread - 2);
        assertEquals(unread - 2, total(alice));

        // Bob's total before alice replies; her send must raise it by exactly one.
        int bobUnread = total(bob);
        EditText text = chat.findViewById(R.id.msg_detail_et);
        text.setText("晚上见");
        // Puts the cursor after the three characters so the emoji code lands at the end; the
        // expected text below depends on that position.
        text.setSelection(3);
        chat.findViewById(R.id.msg_detail_emoticonBtn).performClick();
        waitFor(() -> chat.findViewById(R.id.msg_detail_expression).getVisibility() == View.VISIBLE);
        // The first page of the emoji ViewPager is a GridView; clicking position 0 inserts its
        // code, [emot=china01/], at the cursor.
        GridView emoji = (GridView) ((android.support.v4.view.ViewPager) chat.findViewById(R.id.view_expression_msg_viewPage)).getChildAt(0);
        emoji.performItemClick(null, 0, 0);
        assertEquals("晚上见[emot=china01/]", text.getText().toString());
        chat.findViewById(R.id.msg_detail_sendBtn).performClick();

        // the page gets the sent message (org.json writes "/" as "\/")
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("<p>晚上见[emot=china01\\/]<\\/p>"));
        // The sent message is appended through JavaScript, not by reloading the page.
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().startsWith("addListItem("));
        assertEquals(bobUnread + 1, total(bob));
        // the sent text is cleared: the code's own check offers the image button, not send, for empty text
        assertEquals("", text.getText().toString());
        assertEquals(View.GONE, chat.findViewById(R.id.msg_detail_sendBtn).getVisibility());
        assertEquals(View.VISIBLE, chat.findViewById(R.id.msg_detail_addImageBtn).getVisibility());
    }

    @Test
    public void imageIsUploadedThenSentAsAMessage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // the drawer has cached that alice's phone is verified: adding an image asks for storage first
        waitFor(() -> new ConfigurationManager(home).userMobileAuth());
        HomeScreen.drawerItem(home, 0);
        WebView list = AppRun.next(MessageActivity.class).findViewById(R.id.message_webView);
        waitFor(() -> shadowOf(list).getLastLoadedUrl() != null && shadowOf(list).getLastLoadedUrl().contains("act=message&"));
        AppRun.tapLink(list, "targetUid=2");
        MessageDetailActivity chat = AppRun.next(MessageDetailActivity.class);
        WebView web = chat.findViewById(R.id.msg_detail_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("messageDetail"));

        // Writes a real 60x40 JPEG into the cache directory so the picked file can be decoded and
        // uploaded like a photo.
        File photo = new File(chat.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // With the text empty the add-image button is the visible one; its click starts the pick
        // flow that AppRun.pickImage answers with the file.
        chat.findViewById(R.id.msg_detail_addImageBtn).performClick();
        AppRun.pickImage(chat, photo);

        // The appended item holds an img tag only after the upload has returned a path and the
        // message was sent.
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).contains("<img src="));
        String sent = shadowOf(web).getLastEvaluatedJavascript();
        assertTrue(sent, sent.contains("\\/uploads\\/"));
        // One stored upload, and the newest stored message must reference it by its /uploads/
        // path.
        assertEquals(1, server.store().uploads.size());
        assertTrue(server.store().messages.get(server.store().messages.size() - 1).pic.contains("/uploads/"));
    }

    @Test
    public void messageLinkAsksForLoginFirstThenOpensTheConversation() throws Exception {
        MainActivity home = HomeScreen.start().get();
        // Tapping before the main WebView exists would fail, so the test waits for it first.
        waitFor(() -> home.getMainFragment().getMainWebView() != null);
        // Tapped while logged out, this link leads to the login screen; after login it opens the
        // conversation with targetUid=2, as asserted below.
        AppRun.tap(home.getMainFragment().getMainWebView(), "https://www.boardclub.example/m_2.htm");

        HomeScreen.submitLogin(AppRun.next(LogInActivity.class), "alice", "alice123");
        // the login screen replays the link 350 ms after it closes
        AppRun.clearRouterPause();
        MessageDetailActivity chat = AppRun.next(MessageDetailActivity.class);
        WebView web = chat.findViewById(R.id.msg_detail_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null && shadowOf(web).getLastLoadedUrl().contains("targetUid"));
        // The trailing & makes targetUid exactly 2, so a longer id such as 21 would not match.
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("act=messageDetail&type=3&targetUid=2&"));
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("<p>好的，谢谢！</p>"));
    }

    @Test
    public void contactsAndUserSearchLeadToAConversationAndToAUsersPage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        HomeScreen.drawerItem(home, 0);
        MessageActivity messages = AppRun.next(MessageActivity.class);
        WebView list = messages.findViewById(R.id.message_webView);

        // 联系人: the users alice follows, each with a message link
        messages.findViewById(R.id.msg_nav_radio_remind).performClick();
        // An empty keyWord lists the users alice follows rather than a search result.
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=searchUser&keyWord=&"));
        String contacts = AppRun.page(shadowOf(list).getLastLoadedUrl());
        assertTrue(contacts.contains(">bob</a>") && contacts.contains(">小红</a>") && !contacts.contains("QuizSendUserid"));
        // The message link for uid 3 opens a conversation whose title must be that user's name.
        AppRun.tapLink(list, "act=messagewrite&uid=3&");
        MessageDetailActivity chat = AppRun.next(MessageDetailActivity.class);
        assertEquals("小红", ((TextView) chat.findViewById(R.id.nav_titleTv)).getText().toString());

        // 找人 on the messages tab: a search by name, whose result opens the user's page
        messages.findViewById(R.id.msg_nav_radio_message).performClick();
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=message&"));
        AppRun.tapLink(list, "act=searchSpecifiedUser");
        SearchUserActivity search = AppRun.next(SearchUserActivity.class);
        // The search field is taken as the first EditText among the nav layout's direct children.
        EditText keyWord = first((ViewGroup) search.findViewById(R.id.nav_layout), EditText.class);
        keyWord.setText("红");
        // Fires the IME search action as the keyboard's search key would; the query is
        // URL-encoded, so 红 appears in the loaded URL as %E7%BA%A2.
        keyWord.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        WebView found = search.findViewById(R.id.searchUser_webView);
        waitFor(() -> String.valueOf(shadowOf(found).getLastLoadedUrl()).contains("act=searchUser&keyWord=%E7%BA%A2"));
        String result = AppRun.page(shadowOf(found).getLastLoadedUrl());
        assertTrue(result.contains(">小红</a>") && !result.contains(">bob</a>"));
        AppRun.tapLink(found, "act=homePage&avatarUserId=3&");
        // The user's page is read from the application's shadow, not the search screen's, so the
        // start is checked there.
        Intent page = shadowOf(home.getApplication()).getNextStartedActivity();
        assertEquals(PersonalActivity.class.getName(), page.getComponent().getClassName());
    }

    @Test
    public void billInTheSystemMessagesOpensWithItsFeedbackLink() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // alice dissolves her group (from another client): 10 coins spent make a bill
        AppRun.act("act=discussDismiss&token_id=k7f3a9&sessionhash=" + new ConfigurationManager(home).getUserSessionHash());
        HomeScreen.drawerItem(home, 0);
        WebView list = AppRun.next(MessageActivity.class).findViewById(R.id.message_webView);
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=message&"));
        // type=1 with targetUid=0 opens the system messages rather than a conversation with a
        // user.
        AppRun.tapLink(list, "type=1&targetUid=0");

        MessageDetailActivity system = AppRun.next(MessageDetailActivity.class);
        assertEquals("系统消息", ((TextView) system.findViewById(R.id.nav_titleTv)).getText().toString());
        // The system view has no reply bar: the bottom view is absent from the view tree, not
        // merely hidden.
        assertNull(system.findViewById(R.id.msg_detail_bottomView));
        WebView web = system.findViewById(R.id.msg_detail_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("type=1"));
        // tapLink returns the URL it tapped, which must be the payBill link for trade number 1.
        assertEquals("https://www.boardclub.example/newService/module.php?act=payBill&trade_no=1", AppRun.tapLink(web, "act=payBill"));

        BillActivity bill = AppRun.next(BillActivity.class);
        WebView billWeb = bill.findViewById(R.id.bill_webView);
        waitFor(() -> String.valueOf(shadowOf(billWeb).getLastLoadedUrl()).contains("act=payBill&trade_no=1&"));
        // The bill page shows the 10 coins spent as -10.
        assertTrue(AppRun.page(shadowOf(billWeb).getLastLoadedUrl()).contains("-10 仙贝"));
        AppRun.tapLink(billWeb, "act=feedBack");
        assertEquals(FeedbackActivity.class.getName(), shadowOf(bill).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Returns the first direct child of group that is an instance of type. Only one level is
     * searched, so a nested match is not found, and no match fails the test with an AssertionError
     * naming the type.
     */
    private static <T extends View> T first(ViewGroup group, Class<T> type) {
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                return type.cast(group.getChildAt(i));
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** The unread count the stand-in reports for the session: messages plus unseen reminders. */
    private static int total(String sessionHash) throws Exception {
        // Asks the backend for the session's count and reads data.total from the JSON reply.
        return AppRun.act("act=msgCount&sessionhash=" + sessionHash).getJSONObject("data").getInt("total");
    }

}
