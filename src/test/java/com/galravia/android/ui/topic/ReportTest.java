/*
 * Checks reporting a topic against a backend started fresh for each test. The flow opens the
 * topic, taps the share-labelled button that brings up the More dialog, and picks Report. A
 * logged-in user reaches ReportActivity. There, an empty reason only shows a toast, and a filled
 * one is sent and stored with its sender and form fields. A logged-out user is sent to the login
 * screen instead.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ReportActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.Map;

/** Reporting a topic from its More dialog (ui.ReportActivity). */
@RunWith(RobolectricTestRunner.class)
public class ReportTest {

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
    public void reportWithItsReasonIsKeptByTheServer() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        tapReport(home);
        ReportActivity report = AppRun.next(ReportActivity.class);

        // the code's own check: no reason, nothing sent
        ReadTopicTest.button(report, report.getString(R.string.send)).performClick();
        // The empty check happens in the app: a toast appears and the server's report list stays
        // empty.
        assertEquals(report.getString(R.string.contentEmpty), AppRun.toast(report));
        assertTrue(server.store().reports.isEmpty());

        ((EditText) report.findViewById(R.id.report_et)).setText("广告帖");
        ReadTopicTest.button(report, report.getString(R.string.send)).performClick();
        // The report is taken as sent once the screen finishes itself.
        waitFor(report::isFinishing);
        Store.Report kept = server.store().reports.get(0);
        assertEquals("alice", kept.from.name);
        // The report's form fields arrive as strings: the topic's poster id, the reason text and
        // the topic id.
        assertEquals(Map.of("posterUserId", "2", "reason", "广告帖", "topic_id", "5002"), kept.fields);
    }

    @Test
    public void loggedOutReportAsksForLoginFirst() throws Exception {
        tapReport(HomeScreen.start().get());
        // AppRun.next serves as the check here: the next started activity must be the login
        // screen.
        AppRun.next(LogInActivity.class);
    }

    /** Opens bob's topic and taps More → Report. */
    private static void tapReport(MainActivity home) throws Exception {
        DetailActivity detail = ReadTopicTest.open(home, "/t_102_5002_");
        ReadTopicTest.loaded(detail, "act=topicPlus");
        // The More dialog is reached through the button labelled for sharing.
        ReadTopicTest.button(detail, "分享").performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_more_report).performClick();
    }
}
