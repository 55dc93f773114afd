package com.galravia.android.ui.topic;

import static com.galravia.android.ui.topic.PostTopicTest.type;
import static org.junit.Assert.assertEquals;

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

/** Starting a debate and taking a side (job 16): home 站队 → DebateActivity → the debate page → a reply for or against. */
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
    public void debateIsStartedWithItsTwoSides() throws Exception {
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

        Store.Topic topic = server.store().topic(AppRun.started(DetailActivity.class).getIntExtra("topicId", 0));
        assertEquals(5, topic.type);
        assertEquals(202, topic.board.id);
        assertEquals("该", topic.positiveView);
        assertEquals("不该", topic.negativeView);
    }
}
