/*
 * Checks the wish screens against a fresh backend, with the wish images cached ahead of time.
 * openOwnWish logs in, waits for the home bubble to become clickable, taps it, and gets the wish
 * list with the user's wish detail on top. From there, the tests run the coin upgrade (enough and
 * too few coins) and the share card. The share card's buttons wait for its page to finish, hint
 * when an app is missing, and ask for storage when it is there. A separate test starts with the
 * server down to show the bubble is fetched again until it answers.
 */
package com.galravia.android.ui.wish;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.GoldActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Wishes: the home bubble, the wish list and detail (ui.wish), the amulet upgrade and the share card. */
@RunWith(RobolectricTestRunner.class)
public class WishTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Caches each wish icon and one more image URL in advance, so the pages do not wait on
        // image downloads.
        for (Store.Wish wish : server.store().wishes) {
            AppRun.cacheImage(wish.icon);
        }
        AppRun.cacheImage("https://img.boardclub.example/wish/0.png");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeBubbleOpensTheWishWhoseUpgradeSpendsCoinsAndItsCardIsShared() throws Exception {
        WishDetailActivity detail = openOwnWish("alice", "alice123");
        WebView web = detail.findViewById(R.id.wishDetail_webView);
        // The upgrade link carries its price, 20 coins, which the confirm dialog shows as the
        // deduction.
        assertTrue(AppRun.tapLink(web, "act=UpGradeByCoins&").contains("coins_num=20"));
        Dialog price = ShadowDialog.getLatestDialog();
        assertEquals("将扣除\n  -20仙贝", ((TextView) price.findViewById(R.id.custom_dialog_message)).getText().toString());
        price.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        Store.Wish wish = server.store().wishes.get(0);
        waitFor(() -> wish.level == 2);
        // After a confirmed upgrade the wish reaches level 2 and its owner has 100 coins left.
        assertEquals(100, wish.owner.coins);
        waitFor(() -> "升级成功！".equals(AppRun.toast(detail)));
        // On success the detail page reloads and then shows the new level.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=wishDetail"));
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("仙符 Lv2"));

        // the share card: the buttons wait for it; apps not installed get the code's hint
        AppRun.tapLink(web, "act=wishShare&");
        // The share card is a fragment added asynchronously, found by its tag.
        HomeScreen.waitFor(() -> detail.getFragmentManager().findFragmentByTag("wishShareFragment") != null);
        Fragment share = detail.getFragmentManager().findFragmentByTag("wishShareFragment");
        WebView card = share.getView().findViewById(R.id.fragment_wishShare_webView);
        String cardUrl = shadowOf(card).getLastLoadedUrl();
        assertTrue(cardUrl, cardUrl.contains("act=wishShare&wish_id=1"));
        View moments = share.getView().findViewById(R.id.fragment_wishShare_weiXinCircle);
        // The share buttons stay disabled until the card's page reports finished, which the test
        // triggers by hand.
        assertTrue(!moments.isEnabled());
        shadowOf(card).getWebViewClient().onPageFinished(card, cardUrl);
        assertTrue(moments.isEnabled());
        share.getView().findViewById(R.id.fragment_wishShare_qq).performClick();
        // With neither app installed, each button gives its install hint instead of sharing.
        assertEquals("请安装QQ后, 再分享", AppRun.toast(detail));
        moments.performClick();
        assertEquals("请安装微信后, 再分享", AppRun.toast(detail));

        // with WeChat here, saving the card as a picture first asks for storage (Robolectric's WebView
        // has no size, so the picture itself cannot be drawn here)
        AppRun.installWeChat();
        moments.performClick();
        // The storage request shows up as Robolectric's started permission activity, with the
        // permission names as an extra.
        String[] asked = shadowOf(detail).getNextStartedActivityForResult().intent
                .getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, asked[0]);
    }

    @Test
    public void tooFewCoinsForTheUpgradeOpenTheNotEnoughDialogThatLeadsToCoins() throws Exception {
        WishDetailActivity detail = openOwnWish("bob", "bob123");
        AppRun.tapLink(detail.findViewById(R.id.wishDetail_webView), "act=UpGradeByCoins&");
        // Confirms the price; the server refuses for lack of coins, and a not-enough dialog
        // follows.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title) != null
                && detail.getString(R.string.goldNotEnough).equals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText().toString()));
        // The refused upgrade leaves bob's wish at level 2 with 5 coins.
        assertEquals(2, server.store().wishes.get(1).level);
        assertEquals(5, server.store().wishes.get(1).owner.coins);
        // The not-enough dialog's positive button leads to the coins screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        AppRun.next(GoldActivity.class);
    }

    @Test
    public void theBubbleIsAskedForAgainUntilTheServerAnswers() throws Exception {
        // The server is stopped before the home screen starts, so the first bubble request has no
        // answer.
        server.stop();
        MainActivity home = HomeScreen.start().get();
        AppRun.showWindow(home);
        View bubble = home.findViewById(R.id.fragment_main_wishRl);
        AppRun.settle(Duration.ofSeconds(1));
        // With no answer, the bubble stays unclickable.
        assertTrue(!bubble.isClickable());
        server = AppRun.startServer();
        // Runs the main looper two seconds ahead so a pending retry fires against the restarted
        // server.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        waitFor(bubble::isClickable);
        bubble.performClick();
        WishActivity wishes = AppRun.next(WishActivity.class);
        WebView list = wishes.findViewById(R.id.wish_webView);
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=wishList"));
    }

    /** Logs in; the home bubble shows the user's wish, its tap opens the list with that wish's detail on top. */
    private static WishDetailActivity openOwnWish(String name, String password) throws Exception {
        MainActivity home = HomeScreen.start().get();
        AppRun.showWindow(home);
        HomeScreen.logIn(home, name, password);
        // Login triggers a new bubble request, given a second before the bubble is checked.
        AppRun.settle(Duration.ofSeconds(1)); // the bubble is asked for again after the login
        View bubble = home.findViewById(R.id.fragment_main_wishRl);
        waitFor(bubble::isClickable);
        bubble.performClick();
        AppRun.next(WishActivity.class);
        // The bubble opens the list first, then the user's wish detail on top of it.
        WishDetailActivity detail = AppRun.next(WishDetailActivity.class);
        AppRun.showWindow(detail);
        WebView web = detail.findViewById(R.id.wishDetail_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=wishDetail"));
        return detail;
    }
}
