/*
 * Tests the settings screen opened from the drawer, with a local backend started and stopped
 * around each test. The static helpers are shared. openSettings goes through drawer item 8. titles
 * and row scan the ExpandableListView's laid-out children for item_setting_title, and tap and
 * subtitle build on row. Because only laid-out children are read, a row off screen is not found,
 * and row then throws listing the titles it saw. FeedbackTest reuses titles.
 */
package com.galravia.android.ui.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.view.View;
import android.webkit.CookieManager;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.CustomApplication;
import com.galravia.android.R;
import com.galravia.android.service.RequestService;
import com.galravia.android.ui.BrowserActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.widget.SwitchButton;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Drawer → Settings (ui.setting.SettingActivity): its items for a logged-out user, cache, switches, font size, about. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Drawer → 设置, from the start. */
    static SettingActivity openSettings() throws Exception {
        return openSettings(HomeScreen.start().get());
    }

    static SettingActivity openSettings(MainActivity home) {
        // Drawer index 8 is the settings entry.
        HomeScreen.drawerItem(home, 8);
        return AppRun.next(SettingActivity.class);
    }

    /** The titles of the rows, in order. */
    static List<String> titles(SettingActivity settings) {
        List<String> titles = new ArrayList<>();
        ExpandableListView list = settings.findViewById(R.id.setting_lv);
        // Only children present on screen are scanned; children without a title view are skipped
        // by the null check.
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView title = list.getChildAt(i).findViewById(R.id.item_setting_title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }

    /** The row with this title. */
    static View row(SettingActivity settings, String title) {
        ExpandableListView list = settings.findViewById(R.id.setting_lv);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView text = list.getChildAt(i).findViewById(R.id.item_setting_title);
            if (text != null && text.getText().toString().equals(title)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + title + " in " + titles(settings));
    }

    /** Taps the row with this title. */
    private static void tap(SettingActivity settings, String title) {
        ExpandableListView list = settings.findViewById(R.id.setting_lv);
        View row = row(settings, title);
        // performItemClick needs the flat position and id, so both are taken from the list for the
        // row found.
        int position = list.getPositionForView(row);
        list.performItemClick(row, position, list.getItemIdAtPosition(position));
    }

    /** The subtitle of the row with this title, once the list has redrawn. */
    private static String subtitle(SettingActivity settings, String title) {
        // Idles the main looper for 50 ms so a redraw after a tap or a reopen is in place before
        // the subtitle is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        return ((TextView) row(settings, title).findViewById(R.id.item_setting_subTitle)).getText().toString();
    }

    @Test
    public void aLoggedOutUserSeesTheGeneralItemsOnly() throws Exception {
        SettingActivity settings = openSettings();

        // No account rows appear when logged out; FeedbackTest sees them after login.
        assertEquals(List.of("消息推送", "自动加载图片", "清除缓存", "字体大小", "意见反馈", "关于我们", "联系我们"), titles(settings));
    }

    @Test
    public void clearCacheShowsTheSizeThenEmptiesIt() throws Exception {
        SettingActivity settings = openSettings();
        File cache = new File(settings.getCacheDir(), "pages");
        cache.mkdirs();
        // 5 × 1024 bytes, which the row shows as 5K.
        Files.write(new File(cache, "page.html").toPath(), new byte[5 * 1024]);
        // the size is measured when the screen opens
        settings = openSettings(CustomApplication.getInstance().getMainActivity());
        // Reopening from the main activity makes the new screen measure the cache again.
        assertEquals("5K", subtitle(settings, "清除缓存"));

        tap(settings, "清除缓存");

        // After clearing, the subtitle reads 0K and the file is gone.
        assertEquals("0K", subtitle(settings, "清除缓存"));
        assertEquals(settings.getString(R.string.clearCacheSuccess), AppRun.toast(settings));
        assertFalse(new File(cache, "page.html").exists());
    }

    @Test
    public void autoLoadImagesIsKeptAndTheWebPagesFollowIt() throws Exception {
        SettingActivity settings = openSettings();
        SwitchButton autoLoad = row(settings, "自动加载图片").findViewById(R.id.item_setting_switch);
        assertTrue(autoLoad.isChecked());

        autoLoad.performClick();

        // Switching off is written to the stored configuration and to an autoLoadImage cookie, and
        // the list page then renders its images with the noimg class.
        assertFalse(new ConfigurationManager(settings).autoLoadImage());
        String list = "https://m.board.example/newService/module.php?act=recommend&v=27";
        // The cookie is looked up for the URL as rewritten by rewriteUrl.
        assertTrue(CookieManager.getInstance().getCookie(CustomApplication.rewriteUrl(list)).contains("autoLoadImage=0"));
        assertTrue(AppRun.page(list).contains("class=\"size2 noimg\""));
        // the next screen shows the stored choice
        settings.finish();
        settings = openSettings(CustomApplication.getInstance().getMainActivity());
        assertFalse(((SwitchButton) row(settings, "自动加载图片").findViewById(R.id.item_setting_switch)).isChecked());
    }

    @Test
    public void pushSwitchTurnsThePushChannelOffUnlessNotificationsAreBlocked() throws Exception {
        SettingActivity settings = openSettings();
        SwitchButton push = row(settings, "消息推送").findViewById(R.id.item_setting_switch);

        push.performClick();
        assertFalse(new ConfigurationManager(settings).openPush());

        // With app notifications blocked, turning push back on is refused: the switch stays off,
        // the stored value stays false and the openPush toast shows.
        shadowOf(settings.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        push.performClick();
        // 300 ms lets the refusal and its toast settle before the checks.
        AppRun.settle(Duration.ofMillis(300));
        assertFalse(push.isChecked());
        assertFalse(new ConfigurationManager(settings).openPush());
        assertEquals(settings.getString(R.string.openPush), AppRun.toast(settings));
    }

    @Test
    public void aboutShowsTheVersionAndOpensThePrivacyPage() throws Exception {
        HomeScreen.setting(HomeScreen.start().get(), "关于我们");
        AboutActivity about = AppRun.next(AboutActivity.class);
        assertTrue(((TextView) about.findViewById(R.id.about_versionTv)).getText().toString().startsWith("V2.7.0"));
        about.findViewById(R.id.about_privacyBtn).performClick();

        BrowserActivity browser = AppRun.next(BrowserActivity.class);
        // The expected URL is taken from RequestService, so the check follows whatever URL it
        // builds.
        String url = new RequestService(about).getPrivacyUrl();
        assertEquals(url, browser.getIntent().getStringExtra("linkUrl"));
        assertTrue(AppRun.page(url).contains("<h1>隐私政策</h1>"));
    }
}
