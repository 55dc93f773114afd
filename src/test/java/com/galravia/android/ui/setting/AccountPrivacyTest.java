/*
 * Drives the privacy screen against a local backend that is started before each test and stopped
 * after it, so every test gets a fresh server. The single test logs in and opens the privacy list.
 * It changes the page-visibility range through PermissionActivity, then checks that the choice
 * reaches the server store, the open list and a freshly opened privacy screen. The helpers open,
 * item and click all work on the same accountPrivacy_lv list. open waits for both rows before
 * returning, so item always reads loaded data.
 */
package com.galravia.android.ui.setting;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.ViewGroup;
import android.widget.ListView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.topic.PermissionActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Privacy (Settings → 隐私设置): how far back others see the user's page. */
@RunWith(RobolectricTestRunner.class)
public class AccountPrivacyTest {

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
    public void savedRangeIsWhatTheNextOpenShows() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        AccountPrivacyActivity privacy = open(home);
        // Rows read as title&value&label; before any change the range value is 1, labelled 全部
        // (all).
        assertEquals("个人主页可查看范围&1&全部", item(privacy, 1));

        click(privacy, 1);
        PermissionActivity permission = AppRun.next(PermissionActivity.class);
        ListView choices = permission.findViewById(R.id.permission_lv);
        choices.performItemClick(null, 2, 2); // 最近一个月
        ViewGroup nav = permission.findViewById(R.id.nav_layout);
        // Save is found as the last child of the nav bar, so this lookup depends on that layout
        // order.
        nav.getChildAt(nav.getChildCount() - 1).performClick(); // 保存
        // Finishing the permission screen marks the save as done; the store is only checked after
        // it.
        waitFor(permission::isFinishing);
        assertEquals(3, server.store().users.get(1).privacy);
        // The result is handed back by hand through receiveResult, pairing the intent the privacy
        // screen started with PermissionActivity's result code and data; the row check that
        // follows depends on it.
        shadowOf(privacy).receiveResult(shadowOf(privacy).getNextStartedActivityForResult().intent,
                shadowOf(permission).getResultCode(), shadowOf(permission).getResultIntent());
        assertEquals("个人主页可查看范围&3&最近一个月", item(privacy, 1));

        // A second open loads the list again, so the range must have outlived the activity that
        // set it.
        assertEquals("个人主页可查看范围&3&最近一个月", item(open(home), 1));
    }

    private static AccountPrivacyActivity open(MainActivity home) throws InterruptedException {
        HomeScreen.setting(home, "隐私设置");
        AccountPrivacyActivity privacy = AppRun.next(AccountPrivacyActivity.class);
        ListView list = privacy.findViewById(R.id.accountPrivacy_lv);
        // Both rows must be present, otherwise item(privacy, 1) would read a missing position.
        waitFor(() -> list.getAdapter().getCount() == 2);
        return privacy;
    }

    private static String item(AccountPrivacyActivity privacy, int position) {
        return String.valueOf(((ListView) privacy.findViewById(R.id.accountPrivacy_lv)).getAdapter().getItem(position));
    }

    private static void click(AccountPrivacyActivity privacy, int position) {
        ((ListView) privacy.findViewById(R.id.accountPrivacy_lv)).performItemClick(null, position, position);
    }
}
