package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.PackageInfo;
import android.content.res.TypedArray;
import android.view.View;
import android.webkit.WebView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** "Waves": the topic bar's wave button (shown with WeChat installed) and the polled floating items. */
@RunWith(RobolectricTestRunner.class)
public class WaveTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // With com.tencent.mm listed as installed, the topic bar shows its wave button.
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void waveButtonCallsThePageAndPolledWavesFloatOnIt() throws Exception {
        ActivityController<MainActivity> homeScreen = HomeScreen.start();
        MainActivity home = homeScreen.get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_101_5001_");
        // as Android does: the home under the topic is paused, and stopped unless the topic's window is see-through
        homeScreen.pause();
        // Asks the topic screen's theme whether its window is translucent. An unset attribute
        // counts as false.
        TypedArray window = detail.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsTranslucent});
        if (!window.getBoolean(0, false)) {
            homeScreen.stop();
        }
        // A TypedArray from obtainStyledAttributes must be recycled once read.
        window.recycle();
        WebView web = detail.getActivityWebView();
        // The page must define mainshow, because a tap on the wave button evaluates mainshow().
        assertTrue(AppRun.page(ReadTopicTest.loaded(detail, "act=topicPlus")).contains("function mainshow("));
        View wave = detail.findViewById(R.id.detail_wave_btn);
        waitFor(() -> wave.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, detail.findViewById(R.id.detail_wave_tip).getVisibility());

        // the first tap calls the page and takes the red dot away for good
        wave.performClick();
        assertEquals("mainshow()", shadowOf(web).getLastEvaluatedJavascript());
        // The red dot is removed from the layout, not hidden, so findViewById returns null
        // afterwards.
        assertNull(detail.findViewById(R.id.detail_wave_tip));

        // the home screen's polling hands the server's waves to the page on top
        waitFor(() -> String.valueOf(shadowOf(web).getLastEvaluatedJavascript()).startsWith("showfloat("));
        assertTrue(shadowOf(web).getLastEvaluatedJavascript().contains("五一活动"));

        // switched off by the server: no button
        server.store().waveSwitch = "0";
        DetailActivity other = ReadTopicTest.open(home, "/t_102_5002_");
        ReadTopicTest.loaded(other, "act=topicPlus");
        // Gives the switch time to be read. The expected state is INVISIBLE, not GONE.
        AppRun.settle(Duration.ofSeconds(1));
        assertEquals(View.INVISIBLE, other.findViewById(R.id.detail_wave_btn).getVisibility());
    }
}
