/*
 * Follows a debate from creation to a reply that takes a side, against a local backend started and
 * stopped around each test. Typing reuses PostTopicTest.type and page waiting reuses
 * ReadTopicTest.loaded. The checks read the server store's Topic and fetch the debate page again
 * to see its counts.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.topic.PostTopicTest.type;
import static com.galravia.android.ui.topic.ReadTopicTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Starting a debate and taking a side: home 站队 → DebateActivity → the debate page → a reply for or against. */
@RunWith(RobolectricTestRunner.class)
public class DebateTest {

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
    public void debateIsStartedAndAReplyCountsOnTheSideItTakes() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        HomeScreen.clickTab(home, "职场人生");
        AppRun.withText(home, "站队").performClick();
        DebateActivity debate = AppRun.next(DebateActivity.class);
        type(debate, R.id.debate_titleEt, "加班文化该不该存在");
        type(debate, R.id.debate_agreeEt, "该");
        type(debate, R.id.debate_disagreeEt, "不该");
        type(debate, R.id.debate_contentEt, "说说你的理由。");
        AppRun.withText(debate, "发布").performClick();

        DetailActivity detail = AppRun.next(DetailActivity.class);
        Store.Topic topic = server.store().topic(detail.getDetailTopicId());
        // The new topic is stored with type 5 on board 202.
        assertEquals(5, topic.type);
        assertEquals(202, topic.board.id);
        String page = loaded(detail, "act=argueDetail&");
        // Both side counters start at 0.
        assertTrue(AppRun.page(page).contains("正方：该 <span id=\"pro\">0</span> 反方：不该 <span id=\"con\">0</span>"));

        detail.findViewById(R.id.topicDetail_reply).performClick();
        ReplyTopicActivity reply = AppRun.next(ReplyTopicActivity.class);
        type(reply, R.id.reply_topic_et, "效率比时长重要。");
        // The disagree button sends the reply; it is stored with opinion 2 and the 反方 counter
        // rises to 1.
        reply.findViewById(R.id.reply_topic_disagree).performClick();
        // Waits for the store to hold the reply before reading it.
        HomeScreen.waitFor(() -> topic.replies.size() == 1);
        assertEquals(2, topic.replies.get(0).opinion);
        assertTrue(AppRun.page(page).contains("反方：不该 <span id=\"con\">1</span>"));
    }
}
