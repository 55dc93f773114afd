/*
 * Covers the account-security screen against a local backend started and stopped around each test,
 * with a ConfigurationManager over the app's stored settings for checks on the device side. Each
 * test logs in, opens 账号与安全 through accountSafe, and taps a row through open. open waits for the
 * ChangeActivity web page before handing it back. The page's forms are then posted with
 * AppRun.submit, where a refused form yields null, and an accepted answer is passed to the web
 * view with AppRun.tap. Checks cover both the app (finishing screens, stored session, drawer
 * header) and the server (which credentials still log in).
 */
package com.galravia.android.ui.setting;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.PostTopicActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Account security (Settings → 账号与安全): password, phone, account deletion, bindings. */
@RunWith(RobolectricTestRunner.class)
public class AccountSafeTest {

    private BackendServer server;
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
    public void changedPasswordIsTheOneThatLogsIn() throws Exception {
        MainActivity home = loggedIn("alice", "alice123");
        AccountSafeActivity safe = accountSafe(home);
        // The positions used by open follow this order: 0 password, 1 phone, 2 binding, 3
        // deletion.
        assertEquals(Arrays.asList("修改密码", "修改手机认证", "账号绑定", "注销账号"), items(safe));

        ChangeActivity change = open(safe, 0);
        String page = pageOf(change);
        assertTrue(page, page.contains("setlogin.php?redirect=password.php"));
        // A wrong old password is refused, so submit gives null.
        assertNull(AppRun.submit(page, "old=wrong&password=newpass1"));
        // The accepted answer goes into the web view through tap, and the screen is then expected
        // to close.
        assertTrue(AppRun.tap(web(change), AppRun.submit(page, "old=alice123&password=newpass1")));
        assertTrue(change.isFinishing());

        // Logging in directly against the server proves the change: the old password now fails and
        // the new one returns LOGINSUCCESS.
        String login = server.baseUrl() + "/login.php?redirect=app";
        assertNull(AppRun.submit(login, "username=alice&password=alice123"));
        assertTrue(AppRun.submit(login, "username=alice&password=newpass1").contains("LOGINSUCCESS"));
    }

    @Test
    public void verifiedPhoneLetsTheUserPastThePostingGate() throws Exception {
        MainActivity home = loggedIn("小红", "xiaohong123");
        postButton(home).performClick();
        // Without a verified phone, posting is diverted to ChangeActivity with viewId 2, the same
        // viewId the deletion page's mobile.php link opens in another test.
        assertEquals(2, AppRun.next(ChangeActivity.class).getIntent().getIntExtra("viewId", 0));

        AccountSafeActivity safe = accountSafe(home);
        // With no verified phone, row 1 reads 设置认证手机 instead of 修改手机认证.
        assertEquals("设置认证手机", items(safe).get(1));
        ChangeActivity change = open(safe, 1);
        String page = pageOf(change);
        // Refused twice: a number that is too short, then one already held by another account.
        assertNull(AppRun.submit(page, "phone=12345"));
        assertNull(AppRun.submit(page, "phone=13800000001")); // alice's number
        assertTrue(AppRun.tap(web(change), AppRun.submit(page, "phone=13700000003")));
        assertTrue(change.isFinishing());
        // The verified flag lands in the local configuration, and the next tap on the post button
        // reaches PostTopicActivity.
        assertTrue(cManager.userMobileAuth());

        postButton(home).performClick();
        AppRun.started(PostTopicActivity.class);
    }

    @Test
    public void deletedAccountIsLoggedOutAndCannotLogInAgain() throws Exception {
        MainActivity home = loggedIn("alice", "alice123");
        // The first visit leaves through the page's cancel link, which only closes the screen; the
        // account is still there for the second visit.
        ChangeActivity cancelled = open(accountSafe(home), 3);
        AppRun.tapLink(web(cancelled), "act=CancelWriteOff");
        assertTrue(cancelled.isFinishing());

        ChangeActivity change = open(accountSafe(home), 3);
        String page = pageOf(change);
        assertNull(AppRun.submit(page, "password=wrong"));
        assertTrue(AppRun.tap(web(change), AppRun.submit(page, "password=alice123")));
        assertTrue(change.isFinishing());
        // Deletion sets the stored session hash to an empty string, and the drawer header falls
        // back to the not-logged-in label.
        assertEquals("", cManager.getUserSessionHash());
        TextView name = home.findViewById(R.id.menu_header_name);
        waitFor(() -> name.getText().toString().equals(home.getString(R.string.notLogIn)));
        // The server refuses the old credentials afterwards.
        assertNull(AppRun.submit(server.baseUrl() + "/login.php?redirect=app", "username=alice&password=alice123"));
    }

    @Test
    public void accountWithoutVerifiedPhoneVerifiesOneBeforeDeletion() throws Exception {
        MainActivity home = loggedIn("小红", "xiaohong123");
        ChangeActivity change = open(accountSafe(home), 3);

        // For 小红, who has no verified phone, the deletion page links to mobile.php, and that link
        // opens another ChangeActivity.
        AppRun.tapLink(web(change), "mobile.php?redirect=");
        ChangeActivity phone = AppRun.next(ChangeActivity.class);
        assertEquals(2, phone.getIntent().getIntExtra("viewId", 0));
    }

    @Test
    public void boundPlatformIsUnboundAndBindingNeedsThePlatformApp() throws Exception {
        MainActivity home = loggedIn("alice", "alice123");
        open(accountSafe(home), 2);
        BindingActivity binding = AppRun.next(BindingActivity.class);
        ListView list = binding.findViewById(R.id.binding_lv);
        // Three binding rows once loaded; row 1 is bound to a platform account shown as 爱丽丝.
        waitFor(() -> list.getAdapter().getCount() == 3);
        assertEquals("爱丽丝", ((TextView) row(list, 1).findViewById(R.id.item_binding_userName)).getText().toString());

        Button qq = row(list, 1).findViewById(R.id.item_binding_btn);
        assertEquals("解除绑定", qq.getText().toString());
        qq.performClick();
        // Unbinding asks for confirmation in a custom dialog first.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        // Both the server store and the row's button label must update; row rebuilds the view
        // through getView, so each poll reads the label again.
        waitFor(() -> server.store().users.get(1).bindings.isEmpty());
        waitFor(() -> "绑定".equals(((Button) row(list, 1).findViewById(R.id.item_binding_btn)).getText().toString()));

        row(list, 2).findViewById(R.id.item_binding_btn).performClick();
        // Binding on row 2 stops at a toast when WeChat is not installed.
        assertEquals("请安装微信再绑定", AppRun.toast(binding));
    }

    private MainActivity loggedIn(String name, String password) throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, name, password);
        return home;
    }

    /** Settings → 账号与安全, with its list loaded. */
    private static AccountSafeActivity accountSafe(MainActivity home) throws InterruptedException {
        HomeScreen.setting(home, "账号与安全");
        AccountSafeActivity safe = AppRun.next(AccountSafeActivity.class);
        // Polls until the adapter holds at least one row.
        waitFor(() -> !items(safe).isEmpty());
        return safe;
    }

    private static List<String> items(AccountSafeActivity safe) {
        ListAdapter adapter = ((ListView) safe.findViewById(R.id.accountSafe_lv)).getAdapter();
        List<String> items = new ArrayList<>();
        for (int i = 0; i < adapter.getCount(); i++) {
            // String.valueOf turns a null item into "null" instead of throwing.
            items.add(String.valueOf(adapter.getItem(i)));
        }
        return items;
    }

    /** Taps the item; the page screens (all but 账号绑定) are answered with their page loaded. */
    private static ChangeActivity open(AccountSafeActivity safe, int position) throws InterruptedException {
        ListView list = safe.findViewById(R.id.accountSafe_lv);
        list.performItemClick(null, position, position);
        // Position 2 opens BindingActivity rather than a ChangeActivity, so callers fetch that
        // screen themselves.
        if (position == 2) {
            return null;
        }
        ChangeActivity change = AppRun.next(ChangeActivity.class);
        // Waits until the web view's last loaded URL contains setlogin.php; String.valueOf covers
        // the null before the first load.
        waitFor(() -> String.valueOf(pageOf(change)).contains("setlogin.php"));
        return change;
    }

    private static WebView web(ChangeActivity change) {
        return change.findViewById(R.id.change_webView);
    }

    private static String pageOf(ChangeActivity change) {
        return shadowOf(web(change)).getLastLoadedUrl();
    }

    private static View row(ListView list, int position) {
        // Builds a fresh row view from the adapter instead of reading an on-screen child, so it
        // works even before the list is laid out.
        return list.getAdapter().getView(position, null, list);
    }

    /** The home's 发帖 (post) button. */
    private static View postButton(MainActivity home) {
        ViewGroup bar = home.findViewById(R.id.fragment_main_postRl);
        for (int i = 0; i < bar.getChildCount(); i++) {
            // Matched by label text rather than position; throws when no button in the bar says
            // 发帖.
            if (bar.getChildAt(i) instanceof Button && ((Button) bar.getChildAt(i)).getText().toString().contains("发帖")) {
                return bar.getChildAt(i);
            }
        }
        throw new AssertionError("no post button");
    }
}
