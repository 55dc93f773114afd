/*
 * Covers questions: posting one from home with invited contacts, inviting from a question page,
 * and liking an answer beyond the daily limit, all under Robolectric against a backend server that
 * is started for each test. Screens that return results are finished by hand through returnResult,
 * which hands each screen's result code and data to the screen that started it. Assertions read
 * the topic type, board, invitations and coin balances directly from the server's store.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.topic.PostTopicTest.type;
import static com.galravia.android.ui.topic.ReadTopicTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.ContactActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.message.SearchUserActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** Asking a question: home 提问 → invite contacts → the question, its invitations and answers. */
@RunWith(RobolectricTestRunner.class)
public class QuestionTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Finishes the screen and hands its result to the screen that started it for one. */
    static void returnResult(Activity screen, Activity caller) {
        // Finishing first sets the result. The caller's next pending start-for-result is then
        // paired with that result, so screens must be returned innermost first.
        screen.finish();
        Intent started = shadowOf(caller).getNextStartedActivityForResult().intent;
        shadowOf(caller).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void questionGoesOutWithTheContactsPickedAndFoundByName() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        HomeScreen.clickTab(home, "职场人生");
        AppRun.withText(home, "提问").performClick();
        PostTopicActivity ask = AppRun.next(PostTopicActivity.class);
        // Unlike a plain post, the question screen has no anonymity button view at all.
        assertNull(ask.findViewById(R.id.post_topic_anonymous_btn)); // a question is never anonymous
        type(ask, R.id.post_topic_titleEt, "第一份工作该选大厂还是创业公司");
        type(ask, R.id.post_topic_contentEt, "两个机会都有，薪资差不多。");
        ViewGroup bar = ask.findViewById(R.id.post_topic_bottomView);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the invite button, added in code

        ContactActivity contacts = AppRun.next(ContactActivity.class);
        WebView web = contacts.findViewById(R.id.contact_webView);
        // Waits for the contacts page to load before tapping one of its links.
        loaded(web, "myContact");
        AppRun.tapLink(web, "UserId=2&"); // bob follows alice
        // The nav bar's right button leads to user search.
        contacts.findViewById(R.id.nav_rightBtn).performClick();
        SearchUserActivity search = AppRun.next(SearchUserActivity.class);
        EditText name = AppRun.find(search.getWindow().getDecorView(), EditText.class, view -> true);
        name.setText("小");
        // Firing the keyboard's search action runs the search without any button.
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search.findViewById(R.id.searchUser_webView), "keyWord=");
        AppRun.tapLink(search.findViewById(R.id.searchUser_webView), "UserId=3&");
        // Search is returned before contacts, and the picked user reaches the contacts page as the
        // JavaScript call checked next.
        returnResult(search, contacts);
        // The page is told of the pick through InviteFromAppOne, with the user's id and name.
        assertEquals("InviteFromAppOne(3,\"小红\",\"\",true)", shadowOf(web).getLastEvaluatedJavascript());
        // Contacts then hands both invitees back to the question screen.
        returnResult(contacts, ask);

        AppRun.withText(ask, "发布").performClick();
        Store.Topic question = server.store().topic(AppRun.started(DetailActivity.class).getIntExtra("topicId", 0));
        assertEquals(2, question.type);
        assertEquals(202, question.board.id);
        // Invitees are kept in pick order: the tapped contact first, then the user found by
        // search.
        assertEquals(Arrays.asList(server.store().users.get(2), server.store().users.get(3)), question.invited);
        // Fetching the contacts page again now lists the searched user.
        assertTrue(AppRun.page(loaded(web, "myContact")).contains("小红"));
    }

    @Test
    public void questionPageInvitesAndAnAnswerIsLikedBeyondTheDailyLikeWithCoins() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity question = ReadTopicTest.open(home, "/t_102_5006_");
        // The question page is a quizDetail page that holds the invite link.
        loaded(question, "act=quizDetail&");
        AppRun.tapLink(question.getActivityWebView(), "act=myContacts&");
        ContactActivity contacts = AppRun.next(ContactActivity.class);
        String page = loaded(contacts.findViewById(R.id.contact_webView), "act=myContacts");
        // Submitting the invite form for user 3 answers with a page that links back to myContacts.
        assertTrue(AppRun.submit(page, "invite=3").contains("act=myContacts"));
        // Only user 3 is invited on this question.
        assertEquals(Arrays.asList(server.store().users.get(3)), server.store().topic(5006).invited);
        // The contacts list now marks that user as already invited.
        assertTrue(AppRun.page(page).contains("小红 <span class=\"mark\">已邀请</span>"));

        AppRun.tapLink(question.getActivityWebView(), "post_id=9007");
        CommentDetailActivity answer = AppRun.next(CommentDetailActivity.class);
        TextView likes = answer.findViewById(R.id.commentDetail_acclaimTv);
        View like = answer.findViewById(R.id.commentDetail_acclaimBtn);
        // The like button is waited for, since it only turns visible after the answer loads.
        HomeScreen.waitFor(() -> like.getVisibility() == View.VISIBLE);
        like.performClick(); // the day's one like
        HomeScreen.waitFor(() -> "1".contentEquals(likes.getText()));
        like.performClick(); // unliked
        HomeScreen.waitFor(() -> "".contentEquals(likes.getText()));
        like.performClick(); // none left: buy more
        HomeScreen.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TextView title = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title);
        // The dialog title states the offer; the test pins its exact text.
        assertEquals("每天只能点赞1次，可以消耗10个仙贝获得额外3次额度。", title.getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        // Buying the extra likes ends in a success toast.
        HomeScreen.waitFor(() -> "成功获得额度".equals(AppRun.toast(answer)));
        // User 1's balance after paying for the extra likes.
        assertEquals(110, server.store().users.get(1).coins);
        like.performClick();
        HomeScreen.waitFor(() -> "1".contentEquals(likes.getText()));
        // The new count is also pushed into the answer's page as NumberFromApp(1).
        assertEquals("NumberFromApp(1)", shadowOf(answer.getActivityWebView()).getLastEvaluatedJavascript());
    }
}
