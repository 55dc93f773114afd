package com.galravia.android.ui.topic;

import static com.galravia.android.ui.topic.PostTopicTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.EditText;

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

import java.util.Arrays;

/** Asking a question (job 15): home 提问 → invite contacts → the question, its invitations and answers. */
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

    /** Waits for the screen's WebView to load a page whose URL holds the part; answers the URL. */
    static String loaded(WebView web, String part) throws InterruptedException {
        HomeScreen.waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(part));
        return shadowOf(web).getLastLoadedUrl();
    }

    /** Finishes the screen and hands its result to the screen that started it for one. */
    static void returnResult(Activity screen, Activity caller) {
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
        type(ask, R.id.post_topic_titleEt, "第一份工作该选大厂还是创业公司");
        type(ask, R.id.post_topic_contentEt, "两个机会都有，薪资差不多。");
        ViewGroup bar = ask.findViewById(R.id.post_topic_bottomView);
        bar.getChildAt(bar.getChildCount() - 1).performClick(); // the invite button, added in code

        ContactActivity contacts = AppRun.next(ContactActivity.class);
        WebView web = contacts.findViewById(R.id.contact_webView);
        loaded(web, "myContact");
        AppRun.tapLink(web, "UserId=2&"); // bob follows alice
        contacts.findViewById(R.id.nav_rightBtn).performClick();
        SearchUserActivity search = AppRun.next(SearchUserActivity.class);
        EditText name = AppRun.find(search.getWindow().getDecorView(), EditText.class, view -> true);
        name.setText("小");
        name.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        loaded(search.findViewById(R.id.searchUser_webView), "keyWord=");
        AppRun.tapLink(search.findViewById(R.id.searchUser_webView), "UserId=3&");
        returnResult(search, contacts);
        assertEquals("InviteFromAppOne(3,\"小红\",\"\",true)", shadowOf(web).getLastEvaluatedJavascript());
        returnResult(contacts, ask);

        AppRun.withText(ask, "发布").performClick();
        Store.Topic question = server.store().topic(AppRun.started(DetailActivity.class).getIntExtra("topicId", 0));
        assertEquals(2, question.type);
        assertEquals(202, question.board.id);
        assertEquals(Arrays.asList(server.store().users.get(2), server.store().users.get(3)), question.invited);
        assertTrue(AppRun.page(loaded(web, "myContact")).contains("小红"));
    }
}
