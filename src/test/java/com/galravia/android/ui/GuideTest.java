/*
 * Robolectric tests of the first-use guide over the home screen, each with its own backend server
 * and with the privacy agreement already stored in the libaLife preferences. Unlike
 * HomeScreen.start, they build MainActivity directly and do not mark the guide as seen, so
 * GuideFragment is present on the first start. One test closes the guide with a tap, checks that
 * the drawer unlocks, then builds a new activity to show the guide stays gone. The other closes it
 * with back and checks the activity keeps running.
 */
package com.galravia.android.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Fragment;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;

/** The first-use home guide: shown over the home once, closed by a tap or back, never again. */
@RunWith(RobolectricTestRunner.class)
public class GuideTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // commit writes the flag synchronously, so it is stored before MainActivity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("libaLife", Context.MODE_PRIVATE).edit()
                .putBoolean("agreePrivacy", true).commit();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void homeGuideShowsOnceAndATapClosesIt() throws Exception {
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity activity = first.get();
        Fragment guide = activity.getFragmentManager().findFragmentByTag("GuideFragment");
        assertTrue(guide.getView().isShown());
        DrawerLayout drawer = activity.findViewById(R.id.mainDrawer);
        // While the guide shows, the start drawer is locked closed and cannot be swiped open over
        // it.
        assertEquals(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, drawer.getDrawerLockMode(Gravity.START));

        guide.getView().performClick();
        // Runs a second of looper time so the guide's removal completes before the fragment is
        // looked up.
        AppRun.settle(Duration.ofSeconds(1));

        assertNull(activity.getFragmentManager().findFragmentByTag("GuideFragment"));
        assertEquals(DrawerLayout.LOCK_MODE_UNLOCKED, drawer.getDrawerLockMode(Gravity.START));
        first.pause().stop().destroy();
        // A fresh activity after destroying the first shows whether "seen" was persisted, not just
        // held in the old instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertNull(again.getFragmentManager().findFragmentByTag("GuideFragment"));
    }

    @Test
    public void backClosesTheGuideNotTheApp() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

        activity.onBackPressed();
        AppRun.settle(Duration.ofSeconds(1));

        assertNull(activity.getFragmentManager().findFragmentByTag("GuideFragment"));
        assertFalse(activity.isFinishing());
    }
}
