/*
 * Tests BrowserActivity, reached by logging in, opening the coins page and following its rules
 * link (openRules). Robolectric's shadow WebView loads nothing, so each test calls the
 * WebViewClient callbacks itself and reads back the last loaded URL, the evaluated script and the
 * goBack count. The first test walks through routing, refresh, night mode, sharing and back/close
 * in one session, so each step depends on the state the one before it left. The added, close and
 * share helpers find the nav's extra image buttons by skipping backBtn and rightBtn, relying on
 * close coming first and share second.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.galravia.android.AppRun;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.ui.setting.AboutActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** The in-app browser (ui.BrowserActivity): a link the router does not know, opened from a page. */
@RunWith(RobolectricTestRunner.class)
public class BrowserTest {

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
    public void aSitePageOpensInTheBrowserWhichRoutesItsLinksRefreshesClosesAndShares() throws Exception {
        BrowserActivity browser = openRules();
        MainActivity home = CustomApplication.getInstance().getMainActivity();
        WebView web = browser.findViewById(R.id.browser_webView);
        // The router hands the browser the rules URL, which begins with the act=coinsRule module
        // path.
        String rules = shadowOf(web).getLastLoadedUrl();
        assertTrue(rules, rules.startsWith("https://m.board.example/newService/module.php?act=coinsRule"));
        // a secure page takes no plain-HTTP scripts
        assertEquals(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE, web.getSettings().getMixedContentMode());
        WebViewClient client = shadowOf(web).getWebViewClient();
        // Calling onPageStarted by hand with a site URL is what decides the share button's
        // visibility.
        client.onPageStarted(web, rules, null);
        assertEquals(View.VISIBLE, share(browser).getVisibility()); // a site page
        client.onPageFinished(web, rules);
        // rightBtn is the refresh button; it shows only once the page has finished.
        assertEquals(View.VISIBLE, browser.rightBtn.getVisibility());

        // links inside: site links are routed without a browser fallback, other schemes go to Android
        assertTrue(AppRun.tap(web, "https://www.boardclub.example/t_101_5001_1.htm"));
        assertEquals(5001, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
        // A non-web scheme goes to Android as an ACTION_VIEW intent carrying the link unchanged.
        assertTrue(AppRun.tap(web, "tel:10086"));
        Intent dial = shadowOf(browser).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, dial.getAction());
        assertEquals("tel:10086", dial.getDataString());
        String other = "https://m.board.example/newService/module.php?act=coinsRule&page=2";
        // A false return means the WebView loads the link itself; onPageStarted is then fired by
        // hand so the browser records it as the current page.
        assertFalse(AppRun.tap(web, other)); // nothing in the app for it: loaded in place
        client.onPageStarted(web, other, null);
        // Refresh reloads the URL from the last onPageStarted, not the first page loaded.
        browser.rightBtn.performClick(); // refresh reloads the page now shown
        assertEquals(other, shadowOf(web).getLastLoadedUrl());

        // night mode reaches the page
        HomeScreen.openDrawer(home);
        home.findViewById(R.id.menu_readModelBtn).performClick();
        assertEquals("change.modNight()", shadowOf(web).getLastEvaluatedJavascript());

        // share: with WeChat here its two entries are offered; the share goes through the stand-in
        AppRun.installWeChat();
        // Storage permission is granted before sharing, as the share flow is exercised with it in
        // place.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        share(browser).performClick();
        LinearLayout offered = ShadowDialog.getLatestDialog().findViewById(R.id.dialog_browser_ll);
        // With the messaging app installed the share dialog offers two buttons, the second
        // carrying the label checked below.
        assertEquals(2, offered.getChildCount());
        assertEquals("朋友圈", ((Button) offered.getChildAt(1)).getText().toString());
        offered.getChildAt(0).performClick();
        // The share cannot finish in the test run, so the expected outcome is the shareFail toast;
        // waitFor polls until it appears.
        waitFor(() -> browser.getString(R.string.shareFail).equals(AppRun.toast(browser)));

        // back with history shows close, which closes
        shadowOf(web).setCanGoBack(true);
        browser.backBtn.performClick();
        assertEquals(1, shadowOf(web).getGoBackInvocations());
        assertEquals(View.VISIBLE, close(browser).getVisibility());
        close(browser).performClick();
        assertTrue(browser.isFinishing());
    }

    @Test
    public void aLongPressOnAnImageOffersToCopyItsAddress() throws Exception {
        BrowserActivity browser = openRules();
        WebView web = browser.findViewById(R.id.browser_webView);
        String picture = "https://img.boardclub.example/wish/1.png";
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, picture));
        // Robolectric's WebView hands long presses to no engine: its listener gets the press directly
        assertTrue(shadowOf(web).getOnLongClickListener().onLongClick(web));
        Dialog menu = ShadowDialog.getLatestDialog();
        ListView items = menu.findViewById(R.id.dialog_main_lv);
        // For an image hit the menu lists saveImage first; position 1 is the copy-address entry.
        assertEquals(browser.getString(R.string.saveImage), items.getAdapter().getItem(0));
        items.performItemClick(null, 1, 1); // 复制链接
        ClipboardManager clipboard = (ClipboardManager) browser.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(picture, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals(browser.getString(R.string.copySuccess), AppRun.toast(browser));
    }

    @Test
    public void thePrivacyPageHasNoShareButton() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.setting(home, "关于我们");
        AppRun.next(AboutActivity.class).findViewById(R.id.about_privacyBtn).performClick();
        BrowserActivity browser = AppRun.next(BrowserActivity.class);
        WebView web = browser.findViewById(R.id.browser_webView);
        String privacy = shadowOf(web).getLastLoadedUrl();
        // The privacy URL carries a version parameter that begins with "android_".
        assertTrue(privacy, privacy.contains("act=privacy&version=android_"));
        shadowOf(web).getWebViewClient().onPageStarted(web, privacy, null);
        // share returns null when only the close button was added, so null means the privacy page
        // gets no share button.
        assertNull(share(browser));
        // The served privacy page must contain the expected heading text.
        assertTrue(AppRun.page(privacy).contains("隐私政策"));
    }

    /** Drawer → coins, then the page's rules link, which the router hands to the browser. */
    private static BrowserActivity openRules() throws Exception {
        GoldActivity gold = GoldTest.openCoins("alice", "alice123");
        // tapLink follows the first link on the coins page whose address contains "act=coinsRule".
        AppRun.tapLink(gold.findViewById(R.id.gold_webView), "act=coinsRule");
        return AppRun.next(BrowserActivity.class);
    }

    /** The nav's added image buttons (close, then share unless hidden), without back and refresh. */
    private static List<ImageButton> added(BrowserActivity browser) {
        List<ImageButton> buttons = new ArrayList<>();
        // Every nav child is scanned in order, so the list keeps the order in which the buttons
        // were added.
        for (int i = 0; i < browser.navLayout.getChildCount(); i++) {
            View child = browser.navLayout.getChildAt(i);
            // Reference comparison drops the two fixed buttons, leaving only those added at
            // runtime.
            if (child instanceof ImageButton && child != browser.backBtn && child != browser.rightBtn) {
                buttons.add((ImageButton) child);
            }
        }
        return buttons;
    }

    private static ImageButton close(BrowserActivity browser) {
        // Throws if nothing was added; callers only use it once the close button has appeared.
        return added(browser).get(0);
    }

    private static ImageButton share(BrowserActivity browser) {
        List<ImageButton> buttons = added(browser);
        // One added button means close only, so share is the second or absent.
        return buttons.size() > 1 ? buttons.get(1) : null;
    }
}
