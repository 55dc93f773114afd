/*
 * Checks that reading settings reach topic pages under Robolectric, against a backend server
 * started for each test. A change made in the topic's read-settings dialog, or in Settings → font
 * size, is evaluated as JavaScript on the open page and stored through ConfigurationManager. The
 * first test also shows the next topic page served with the stored settings.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.webkit.WebView;
import android.widget.ListView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.setting.FontSizeActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Font size and night mode of the topic pages: the topic's reading settings and Settings → font size. */
@RunWith(RobolectricTestRunner.class)
public class ReadSettingsTest {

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
    public void readingSettingsReachTheOpenPageAndTheNextOne() throws Exception {
        MainActivity home = HomeScreen.start().get();
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        WebView web = detail.getActivityWebView();
        ReadTopicTest.loaded(detail, "act=topicPlus");

        ReadTopicTest.button(detail, "分享").performClick();
        // 分享 opens the more dialog; its read-settings item opens a second dialog, taken as the
        // latest.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_detail_more_readSet).performClick();
        Dialog readSet = ShadowDialog.getLatestDialog();
        readSet.findViewById(R.id.dialog_readSet_radio_big).performClick();
        // Choosing the big size is applied to the page at once through JavaScript.
        assertEquals("change.sizeL()", shadowOf(web).getLastEvaluatedJavascript());
        readSet.findViewById(R.id.dialog_readSet_switch).performClick();
        // The night switch's script is waited for rather than asserted directly.
        waitFor(() -> "change.modNight()".equals(shadowOf(web).getLastEvaluatedJavascript()));

        // kept for the next page, which gets them from the synced cookies
        ConfigurationManager settings = new ConfigurationManager(detail);
        // The big size is stored as font size 3, the same number as the size3 class below.
        assertTrue(settings.nightModel() && settings.fontSize() == 3);
        DetailActivity next = ReadTopicTest.open(home, "/t_102_5002_");
        String page = AppRun.page(ReadTopicTest.loaded(next, "topic_id=5002"));
        // The next page's body carries both settings as classes.
        assertTrue(page.contains("<body class=\"size3 night\">"));
    }

    @Test
    public void settingsFontSizeChangesTheOpenPage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        ReadTopicTest.loaded(detail, "act=topicPlus");

        HomeScreen.setting(home, "字体大小");
        FontSizeActivity fontSize = AppRun.next(FontSizeActivity.class);
        ListView sizes = fontSize.findViewById(R.id.fontSize_lv);
        // Row 2 selects the small size.
        sizes.performItemClick(null, 2, 2);
        assertEquals("change.sizeS()", shadowOf(detail.getActivityWebView()).getLastEvaluatedJavascript());
        // The small size is stored as font size 1.
        assertEquals(1, new ConfigurationManager(home).fontSize());
        AppRun.settle(Duration.ofMillis(300));
        // The font size screen closes itself shortly after a pick, so a short settle comes before
        // the check.
        assertTrue(fontSize.isFinishing());
    }
}
