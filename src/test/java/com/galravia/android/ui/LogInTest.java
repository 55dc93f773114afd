/*
 * Drives login, registration, account recovery, third-party login and logout against a
 * BackendServer started before each test and stopped after it. Each test checks two sides: the
 * login the app stored through ConfigurationManager (session hash, name, id), and the sessions and
 * users in the server's store. Most tests reach the login screen through openLogIn. They then read
 * the WebView's last loaded URL as the page root and fetch or submit the server's pages with
 * AppRun. Finally they feed the resulting URLs to AppRun.tap, whose boolean the tests expect to be
 * true when the activity takes the URL over and false when it leaves it to the WebView.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.model.MessageModel;
import com.galravia.android.ui.setting.AccountSafeActivity;
import com.galravia.android.ui.setting.SettingActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.Map;

/** Log in (ui.LogInActivity and the stand-in's web login), register, recover, third-party login, log out. */
@RunWith(RobolectricTestRunner.class)
public class LogInTest {

    /**
     * Its store() holds the users and sessions that the assertions compare with the app's stored
     * login.
     */
    private BackendServer server;
    /**
     * Reads the login the app persisted under the application context; an empty session hash means
     * nobody is logged in.
     */
    private ConfigurationManager cManager;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        cManager = new ConfigurationManager(RuntimeEnvironment.getApplication());
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void logInThenLogOutFromSettings() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");

        // The saved hash must be the key under which the server's store finds user 1, the same
        // object as users.get(1).
        String hash = cManager.getUserSessionHash();
        assertEquals(1, cManager.getUserId());
        assertSame(server.store().users.get(1), server.store().user(hash));
        // The session must also have reached the WebView cookie store for the server's module.php
        // URL, so pages loaded in the app's WebViews carry it.
        String pageCookies = CookieManager.getInstance().getCookie(server.baseUrl() + "/newService/module.php?");
        assertTrue(pageCookies, pageCookies.contains("sessionhash=" + hash));
        TextView name = home.findViewById(R.id.menu_header_name);
        // The drawer header is filled later than the login itself, so the test polls; trim ignores
        // padding around the name.
        waitFor(() -> name.getText().toString().trim().equals("alice"));

        SettingActivity settings = HomeScreen.setting(home, "退出登录");
        // Logout sets the stored hash to the empty string rather than null; the toast is read only
        // once that has happened.
        waitFor(() -> cManager.getUserSessionHash().isEmpty());
        assertEquals("退出成功", AppRun.toast(settings));
        assertNull(server.store().user(hash));
        waitFor(() -> name.getText().toString().equals(home.getString(R.string.notLogIn)));
        // The cookie the WebView would send to the server root must no longer carry the old hash.
        assertFalse(CookieManager.getInstance().getCookie(server.baseUrl() + "/").contains(hash));
    }

    @Test
    public void wrongPasswordKeepsTheUserLoggedOut() throws Exception {
        LogInActivity login = openLogIn();
        WebView web = login.findViewById(R.id.logIn_webView);

        // the stand-in answers the form again (with its error) instead of the LOGINSUCCESS redirect
        assertNull(AppRun.submit(shadowOf(web).getLastLoadedUrl(), "username=alice&password=alice124"));
        // A refused login leaves the activity open and stores no session.
        assertFalse(login.isFinishing());
        assertEquals("", cManager.getUserSessionHash());
    }

    @Test
    public void registerANewUserWhoIsThenLoggedIn() throws Exception {
        LogInActivity login = openLogIn();
        WebView web = login.findViewById(R.id.logIn_webView);
        String root = shadowOf(web).getLastLoadedUrl();
        // The register URL is taken from the login page's own markup, so the test follows the link
        // the page really offers.
        String register = AppRun.link(root, AppRun.page(root), "register.php");
        assertFalse(AppRun.tap(web, register)); // the login page's own link loads in place

        // A name that already exists is refused the same way as a wrong password: submit gives
        // null.
        assertNull(AppRun.submit(register, "username=alice&password=secret1")); // the name is taken
        // The new name is URL-encoded as UTF-8, as a form post would send it; the stored name
        // checked below must come back decoded.
        String done = AppRun.submit(register, "username=" + URLEncoder.encode("新用户", StandardCharsets.UTF_8) + "&password=secret1");
        // The URL the successful registration answers with is one the activity takes over (true),
        // which stores the login and finishes the screen.
        assertTrue(AppRun.tap(web, done));

        assertEquals("新用户", cManager.getUserName());
        // The new user's id comes from the app's stored login and must map to the same user as the
        // session the server created.
        assertSame(server.store().users.get(cManager.getUserId()), server.store().user(cManager.getUserSessionHash()));
        assertTrue(login.isFinishing());
    }

    @Test
    public void recoveredNameAndNewPasswordLeadBackToTheLogin() throws Exception {
        LogInActivity login = openLogIn();
        WebView web = login.findViewById(R.id.logIn_webView);
        String root = shadowOf(web).getLastLoadedUrl();

        String findName = AppRun.link(root, AppRun.page(root), "findname.php");
        assertFalse(AppRun.tap(web, findName));
        web.loadUrl(findName); // as the WebView does with a link its client leaves to it
        // The name lookup by phone number must answer with a page that names alice and carries the
        // FIND_USERNAME_SUCCESS link.
        String named = AppRun.page(findName + "?phone=13800000001");
        assertTrue(named, named.contains("alice"));
        assertFalse(AppRun.tap(web, AppRun.link(findName, named, "FIND_USERNAME_SUCCESS")));
        // Handling that marker returns the WebView to the login page root, although tap reported
        // false.
        assertEquals(root, shadowOf(web).getLastLoadedUrl());

        String findPassword = AppRun.link(root, AppRun.page(root), "findpassword.php");
        assertFalse(AppRun.tap(web, findPassword));
        web.loadUrl(findPassword);
        // A phone number that does not belong to alice gets the form back (null), and the password
        // stays unchanged.
        assertNull(AppRun.submit(findPassword, "username=alice&phone=13900000000&password=newpass1"));
        assertFalse(AppRun.tap(web, AppRun.submit(findPassword, "username=alice&phone=13800000001&password=newpass1")));
        assertEquals(root, shadowOf(web).getLastLoadedUrl());

        // After the reset the old password is refused and the new one logs in, which shows the
        // change reached the server's store.
        assertNull(AppRun.submit(root, "username=alice&password=alice123"));
        AppRun.tap(web, AppRun.submit(root, "username=alice&password=newpass1"));
        assertEquals("alice", cManager.getUserName());
    }

    @Test
    public void thirdPartyLoginNeedsThePlatformAppAndABoundAccount() throws Exception {
        LogInActivity login = openLogIn();
        WebView web = login.findViewById(R.id.logIn_webView);
        String root = shadowOf(web).getLastLoadedUrl();
        // The login URL must carry the WX, QQ and WEIBO parameters, each with the value 2.
        assertTrue(root, root.contains("WX=2") && root.contains("QQ=2") && root.contains("WEIBO=2"));

        // The activity takes over the first platform login link found in the page (true); with no
        // client app present it shows a toast instead of loading anything.
        assertTrue(AppRun.tap(web, AppRun.link(root, AppRun.page(root), "open.weixin.qq.com")));
        assertEquals("请安装微信手机客户端再登录", AppRun.toast(login));

        // what the platform's SDK hands back after an authorisation, for an account nobody bound
        login.onComplete(SHARE_MEDIA.QQ, 0, Map.of("accessToken", "token", "openid", "qq-openid-nobody"));
        // onComplete makes the login WebView load openApp.php with act=login; the load is not
        // immediate, so the test polls for it.
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("openApp.php?act=login"));
        // For an openid nobody bound, the URL the server answers with is one the activity handles
        // by reloading the root and toasting logInFail.
        String failed = AppRun.redirect(shadowOf(web).getLastLoadedUrl());
        assertFalse(AppRun.tap(web, failed));
        assertEquals(root, shadowOf(web).getLastLoadedUrl());
        assertEquals(login.getString(R.string.logInFail), AppRun.toast(login));

        // The same call with alice's bound openid leads to a URL the activity takes over (true),
        // and that stores alice's login.
        login.onComplete(SHARE_MEDIA.QQ, 0, Map.of("accessToken", "token", "openid", "qq-openid-alice"));
        waitFor(() -> shadowOf(web).getLastLoadedUrl().contains("openApp.php?act=login"));
        assertTrue(AppRun.tap(web, AppRun.redirect(shadowOf(web).getLastLoadedUrl())));
        assertEquals("alice", cManager.getUserName());
    }

    @Test
    public void expiredSessionSendsTheUserToTheLogin() throws Exception {
        // a login kept from an earlier run, whose session the server no longer knows
        cManager.setUserInfo(new String[]{"0123456789abcdef0123456789abcdef", "alice", "1"});
        // The home starts with the stored login; only a request that reaches the server can find
        // that the session is unknown.
        MainActivity home = HomeScreen.start().get();

        HomeScreen.setting(home, "账号与安全");
        // Account safety opens first. Its request with the unknown session then leads to a
        // LogInActivity within the settle, while the safety screen stays open beneath it.
        AccountSafeActivity safe = AppRun.next(AccountSafeActivity.class);
        AppRun.settle(Duration.ofMillis(100));
        AppRun.next(LogInActivity.class);
        assertFalse(safe.isFinishing());
    }

    @Test
    public void loginRequiredUserLinkOpensAfterTheLogin() throws Exception {
        // a notification's link to a user's page (the personal host, no name), while logged out
        HomeScreen.start(new Intent(Intent.ACTION_MAIN).putExtra("pushUrl", "https://i.boardclub.example/2"));
        LogInActivity login = AppRun.next(LogInActivity.class);
        // The login screen is told it was opened for a link.
        assertEquals("link", login.getIntent().getStringExtra("source"));

        HomeScreen.submitLogin(login, "alice", "alice123");
        // After the login the pending link is followed, opening the page of user 2; the settle
        // gives that time to happen.
        AppRun.settle(Duration.ofMillis(400));
        PersonalActivity bob = AppRun.next(PersonalActivity.class);
        assertEquals(2, ((MessageModel) bob.getIntent().getParcelableExtra("messageModel")).getUserId());
        // the page's name comes from userInfo; the title shows it once the page is scrolled down
        AppRun.settle(Duration.ofMillis(100));
        bob.onScroll(0, 10_000, 0, 0);
        assertEquals("bob", ((TextView) bob.findViewById(R.id.nav_titleTv)).getText().toString());
    }

    @Test
    public void pastedGroupLinkIsCheckedAgainAfterTheLogin() throws Exception {
        ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
        String link = "https://www.boardclub.example/group_101_g42_1.htm";
        // The link is on the clipboard before the home starts; within a second the logged-out home
        // sends it to the login screen as firstParam.
        clipboard.setPrimaryClip(ClipData.newPlainText("", link));
        HomeScreen.start();
        AppRun.settle(Duration.ofSeconds(1));
        LogInActivity login = AppRun.next(LogInActivity.class);
        assertEquals("paste", login.getIntent().getStringExtra("source"));
        assertEquals(link, login.getIntent().getStringExtra("firstParam"));
        // The clipboard is emptied once the link is taken, so the same link is not offered a
        // second time.
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        HomeScreen.submitLogin(login, "alice", "alice123");
        AppRun.settle(Duration.ofMillis(400));
        // the link went back to the clipboard, was recognised as a group link and taken again
        assertEquals("", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("alice", cManager.getUserName());
    }

    /** The drawer's name (logged out) opens the login screen, which loads the stand-in's login page. */
    private LogInActivity openLogIn() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.openDrawer(home);
        home.findViewById(R.id.menu_header_name).performClick();
        LogInActivity login = AppRun.next(LogInActivity.class);
        WebView web = login.findViewById(R.id.logIn_webView);
        // Callers read getLastLoadedUrl as the login page root, so the first load must have
        // happened before this returns.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        return login;
    }
}
