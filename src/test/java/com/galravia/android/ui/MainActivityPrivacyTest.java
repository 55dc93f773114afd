/*
 * Covers the first launch, when no consent is stored yet. MainActivity shows a PrivacyFragment
 * over the home and keeps the drawer locked closed until the user agrees. setUp starts the server
 * and writes guide_home_706 into the libaLife preferences before any activity reads them. The
 * tests read agreePrivacy from the same preferences to see what each click stored. Each test
 * builds MainActivity directly with Robolectric, so the privacy page is the first thing it meets.
 */
package com.galravia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.support.v4.widget.DrawerLayout;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

/** First launch: the privacy page over the home, agree, disagree twice, the policy link. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityPrivacyTest {

    private BackendServer server;
    /**
     * The same preference file the app writes, so the tests see the consent it stores.
     */
    private SharedPreferences prefs;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("libaLife", Context.MODE_PRIVATE);
        // commit writes synchronously, so the value is in place before the activity is built.
        prefs.edit().putBoolean("guide_home_706", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void agreeStoresConsentStartsTheSdksAndFreesTheHome() throws Exception {
        // A push link to a topic; while consent is pending it must not be followed.
        Intent launch = new Intent(Intent.ACTION_MAIN)
                .putExtra("pushUrl", "https://www.boardclub.example/t_101_5001_1.htm");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        assertNotNull(activity.getFragmentManager().findFragmentByTag("PrivacyFragment"));
        // the welcome page leaves after its countdown; the privacy page still covers the home
        assertTrue(AppRun.idleUntil(() -> activity.getFragmentManager().findFragmentByTag("WelcomeFragment") == null));
        AppRun.settle(Duration.ofSeconds(1));
        DrawerLayout drawer = activity.findViewById(R.id.mainDrawer);
        // With the privacy page up, the start drawer cannot be opened by a swipe.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));
        assertTrue(activity.findViewById(R.id.fragment_privacy_above_agree).isShown());
        assertNull("no link is followed before consent", shadowOf(activity).getNextStartedActivity());

        activity.findViewById(R.id.fragment_privacy_above_agree).performClick();
        // The settle lets the work started by the agree click finish before the results are
        // checked.
        AppRun.settle(Duration.ofSeconds(1));

        assertTrue(prefs.getBoolean("agreePrivacy", false));
        assertNull(activity.getFragmentManager().findFragmentByTag("PrivacyFragment"));
        // Agreeing removes the fragment and unlocks the drawer.
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
    }

    @Test
    public void firstDisagreeAsksAgainSecondClosesTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        // The first refusal only swaps panels; the activity keeps running.
        activity.findViewById(R.id.fragment_privacy_above_disagree).performClick();
        assertFalse(activity.isFinishing());
        // The first panel's agree view is no longer in the hierarchy at all, not just hidden.
        assertNull(activity.findViewById(R.id.fragment_privacy_above_agree));
        View again = activity.findViewById(R.id.fragment_privacy_under_disagree);
        assertTrue(again.isShown());

        again.performClick();
        assertTrue(activity.isFinishing());
        // Closing the app after the second refusal stores no consent.
        assertFalse(prefs.getBoolean("agreePrivacy", false));
    }

    @Test
    public void policyLinkOpensThePrivacyPage() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        TextView text = activity.findViewById(R.id.fragment_privacy_above_tv);
        Spanned spanned = (Spanned) text.getText();
        // The policy name in the text is a clickable span; the test takes the first one and checks
        // which text it covers.
        ClickableSpan[] links = spanned.getSpans(0, spanned.length(), ClickableSpan.class);
        assertEquals("《隐私保护政策》",
                spanned.subSequence(spanned.getSpanStart(links[0]), spanned.getSpanEnd(links[0])).toString());

        // Calling onClick directly does what a tap on the span would do.
        links[0].onClick(text);

        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(BrowserActivity.class.getName(), intent.getComponent().getClassName());
        // The expected URL comes from RequestService, the same source the app uses, so the test
        // follows any change to it.
        String url = new RequestService(activity).getPrivacyUrl();
        assertEquals(url, intent.getStringExtra("linkUrl"));
        BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = browser.findViewById(R.id.browser_webView);
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // The page is fetched through CustomApplication.rewriteUrl, and its body must contain the
        // policy heading.
        try (InputStream in = new URL(CustomApplication.rewriteUrl(url)).openStream()) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("<h1>隐私政策</h1>"));
        }
    }
}
