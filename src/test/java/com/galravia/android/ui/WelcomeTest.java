/*
 * Tests the launch path that shows a full-screen welcome web page and then a home pop-up ad,
 * building MainActivity by hand through an ActivityController. setUp stores the privacy agreement
 * and the home guide as already done. start captures the welcome WebView between create and the
 * rest of the lifecycle. Tests then call the WebView's client directly, with links read from the
 * served page, and check the fragments, started intents and Robolectric's latest dialog.
 */
package com.galravia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.galravia.android.AppRun;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.widget.custom_dialog.MainAdDialog;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Later launches: the full-screen welcome page (web act fullScreen) closes on skip, on its ad link
 * or after its countdown; then the home pop-up ad (act mainAd) shows and its tap is routed.
 */
@RunWith(RobolectricTestRunner.class)
public class WelcomeTest {

    /**
     * Started and stopped around each test; tests change its ad data before launching.
     */
    private BackendServer server;
    private MainActivity activity;
    /**
     * The welcome page's WebView, found right after create.
     */
    private WebView web;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // commit writes synchronously, so the flags are in place before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("libaLife", Context.MODE_PRIVATE).edit()
                .putBoolean("agreePrivacy", true).putBoolean("guide_home_706", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void start() {
        start(new Intent(Intent.ACTION_MAIN));
    }

    private void start(Intent launch) {
        // the welcome page is taken once created: a short countdown may end before the start is done
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, launch).create();
        activity = controller.get();
        web = activity.findViewById(R.id.fragment_welcome_webView);
        // visible() attaches the window, which isShown checks need.
        controller.start().postCreate(null).resume().visible();
    }

    private boolean welcomeGone() {
        // The welcome page is a fragment tagged WelcomeFragment; it is gone once removed.
        return activity.getFragmentManager().findFragmentByTag("WelcomeFragment") == null;
    }

    /** The topic screen started from the home (the permission request the start makes is skipped). */
    private Intent startedTopic() {
        // Drains started intents in order and skips those without a component; the first explicit
        // one must be the topic screen.
        for (Intent intent; (intent = shadowOf(activity).getNextStartedActivity()) != null; ) {
            if (intent.getComponent() != null) {
                assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
                return intent;
            }
        }
        // Fails the test when no explicit intent was started.
        throw new AssertionError("no topic screen started");
    }

    /** The links of the page the welcome WebView loaded, fetched from the stand-in, resolved as the WebView would. */
    private String[] pageLinks() throws Exception {
        String url = shadowOf(web).getLastLoadedUrl();
        String html;
        // The URL goes through CustomApplication.rewriteUrl before it is opened, so it reaches the
        // server the app talks to.
        try (InputStream in = new URL(CustomApplication.rewriteUrl(url)).openStream()) {
            html = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        Matcher m = Pattern.compile("href=\"([^\"]+)\"").matcher(html);
        StringBuilder links = new StringBuilder();
        while (m.find()) {
            // Unescapes &amp; and resolves each href against the page URL, one per line in page
            // order; a page without links yields a single empty entry.
            links.append(URI.create(url).resolve(m.group(1).replace("&amp;", "&"))).append('\n');
        }
        return links.toString().split("\n");
    }

    @Test
    public void skipClosesThePageThenTheServersAdShowsAndItsTapIsRouted() throws Exception {
        // Caches the image the server's ad names before the launch.
        AppRun.cacheImage((String) server.store().mainAd.get("ad_pic"));
        start();
        assertTrue(shadowOf(web).getLastLoadedUrl().contains("module.php?act=fullScreen"));
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calls onPageFinished by hand, as the WebView does not load pages under Robolectric;
        // afterwards the skip button is shown.
        client.onPageFinished(web, shadowOf(web).getLastLoadedUrl());
        assertTrue(activity.findViewById(R.id.fragment_welcome_btn).isShown());
        // The page's second link is the skip link.
        String skip = pageLinks()[1];
        assertTrue(skip, skip.contains("act=NO_FULL_SCREEN"));

        // true means the app handled the link itself.
        assertTrue(client.shouldOverrideUrlLoading(web, skip));
        AppRun.settle(Duration.ofSeconds(1));
        assertTrue(welcomeGone());
        // idleUntil reports whether the condition came true, and the latest dialog must be the
        // main ad.
        assertTrue(AppRun.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof MainAdDialog));

        Dialog ad = ShadowDialog.getLatestDialog();
        ad.findViewById(R.id.dialog_main_ad_img).performClick();
        assertTrue(AppRun.idleUntil(() -> server.store().mainAd.containsKey("clicks")));
        // The ad tap is counted on the server exactly once.
        assertEquals(1L, server.store().mainAd.get("clicks"));
        Intent topic = startedTopic();
        assertEquals(5002, topic.getIntExtra("topicId", 0));
        AppRun.settle(Duration.ofSeconds(1));
        // The ad dialog is dismissed once the topic screen is started.
        assertFalse(ad.isShowing());
    }

    @Test
    public void adLinkClosesThePageAndOpensItsTargetNoServerAdNoPopUp() throws Exception {
        // Without a server ad, no pop-up may follow the welcome page.
        server.store().mainAd = null;
        start();
        // The page's first link is the ad link, which leads to topic 5001.
        String adLink = pageLinks()[0];

        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, adLink));

        Intent topic = startedTopic();
        assertEquals(5001, topic.getIntExtra("topicId", 0));
        // The welcome page closes within two seconds of the ad link.
        AppRun.settle(Duration.ofSeconds(2));
        assertTrue(welcomeGone());
        AppRun.settle(Duration.ofSeconds(1));
        // A further second shows that no dialog was ever created.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aLaunchLinkOpensItsPageWithoutTheFullScreenAd() throws Exception {
        // A launch intent carrying a pushUrl extra for a topic page.
        start(new Intent(Intent.ACTION_MAIN).putExtra("pushUrl", "https://www.boardclub.example/t_301_5005_1.htm"));
        AppRun.settle(Duration.ofSeconds(1));

        // The welcome WebView never loads anything, and the topic screen opens for topic 5005
        // straight away.
        assertNull(shadowOf(web).getLastLoadedUrl());
        Intent topic = startedTopic();
        assertEquals(5005, topic.getIntExtra("topicId", 0));
    }

    @Test
    public void countdownClosesThePage() throws Exception {
        start();
        Button skip = activity.findViewById(R.id.fragment_welcome_btn);
        // While counting down, the skip button's text starts with 跳转 and a space; the page then
        // closes on its own.
        assertTrue(AppRun.idleUntil(() -> skip.getText().toString().startsWith("跳转 ")));
        assertTrue(AppRun.idleUntil(this::welcomeGone));
    }
}
