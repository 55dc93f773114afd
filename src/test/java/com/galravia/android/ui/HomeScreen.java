package com.galravia.android.ui;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.design.widget.TabLayout;
import android.view.View;
import android.view.ViewGroup;

import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** The home screen (ui.MainActivity) as a returning user reaches it, and what the home tests read on it. */
final class HomeScreen {

    private HomeScreen() {
    }

    /**
     * Starts MainActivity with the privacy policy agreed (as PrivacyFragment's 同意 stores it) and
     * the home guide seen on an earlier start, skips the welcome page with its own button and waits
     * for the home tabs (or the refresh button when they failed).
     */
    static ActivityController<MainActivity> start() throws InterruptedException {
        ConfigurationManager cManager = new ConfigurationManager(RuntimeEnvironment.getApplication());
        cManager.manageAgreePrivacy(true);
        cManager.manageGuideHomeMore();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        controller.windowFocusChanged(true);
        MainActivity activity = controller.get();
        activity.findViewById(R.id.fragment_welcome_btn).performClick();
        View tabsRefresh = activity.findViewById(R.id.fragment_main_refreshBtn);
        waitFor(() -> activity.getFragmentManager().findFragmentByTag("WelcomeFragment") == null
                && (tabs(activity).getTabCount() > 0 || tabsRefresh.getVisibility() == View.VISIBLE));
        return controller;
    }

    /** Advances the main looper's clock in small steps (Volley answers and posted work run) until the condition holds. */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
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
    static void frames(Activity activity, Duration time) {
        View root = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888));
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
    static void clickTab(MainActivity activity, String title) {
        int index = tabTitles(activity).indexOf(title);
        ((ViewGroup) tabs(activity).getChildAt(0)).getChildAt(index).performClick();
    }

    /** The URL the list page of the selected home tab loaded last. */
    static String listUrl(MainActivity activity) {
        return shadowOf(activity.getMainFragment().getMainWebView()).getLastLoadedUrl();
    }

    /** Waits until the selected home tab's list page has loaded a URL containing the given text. */
    static String waitForList(MainActivity activity, String part) throws InterruptedException {
        waitFor(() -> activity.getMainFragment().getMainWebView() != null
                && String.valueOf(listUrl(activity)).contains(part));
        return listUrl(activity);
    }
}
