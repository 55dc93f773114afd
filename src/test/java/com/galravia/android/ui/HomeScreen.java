package com.galravia.android.ui;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.GridView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.setting.SettingActivity;
import com.galravia.android.ui.fragment.MenuFragment;
import com.galravia.android.utils.ConfigurationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen (ui.MainActivity) as a returning user reaches it, and what the tests read and do on it. */
public final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * Starts MainActivity with the privacy policy agreed (as PrivacyFragment's 同意 stores it) and
     * the home guide seen on an earlier start, skips the welcome page with its own button and waits
     * for the home tabs (or the refresh button when they failed).
     */
    public static ActivityController<MainActivity> start() throws InterruptedException {
        return start(null);
    }

    /** Starts as start() does, with this launch intent (e.g. a notification's pushUrl), or none. */
    public static ActivityController<MainActivity> start(Intent launch) throws InterruptedException {
        // Consent and the seen home guide must be stored before the activity is built, because
        // MainActivity reads them during setup. Without consent the privacy page covers the home
        // and the drawer stays locked.
        ConfigurationManager cManager = new ConfigurationManager(RuntimeEnvironment.getApplication());
        cManager.manageAgreePrivacy(true);
        cManager.manageGuideHomeMore();
        ActivityController<MainActivity> controller = (launch == null ? Robolectric.buildActivity(MainActivity.class)
                : Robolectric.buildActivity(MainActivity.class, launch)).setup();
        // Delivers window focus as a real start does, since setup() alone leaves the window
        // unfocused.
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        View skip = activity.findViewById(R.id.fragment_welcome_btn);
        if (skip != null) { // the welcome page may have closed itself on a slow machine
            skip.performClick();
        }
        // The refresh button is looked up once here, and the wait below re-reads its visibility
        // each round. The wait ends when the welcome page is gone and either some tab exists or
        // this button shows.
        View tabsRefresh = activity.findViewById(R.id.fragment_main_refreshBtn);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("WelcomeFragment") == null
                && (tabs(activity).getTabCount() > 0 || tabsRefresh.getVisibility() == View.VISIBLE));
        return controller;
    }

    /** Advances the main looper's clock in small steps (Volley answers and posted work run) until the condition holds. */
    public static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of real time, not looper time. Server answers come back on real
        // threads, and the 5 ms sleep gives them time to post to the main looper. Each round moves
        // the looper clock 50 ms, so it runs ahead of the wall clock.
        long deadline = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > deadline) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            Thread.sleep(5);
        }
    }

    /** Draws the window frame by frame for the given time, so scroller animations (the drawer's slide) run. */
    public static void frames(Activity activity, Duration time) {
        View root = activity.getWindow().getDecorView();
        // Bitmap.createBitmap rejects a zero width or height, so the activity must already be laid
        // out.
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
        // Steps of 16 ms are about one frame each. For 600 ms that is 38 draws, at ms = 0, 16, …,
        // 592.
        for (long ms = 0; ms < time.toMillis(); ms += 16) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            root.draw(canvas);
        }
    }

    static TabLayout tabs(MainActivity activity) {
        return activity.findViewById(R.id.fragment_main_tab);
    }

    static List<String> tabTitles(MainActivity activity) {
        List<String> titles = new ArrayList<>();
        TabLayout tabs = tabs(activity);
        for (int i = 0; i < tabs.getTabCount(); i++) {
            titles.add(String.valueOf(tabs.getTabAt(i).getText()));
        }
        return titles;
    }

    /** Taps the home tab with this title. */
    public static void clickTab(MainActivity activity, String title) {
        // indexOf answers -1 for an unknown title, and the tap then fails with a
        // NullPointerException. Child 0 of the TabLayout is the strip that holds one view per tab,
        // in tab order.
        int index = tabTitles(activity).indexOf(title);
        ((ViewGroup) tabs(activity).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The URL the list page of the selected home tab loaded last. */
    static String listUrl(MainActivity activity) {
        // This is null until the list page has loaded something, so callers wrap it in
        // String.valueOf.
        return shadowOf(activity.getMainFragment().getMainWebView()).getLastLoadedUrl();
    }

    /** Waits until the selected home tab's list page has loaded a URL containing the given text. */
    static String waitForList(MainActivity activity, String part) throws InterruptedException {
        waitFor(() -> activity.getMainFragment().getMainWebView() != null
                && String.valueOf(listUrl(activity)).contains(part));
        return listUrl(activity);
    }

    /** Taps the menu button and lets the drawer slide open. */
    public static void openDrawer(MainActivity home) {
        home.findViewById(R.id.main_menu).performClick();
        frames(home, Duration.ofMillis(600));
        // Checked after the frames, so a drawer that is still sliding fails here.
        assertTrue(((DrawerLayout) home.findViewById(R.id.mainDrawer)).isDrawerOpen(Gravity.START));
    }

    /** The unread count behind the drawer's badge (messages and reminders). */
    public static int badgeCount(MainActivity home) {
        try {
            // Read by reflection. Renaming msgCount in MenuFragment turns every call into an
            // AssertionError.
            Field count = MenuFragment.class.getDeclaredField("msgCount");
            count.setAccessible(true);
            return count.getInt(home.getMenuFragment());
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Opens the drawer (unless open) and taps the item of its function grid at this position (0 messages, 3 follows, 8 settings, ...). */
    public static void drawerItem(MainActivity home, int position) {
        if (!((DrawerLayout) home.findViewById(R.id.mainDrawer)).isDrawerOpen(Gravity.START)) {
            openDrawer(home);
        }
        GridView grid = home.findViewById(R.id.menu_function_gv);
        // getChildAt takes a visible-child index. It matches the adapter position only while the
        // grid shows all its items from the first one.
        grid.performItemClick(grid.getChildAt(position), position, position);
    }

    /** Drawer → Settings, then taps the settings item with this label; answers the settings screen. */
    public static SettingActivity setting(MainActivity home, String label) {
        drawerItem(home, 8);
        SettingActivity settings = AppRun.next(SettingActivity.class);
        ExpandableListView list = settings.findViewById(R.id.setting_lv);
        ExpandableListAdapter items = list.getExpandableListAdapter();
        for (int group = 0; group < items.getGroupCount(); group++) {
            for (int child = 0; child < items.getChildrenCount(group); child++) {
                // A child's string form ends with "#" and its label, so only the suffix is
                // compared.
                if (String.valueOf(items.getChild(group, child)).endsWith("#" + label)) {
                    long position = ExpandableListView.getPackedPositionForChild(group, child);
                    // performItemClick expects a flat list position, so the packed group/child
                    // position is converted first.
                    list.performItemClick(null, list.getFlatListPosition(position), 0);
                    return settings;
                }
            }
        }
        throw new AssertionError("no setting " + label);
    }

    /**
     * Logs in as a user does: the drawer's name opens LogInActivity, the stand-in's login form is
     * posted, and its LOGINSUCCESS redirect is handed to the login page's WebViewClient. Then waits
     * until the home has reloaded its tabs for the user (the reload cancels the home's pending requests).
     */
    public static void logIn(MainActivity home, String name, String password) throws Exception {
        // The reload replaces the Tab objects, so a different first Tab shows the reload has
        // finished. If there was no tab, this is null, and any new tab ends the wait.
        TabLayout.Tab firstTab = tabs(home).getTabAt(0);
        openDrawer(home);
        home.findViewById(R.id.menu_header_name).performClick();
        submitLogin(AppRun.next(LogInActivity.class), name, password);
        waitFor(() -> tabs(home).getTabCount() > 0 && tabs(home).getTabAt(0) != firstTab);
    }

    /** Posts the login page's form of this LogInActivity and hands its LOGINSUCCESS redirect to the page's WebViewClient. */
    public static void submitLogin(LogInActivity login, String name, String password) throws Exception {
        WebView web = login.findViewById(R.id.logIn_webView);
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Name and password go into the form body unencoded. Callers pass ASCII or already
        // URL-encoded values.
        String redirect = AppRun.submit(shadowOf(web).getLastLoadedUrl(), "username=" + name + "&password=" + password);
        assertTrue(AppRun.tap(web, redirect)); // (a user takes more than the router's 1 s pause to log in)
        // LogInActivity finishes itself only after it has accepted a login.
        assertTrue(login.isFinishing());
    }
}
