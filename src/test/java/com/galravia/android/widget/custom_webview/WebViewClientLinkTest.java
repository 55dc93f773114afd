/*
 * Tests the links that pages hand to the app. Each test starts a backend through AppRun, marks the
 * privacy agreement as accepted, and builds a MainActivity, RemindActivity or BrowserActivity with
 * Robolectric. Links go to that screen's WebViewClient through tap, which wraps the URL in a
 * hand-built WebResourceRequest. The tests read the result from three places: the activity's next
 * started intent, the boolean shouldOverrideUrlLoading returns, and the latest dialog. The router
 * drops a second link that arrives within a second, so each tap sleeps first.
 */
package com.galravia.android.widget.custom_webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.BrowserActivity;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.message.RemindActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.Collections;
import java.util.Map;

/**
 * The page→app link protocol: what the web view clients hand to the screens (and with which
 * flag), and where the router (StartActivity.startSomeOneActivity) sends the links.
 */
@RunWith(RobolectricTestRunner.class)
public class WebViewClientLinkTest {

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
        // Called before any activity is built, so every screen created in a test already sees the
        // agreement as accepted.
        new ConfigurationManager(app).manageAgreePrivacy(true);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theRouterSendsImagesToTheViewerLoggedOutUsersToLoginAndOtherSitesToTheBrowser() throws Exception {
        MainActivity activity = home();
        WebView web = activity.findViewById(R.id.fragment_mainList_webView);

        // This image URL is on another host, has an escaped space and ends in an upper-case
        // extension. It must reach imageUrls unchanged, so the router neither decodes nor
        // lower-cases it.
        String image = "https://img.elsewhere.example/a%20b.PNG";
        tap(web, image, false);
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ShowImageActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(Collections.singletonList(image), next.getStringArrayListExtra("imageUrls"));

        // While logged out, a user page goes to LogInActivity with source "link" and the full URL
        // as firstParam. The i.boardclub host in the next tap is expected to be treated the same
        // way.
        String userPage = "https://m.board.example/newService/module.php?act=homePage&avatarUserId=2&poster=bob";
        tap(web, userPage, false);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("a user page needs a login", LogInActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("link", next.getStringExtra("source"));
        assertEquals(userPage, next.getStringExtra("firstParam"));
        tap(web, "https://i.boardclub.example/2", false);
        assertEquals(LogInActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // The path looks like a topic (t_1_2_1.htm), but the host is not the site's, so the link
        // goes to BrowserActivity with the URL as linkUrl.
        String other = "https://news.elsewhere.example/t_1_2_1.htm";
        tap(web, other, false);
        next = shadowOf(activity).getNextStartedActivity();
        assertEquals("a topic path on another site is no topic", BrowserActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(other, next.getStringExtra("linkUrl"));

        // This call skips tap's one-second sleep and comes right after the previous link, so it
        // falls inside the router's pause and no activity starts.
        web.getWebViewClient().shouldOverrideUrlLoading(web, request(other, false));
        assertNull("a second link within a second is dropped", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theViewersPictureFillsItsPageAndFollowsADragDownWhichHidesTheSaveButton() throws Exception {
        MainActivity activity = home();
        tap(activity.findViewById(R.id.fragment_mainList_webView), "https://img.elsewhere.example/a.png", false);
        ShowImageActivity viewer = AppRun.next(ShowImageActivity.class);
        ViewGroup pager = viewer.findViewById(R.id.showImage_viewPage);
        // The viewer fills its pager after it is created, so the test waits until exactly one page
        // exists and has been laid out with a height.
        assertTrue(AppRun.idleUntil(() -> pager.getChildCount() == 1 && pager.getChildAt(0).getHeight() > 0));
        View page = pager.getChildAt(0);
        View picture = viewer.findViewById(R.id.item_showImage_iv);
        assertEquals(page.getWidth(), picture.getWidth());
        assertEquals(page.getHeight(), picture.getHeight());

        // The drag starts at the middle of the width and a third of the height. The first move, 50
        // px down, only passes the touch slop; the second move reaches 250 px below the start.
        float x = page.getWidth() / 2f, y = page.getHeight() / 3f;
        long down = SystemClock.uptimeMillis();
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 20, MotionEvent.ACTION_MOVE, x, y + 50, 0)); // past the slop
        viewer.dispatchTouchEvent(MotionEvent.obtain(down, down + 40, MotionEvent.ACTION_MOVE, x, y + 250, 0));
        // The picture follows only the movement after the slop was crossed: 250 − 50 = 200 px.
        assertEquals(200f, picture.getTranslationY(), 0.5f);
        assertEquals(View.INVISIBLE, viewer.findViewById(R.id.showImage_saveBtn).getVisibility());
    }

    @Test
    public void aScreenHonoursItsMarkerOnlyWhenThePageLeadsToIt() throws Exception {
        RemindActivity activity = Robolectric.buildActivity(RemindActivity.class).setup().get();
        WebView web = activity.findViewById(R.id.remind_webView);
        AppRun.settle(Duration.ofSeconds(1));
        // RemindActivity loads its page after it is created, so the test waits until the last
        // loaded URL is the remind page before handing it links.
        assertTrue(AppRun.idleUntil(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=remind")));
        // The remind page's own marker link, which the two calls below hand over as a redirect and
        // as a tap.
        String closeAll = "https://m.board.example/newService/module.php?act=remind&unopenAll=0";

        // As a redirect (isRedirect true, hasGesture false), the client returns true and routes
        // the link. It opens BrowserActivity and shows no dialog.
        assertTrue("a redirect is routed", tap(web, closeAll, true));
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(BrowserActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // As a user tap, the client returns false, so the WebView loads the link itself. A dialog
        // shows and no activity is started.
        assertFalse("a tap loads the page in place", tap(web, closeAll, false));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue("and offers the remind settings", dialog != null && dialog.isShowing());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void theBrowserHandsOtherSchemesToAndroidAndLoadsOtherSitesInPlace() throws Exception {
        Intent intent = new Intent(app, BrowserActivity.class).putExtra("linkUrl", "https://news.elsewhere.example/");
        BrowserActivity activity = Robolectric.buildActivity(BrowserActivity.class, intent).setup().get();
        WebView web = activity.findViewById(R.id.browser_webView);

        // A scheme other than http(s) is claimed by the client and sent to Android as ACTION_VIEW
        // with the same URI.
        assertTrue(tap(web, "tel:10086", false));
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, next.getAction());
        assertEquals(Uri.parse("tel:10086"), next.getData());

        // A topic link on the site still opens DetailActivity, even from inside the browser.
        assertTrue(tap(web, "https://www.boardclub.example/t_102_5002_1.htm", false));
        assertEquals(DetailActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // A page on another host is left to the WebView (false), and no activity is started.
        assertFalse(tap(web, "https://news.elsewhere.example/other", false));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    /** The home screen, logged out, once its list page has loaded. */
    private MainActivity home() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The list page loads after the activity is created. The test lets the app run a second,
        // then waits until the web view has loaded a module.php?act= URL.
        AppRun.settle(Duration.ofSeconds(1));
        assertTrue(AppRun.idleUntil(() -> {
            WebView web = activity.findViewById(R.id.fragment_mainList_webView);
            return web != null && String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("module.php?act=");
        }));
        // Empties the queue of started intents, so later getNextStartedActivity calls in a test
        // see only those the links cause.
        while (shadowOf(activity).getNextStartedActivity() != null) {
            // the permission request of the first start
        }
        return activity;
    }

    /** Hands a link to the screen's client as the WebView does, after the router's one-second pause. */
    private static boolean tap(WebView web, String url, boolean redirect) throws Exception {
        // A real one-second sleep keeps consecutive taps outside the router's pause. Every tap
        // therefore adds a second to the test's run time.
        Thread.sleep(1000);
        return web.getWebViewClient().shouldOverrideUrlLoading(web, request(url, redirect));
    }

    private static WebResourceRequest request(final String url, final boolean redirect) {
        // Always a main-frame GET with no headers. The redirect flag sets isRedirect and clears
        // hasGesture, so a redirect looks like a load without a user gesture and a tap looks like
        // a user gesture.
        return new WebResourceRequest() {
            public Uri getUrl() {
                return Uri.parse(url);
            }

            public boolean isForMainFrame() {
                return true;
            }

            public boolean isRedirect() {
                return redirect;
            }

            public boolean hasGesture() {
                return !redirect;
            }

            public String getMethod() {
                return "GET";
            }

            public Map<String, String> getRequestHeaders() {
                return Collections.emptyMap();
            }
        };
    }
}
