/*
 * Robolectric tests drive the coins screen against a backend server that is started before each
 * test and stopped after it, reaching GoldActivity through the home drawer after logging in with
 * HomeScreen. Each test reads the URL a WebView loaded last, fetches or posts to it through
 * AppRun, and taps the resulting link so the app's own URL handling picks the next screen. It then
 * checks the server's Store for trades, balances and the coin log. The top-up test plays WeChat's
 * part twice: it catches the outgoing pay intent by package name, and it sends a PayResp back
 * through the SDK message channel to WXPayEntryActivity.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.ui.wish.WishActivity;
import com.galravia.android.widget.custom_dialog.CheckPayDialog;
import com.galravia.android.wxapi.WXPayEntryActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Coins (ui.GoldActivity): balance, rules, rewards, not enough coins, top-up through WeChat Pay. */
@RunWith(RobolectricTestRunner.class)
public class GoldTest {

    /**
     * Backend of the current test; the tests read its Store directly to check trades, balances and
     * the coin log.
     */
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
    public void drawerCoinsShowTheBalanceTheRulesAndTheWishWall() throws Exception {
        GoldActivity gold = openCoins("alice", "alice123");
        WebView web = gold.findViewById(R.id.gold_webView);
        // The coins page is fetched again from its last URL. Alice starts at 120, the balance the
        // top-up test later adds 300 to.
        assertTrue(AppRun.page(shadowOf(web).getLastLoadedUrl()).contains("仙贝余额：120"));

        gold.findViewById(R.id.gold_ruleBtn).performClick();
        // The rules button opens an in-app BrowserActivity, not a new page in the coins WebView.
        BrowserActivity rules = AppRun.next(BrowserActivity.class);
        String rulesUrl = shadowOf((WebView) rules.findViewById(R.id.browser_webView)).getLastLoadedUrl();
        assertEquals("https://m.forum.example/newService/module.php?act=coinsRule", rulesUrl);
        assertTrue(AppRun.page(rulesUrl).contains("仙贝规则"));

        // Tapping the page's wishList link starts WishActivity, whose own WebView then loads the
        // list asynchronously.
        AppRun.tapLink(web, "act=wishList");
        WishActivity wishes = AppRun.next(WishActivity.class);
        WebView list = wishes.findViewById(R.id.wish_webView);
        // String.valueOf turns a not-yet-loaded null URL into "null", so the check fails quietly
        // until a URL arrives instead of throwing.
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=wishList"));
    }

    @Test
    public void withoutWeChatTheTopUpStopsAtTheCodesMessage() throws Exception {
        GoldActivity gold = openCoins("alice", "alice123");
        WebView web = gold.findViewById(R.id.gold_webView);
        // Posting 60 coins to the top-up form answers with a WechatPay link carrying a trade
        // number that starts with T. The whole answer is the failure message.
        String pay = AppRun.submit(shadowOf(web).getLastLoadedUrl(), "coins=60");
        assertTrue(pay, pay.contains("act=WechatPay&trade_no=T"));

        // Without installWeChat the pay request cannot be handed on, so the tap ends at the
        // install toast and the trade stays unpaid.
        assertTrue(AppRun.tap(web, pay));
        assertEquals("请安装微信后再支付", ShadowToast.getTextOfLatestToast());
        assertFalse(server.store().trades.values().iterator().next().paid);
    }

    @Test
    public void topUpGoesToWeChatAndOnlyAPaidTradeReachesThePage() throws Exception {
        // Makes WeChat look installed to the app; without it the tap stops at the toast, as the
        // previous test shows.
        AppRun.installWeChat();
        GoldActivity gold = openCoins("alice", "alice123");
        WebView web = gold.findViewById(R.id.gold_webView);
        // Ordering 300 coins creates the trade read next; alice's 120 plus these 300 give the 420
        // checked at the end.
        String pay = AppRun.submit(shadowOf(web).getLastLoadedUrl(), "coins=300");
        Store.Trade trade = server.store().trades.values().iterator().next();
        assertEquals(300, trade.coins);
        assertTrue(AppRun.tap(web, pay));

        // the signed pay request goes to WeChat's pay screen
        Intent toWeChat = nextIntentTo("com.tencent.mm");
        // Extras of the SDK pay request: a prepay id beginning with wx and the fixed package
        // value.
        assertTrue(toWeChat.getStringExtra("_wxapi_payreq_prepayid").startsWith("wx"));
        assertEquals("Sign=WXPay", toWeChat.getStringExtra("_wxapi_payreq_packagevalue"));

        // WeChat answers; the backend has no payment for the trade yet
        weChatAnswers();
        // After WeChat's answer the app asks the backend about the trade. Because it is still
        // unpaid, the CheckPayDialog shows its check panel, and no PaySuccess script has reached
        // the page.
        waitFor(() -> ShadowDialog.getLatestDialog() instanceof CheckPayDialog
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkPay_rl).getVisibility() == View.VISIBLE);
        Dialog check = ShadowDialog.getLatestDialog();
        assertNull(shadowOf(web).getLastEvaluatedJavascript());

        // continuing sends the pay request again; WeChat answers again, still unpaid
        check.findViewById(R.id.dialog_checkPay_pay).performClick();
        // Paying again closes the first dialog and sends a new intent to WeChat; nextIntentTo
        // skips any other started intents until it finds that one.
        assertFalse(check.isShowing());
        nextIntentTo("com.tencent.mm");
        weChatAnswers();
        // The comparison with check makes the wait need a new dialog, so the old, closed one
        // cannot satisfy it.
        waitFor(() -> ShadowDialog.getLatestDialog() != check
                && ShadowDialog.getLatestDialog().findViewById(R.id.dialog_checkPay_rl).getVisibility() == View.VISIBLE);
        Dialog again = ShadowDialog.getLatestDialog();

        // the payment arrives; checking again reaches the page and the coins are added
        server.store().pay(trade);
        again.findViewById(R.id.dialog_checkPay_complete).performClick();
        waitFor(() -> !again.isShowing());
        // Only a paid trade makes the page run PaySuccess with the trade id, and the coins are
        // credited: 120 + 300 = 420.
        assertEquals("PaySuccess('" + trade.id + "')", shadowOf(web).getLastEvaluatedJavascript());
        assertEquals(420, trade.user.coins);
    }

    @Test
    public void rewardOnATopicFloorMovesCoinsToItsPosterAndTheHistoryShowsIt() throws Exception {
        // Topic 5002's first floor was posted by bob. Alice starts with 120 coins and bob with 5.
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        RewardActivity reward = openReward(home, "/t_102_5002_");
        WebView web = reward.findViewById(R.id.reward_webView);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.contains("topic_id=5002&post_id=5002"));
        assertTrue(AppRun.page(url).contains("给 bob 打赏「云南七日游路线分享」"));
        // The reward form gives no redirect (null). The 10 coins move from alice (users key 1, 120
        // → 110) to bob (key 2, 5 → 15), and the newest coin log entry is bob's receipt.
        assertNull(AppRun.submit(url, "coins=10"));
        Store.User bob = server.store().users.get(2);
        assertEquals(110, server.store().users.get(1).coins);
        assertEquals(15, bob.coins);
        assertEquals("收到打赏「云南七日游路线分享」", server.store().coinLog.get(server.store().coinLog.size() - 1).reason);

        // Drawer item 1 opens the coins screen again; its goldConsume button leads to the history
        // screen.
        HomeScreen.drawerItem(home, 1);
        GoldActivity gold = AppRun.next(GoldActivity.class);
        AppRun.withText(gold, gold.getString(R.string.goldConsume)).performClick(); // the history
        GoldDetailActivity history = AppRun.next(GoldDetailActivity.class);
        WebView records = history.findViewById(R.id.goldDetail_webView);
        waitFor(() -> String.valueOf(shadowOf(records).getLastLoadedUrl()).contains("act=coinsDetail"));
        String page = AppRun.page(shadowOf(records).getLastLoadedUrl());
        // The history shows alice's side of the reward as -10 next to the topic title.
        assertTrue(page, page.contains("打赏「云南七日游路线分享」</span> <span class=\"amount\">-10"));
    }

    @Test
    public void tooFewCoinsForARewardOpenTheNotEnoughDialogThatLeadsToCoins() throws Exception {
        MainActivity home = HomeScreen.start().get();
        // Bob holds only 5 coins, too few for a 10-coin reward.
        HomeScreen.logIn(home, "bob", "bob123");
        RewardActivity reward = openReward(home, "/t_101_5001_");
        WebView web = reward.findViewById(R.id.reward_webView);
        // Instead of null, the form answers with a NotEnough link, and bob's balance stays at 5.
        String notEnough = AppRun.submit(shadowOf(web).getLastLoadedUrl(), "coins=10");
        assertTrue(notEnough, notEnough.endsWith("act=NotEnough"));
        assertEquals(5, server.store().users.get(2).coins);

        // Tapping that link makes the reward screen open a custom dialog titled goldNotEnough. Its
        // positive button must start GoldActivity, which AppRun.next requires.
        assertTrue(AppRun.tap(web, notEnough));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(reward.getString(R.string.goldNotEnough), ((TextView) dialog.findViewById(R.id.custom_dialog_title)).getText().toString());
        dialog.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        AppRun.next(GoldActivity.class);
    }

    /** Logs in, then drawer → 仙贝 (item 1); answers GoldActivity once its page loaded. */
    static GoldActivity openCoins(String name, String password) throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, name, password);
        HomeScreen.drawerItem(home, 1);
        GoldActivity gold = AppRun.next(GoldActivity.class);
        WebView web = gold.findViewById(R.id.gold_webView);
        // Waiting for act=coins guarantees callers read the coins page URL, not null.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=coins"));
        return gold;
    }

    /** Opens the topic of this home list link, then taps the reward link of its first floor. */
    private static RewardActivity openReward(MainActivity home, String topicLink) throws Exception {
        // The main WebView can be null until the list fragment exists, so it is checked before its
        // URL is read. Any act= URL means a list has loaded.
        waitFor(() -> home.getMainFragment().getMainWebView() != null
                && String.valueOf(shadowOf(home.getMainFragment().getMainWebView()).getLastLoadedUrl()).contains("act="));
        AppRun.tapLink(home.getMainFragment().getMainWebView(), topicLink);
        DetailActivity detail = AppRun.next(DetailActivity.class);
        // act=topicPlus is the topic page; the reward link is tapped only once that page has
        // loaded.
        waitFor(() -> String.valueOf(shadowOf(detail.getActivityWebView()).getLastLoadedUrl()).contains("act=topicPlus"));
        AppRun.tapLink(detail.getActivityWebView(), "act=coinsReward&");
        RewardActivity reward = AppRun.next(RewardActivity.class);
        WebView web = reward.findViewById(R.id.reward_webView);
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("act=coinsReward"));
        return reward;
    }

    /** WeChat hands its pay answer to the app's WXPayEntryActivity, through the SDK's message channel. */
    private static void weChatAnswers() {
        Bundle answer = new Bundle();
        // A PayResp with no field set: the tests only check what the app does once an answer
        // arrives, whatever it says.
        new PayResp().toBundle(answer);
        answer.putString("wx_token_key", "com.tencent.mm.openapi.token");
        MMessageActV2.Args args = new MMessageActV2.Args();
        // Addressed to this app's WXPayEntryActivity by package and class name.
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = answer;
        assertTrue(MMessageActV2.send(RuntimeEnvironment.getApplication(), args));
        AppRun.next(WXPayEntryActivity.class);
    }

    private static Intent nextIntentTo(String packageName) throws InterruptedException {
        // A one-element array lets the lambda hand back a result, since lambdas may only capture
        // effectively final locals.
        Intent[] found = new Intent[1];
        waitFor(() -> {
            // Each call takes one started intent off the queue. Intents without a component, or
            // for other packages, are dropped on the way, and the wait ends at the first one whose
            // component is in packageName.
            Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent != null && intent.getComponent() != null && packageName.equals(intent.getComponent().getPackageName())) {
                found[0] = intent;
            }
            return found[0] != null;
        });
        return found[0];
    }
}
