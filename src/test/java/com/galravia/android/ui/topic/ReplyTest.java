/*
 * Runs the reply sheet (ReplyTopicActivity) under Robolectric against a backend server that is
 * started before each test and stopped after it. Each test logs in on the home screen and opens a
 * topic, an answer or a story's comments. It then reaches the sheet through a button, or through a
 * quote or edit link tapped in the page's web view, and checks the result in two places: the
 * server's Store, and the HTML the page URL now returns. The static helpers must be used in order:
 * tap what opens the sheet, build it with sheet(), then close it with send() or with Back followed
 * by gone().
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static com.galravia.android.ui.topic.PostTopicTest.type;
import static com.galravia.android.ui.topic.ReadTopicTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ScrollView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.widget.ExpressionView;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** Replying, quoting and editing from a topic page, an answer's page and a story's comments. */
@RunWith(RobolectricTestRunner.class)
public class ReplyTest {

    /**
     * A new server is started in setUp and stopped in tearDown for every test.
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

    /** The reply sheet the app opened next (kept as a controller, so that it can go once sent). */
    static ActivityController<ReplyTopicActivity> sheet() {
        // AppRun.started hands over the intent the app just started, so the built sheet sees the
        // same extras the tap set; call this only after the tap that opens the sheet.
        return Robolectric.buildActivity(ReplyTopicActivity.class, AppRun.started(ReplyTopicActivity.class)).setup();
    }

    /** Taps send and lets the sheet slide away after the good send; it is then gone. */
    static void send(ActivityController<ReplyTopicActivity> sheet) throws InterruptedException {
        // Send counts as done only once the sheet finishes itself, which gone() waits for.
        sheet.get().findViewById(R.id.reply_topic_send).performClick();
        gone(sheet);
    }

    /** Lets the sheet slide away (after a send or Back) and destroys it as Android does. */
    static void gone(ActivityController<ReplyTopicActivity> sheet) throws InterruptedException {
        ReplyTopicActivity reply = sheet.get();
        // Each try runs 100 ms of frames before isFinishing is checked, so an animated exit has
        // time to play out and reach its finish.
        waitFor(() -> {
            HomeScreen.frames(reply, Duration.ofMillis(100));
            return reply.isFinishing();
        });
        // Robolectric does not destroy a finishing activity by itself, so the controller is walked
        // through pause, stop and destroy to run the callbacks a device would.
        sheet.pause().stop().destroy();
    }

    @Test
    public void replyWithEmojiAndPictureThenAQuoteAreOnTheTopicsLastPage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_102_5002_");
        // The returned page URL is fetched again later with AppRun.page to see the new posts
        // rendered on it.
        String page = loaded(detail, "act=topicPlus");
        Store.Topic topic = server.store().topic(5002);

        detail.findViewById(R.id.topicDetail_reply).performClick();
        ActivityController<ReplyTopicActivity> sheet = sheet();
        ReplyTopicActivity reply = sheet.get();
        type(reply, R.id.reply_topic_et, "路线很实用，收藏了");
        ((ExpressionView) reply.findViewById(R.id.reply_topic_emoticonView)).onItemClick(null, null, 0, 0);
        reply.findViewById(R.id.reply_topic_image).performClick();
        reply.onItemClick(""); // the picture list's add slot
        AppRun.pickImage(reply, PostTopicTest.picture("erhai.jpg"));
        send(sheet);
        // A new reply is taken as the last entry in the topic's reply list.
        Store.Reply posted = topic.replies.get(topic.replies.size() - 1);
        assertEquals("[emot=default01/]路线很实用，收藏了", posted.content); // the emoji went in at the cursor
        assertEquals(1, posted.pics.size());
        assertTrue(AppRun.page(page).contains("路线很实用，收藏了"));

        // Here post_id equals topic_id, so the quoted post is the topic's opening post, and the
        // sheet that opens carries quoteId 5002.
        AppRun.tapLink(detail.getActivityWebView(), "act=quote&topic_id=5002&post_id=5002");
        ActivityController<ReplyTopicActivity> quote = sheet();
        type(quote.get(), R.id.reply_topic_et, "第三天的住宿在哪订的？");
        send(quote);
        assertEquals(5002, topic.replies.get(topic.replies.size() - 1).quoteId);
        // The quote is rendered as a blockquote of author and text on the same page URL.
        assertTrue(AppRun.page(page).contains("<blockquote>bob：大理、丽江、香格里拉，附住宿建议。</blockquote>"));
    }

    @Test
    public void ownTopicIsEditedInOneEditorAndAReplyInTheReplySheet() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_202_5004_");
        loaded(detail, "act=topicPlus");
        // An edit link whose post_id equals the topic_id opens the full topic editor with title
        // and body, not the reply sheet.
        AppRun.tapLink(detail.getActivityWebView(), "act=edit&topic_id=5004&post_id=5004");
        EditTopicActivity editor = AppRun.next(EditTopicActivity.class);
        EditText content = editor.findViewById(R.id.edit_topic_contentEt);
        assertEquals("谈薪前一定要做好功课。", content.getText().toString());
        assertEquals("第一次跳槽的经验", ((EditText) editor.findViewById(R.id.edit_topic_titleEt)).getText().toString());
        AppRun.tapLink(detail.getActivityWebView(), "act=edit&topic_id=5004&post_id=5004");
        // The second tap on the same link gets a second of settling so a late start would show up;
        // none must be queued.
        AppRun.settle(Duration.ofSeconds(1));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()); // no second editor
        // Eighty lines make the text taller than the scroll view, so there is room to scroll.
        content.setText("长文\n".repeat(80)); // a drag moves a long text up
        ScrollView area = editor.findViewById(R.id.edit_topic_sv);
        // Lets layout measure the new text before the drag starts.
        AppRun.settle(Duration.ofMillis(100));
        long now = SystemClock.uptimeMillis();
        // Worked trace: DOWN at y 400 at time now, then MOVEs at y 380, 360 … 100 at now+20 …
        // now+300. The finger travels 300 px upward, which scrolls the content down.
        for (int y = 400, action = MotionEvent.ACTION_DOWN; y >= 100; y -= 20, action = MotionEvent.ACTION_MOVE) {
            area.dispatchTouchEvent(MotionEvent.obtain(now, now + 400 - y, action, 100, y, 0));
        }
        area.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 100, 0));
        assertTrue(area.getScrollY() > 0);
        content.setText("谈薪前一定要做好功课，也要问清试用期。");
        AppRun.withText(editor, "发布").performClick();
        // The edit is only checked on the server, after the publish button (found by its label) is
        // tapped.
        waitFor(() -> "谈薪前一定要做好功课，也要问清试用期。".equals(server.store().topic(5004).content));

        DetailActivity other = ReadTopicTest.open(home, "/t_102_5002_");
        loaded(other, "act=topicPlus");
        // post_id 9003 is a reply, not the opening post, so the edit opens the reply sheet
        // prefilled with that reply's text; the next lines append to it.
        AppRun.tapLink(other.getActivityWebView(), "act=edit&topic_id=5002&post_id=9003");
        ActivityController<ReplyTopicActivity> sheet = sheet();
        EditText text = sheet.get().findViewById(R.id.reply_topic_et);
        text.setText(text.getText() + "（已去过）");
        send(sheet);
        assertTrue(server.store().topic(5002).replies.get(0).content.endsWith("（已去过）")); // reply 9003
    }

    @Test
    public void unsentReplyIsKeptForTheNextReply() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        loaded(detail, "act=topicPlus");
        detail.findViewById(R.id.topicDetail_reply).performClick();
        ActivityController<ReplyTopicActivity> sheet = sheet();
        type(sheet.get(), R.id.reply_topic_et, "下次试试加点冰糖");
        // Back closes the sheet without sending; the typed text must survive for the next sheet.
        sheet.get().onBackPressed();
        gone(sheet);

        detail.findViewById(R.id.topicDetail_reply).performClick();
        // A fresh sheet opened from the same reply button starts with the unsent draft.
        assertEquals("下次试试加点冰糖", ((EditText) sheet().get().findViewById(R.id.reply_topic_et)).getText().toString());
    }

    @Test
    public void answerPageAndStoryCommentsTakeRepliesToTheirPosts() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity question = ReadTopicTest.open(home, "/t_102_5006_");
        loaded(question, "act=quizDetail&");
        // The link to answer 9007 opens the answer's own page, CommentDetailActivity.
        AppRun.tapLink(question.getActivityWebView(), "post_id=9007");
        CommentDetailActivity answer = AppRun.next(CommentDetailActivity.class);
        String page = loaded(answer.getActivityWebView(), "act=quizComment");
        // The answer page's comment button opens a sheet tied to that answer; the quoteId of 9007
        // checked below proves it.
        answer.findViewById(R.id.commentDetail_comment).performClick();
        ActivityController<ReplyTopicActivity> comment = sheet();
        type(comment.get(), R.id.reply_topic_et, "红景天提前一周开始吃。");
        send(comment);
        Store.Topic quiz = server.store().topic(5006);
        assertEquals(9007, quiz.replies.get(quiz.replies.size() - 1).quoteId);
        assertTrue(AppRun.page(page).contains("红景天提前一周开始吃。"));

        DetailActivity story = ReadTopicTest.open(home, "/t_401_5008_");
        loaded(story, "act=taleDetail&");
        AppRun.tapLink(story.getActivityWebView(), "act=taleComment&");
        StoryCommentActivity comments = AppRun.next(StoryCommentActivity.class);
        page = loaded(comments.getActivityWebView(), "act=taleComment");
        // On a story's comment page a quote link opens the same reply sheet; the quoted comment
        // 9012 shows up as a blockquote.
        AppRun.tapLink(comments.getActivityWebView(), "act=quote&topic_id=5008&post_id=9012");
        ActivityController<ReplyTopicActivity> reply = sheet();
        type(reply.get(), R.id.reply_topic_et, "谢谢，下周更新。");
        send(reply);
        assertTrue(AppRun.page(page).contains("<blockquote>bob：写得真好，期待更新。</blockquote>"));
    }
}
