/*
 * Checks the drawer of the home screen against the test backend. A logged-out drawer sends the
 * name tap to LogInActivity. After login, the server's user info, unread badge and followed boards
 * reach the drawer and the tabs. The night button recolours every live screen, not only the home.
 * A board link in the drawer opens its theme's tabs with that board selected. Views are read after
 * waitFor, because server answers arrive asynchronously.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.tabTitles;
import static com.galravia.android.ui.HomeScreen.waitFor;
import static com.galravia.android.ui.HomeScreen.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.drawable.ColorDrawable;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

/** The drawer (ui.fragment.MenuFragment) of ui.MainActivity: login, the user's info, night mode. */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    /**
     * Each test gets its own backend, started in setUp and stopped in tearDown.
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
    public void loggedOutDrawerOffersLogin() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.openDrawer(home);

        TextView name = home.findViewById(R.id.menu_header_name);
        // Before login the name field shows the R.string.notLogIn text.
        assertEquals(home.getString(R.string.notLogIn), name.getText().toString());
        name.performClick();
        // The name doubles as the login button while logged out.
        assertEquals(LogInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void loggedInDrawerShowsTheServersUserInfoAndUnreadCount() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");

        // Login stores the user name right away, while the drawer's other fields come from a later
        // answer.
        assertEquals("alice", new ConfigurationManager(home).getUserName());
        TextView fans = home.findViewById(R.id.menu_header_follower);
        TextView grade = home.findViewById(R.id.menu_header_grade);
        // Waits until the grade text arrives, then reads the name and fan count directly.
        waitFor(() -> grade.getText().toString().equals("工分 5"));
        // trim() lets the name pass even if the view pads it with whitespace.
        assertEquals("alice", ((TextView) home.findViewById(R.id.menu_header_name)).getText().toString().trim());
        assertEquals("粉丝 1", fans.getText().toString());
        // alice has one unread message: the badge shows on the menu button and in the drawer
        waitFor(() -> home.getMsgTipsView().getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, home.findViewById(R.id.menu_msg_tips).getVisibility());
        // the home tabs now are the boards alice follows, in her order
        waitFor(() -> tabTitles(home).subList(0, 4).equals(Arrays.asList("我的首页", "旅行游记", "美食天地", "职场人生")));
    }

    @Test
    public void nightButtonSwitchesEveryLiveScreen() throws Exception {
        MainActivity home = HomeScreen.start().get();
        // A second live activity shows that the switch reaches screens other than the one tapped.
        LogInActivity other = Robolectric.buildActivity(LogInActivity.class).setup().get();
        HomeScreen.openDrawer(home);
        TextView nightBtn = home.findViewById(R.id.menu_readModelBtn);
        assertEquals("夜间模式", nightBtn.getText().toString());

        // The first click switches to the night colours (the _n resources), and the second click
        // returns to the _d colours.
        nightBtn.performClick();
        assertEquals("白天模式", nightBtn.getText().toString());
        assertEquals(color(home, R.color.nav_bg_n), background(home.findViewById(R.id.main_nav)));
        assertEquals(color(home, R.color.nav_bg_n), background(home.findViewById(R.id.menu_headerView)));
        assertEquals(color(home, R.color.view_bg_n), background(other.findViewById(R.id.logIn_layout)));

        nightBtn.performClick();
        assertEquals("夜间模式", nightBtn.getText().toString());
        assertEquals(color(home, R.color.nav_bg_d), background(home.findViewById(R.id.main_nav)));
        assertEquals(color(home, R.color.view_bg_d), background(other.findViewById(R.id.logIn_layout)));
    }

    @Test
    public void boardLinkInTheDrawerOpensItsThemeWithTheBoardSelected() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.openDrawer(home);
        // The ad header appears only after the drawer's ad answer has arrived.
        waitFor(() -> home.findViewById(R.id.menu_ad_header) != null);
        // "活动专区" links to /f_101.htm: the server names the board's theme (生活, 6), which the
        // app accepts only because R.array.themeNames lists it
        ((TextView) home.findViewById(R.id.menu_ad_header)).performClick();

        // The tabs become the theme's boards, led by "全部".
        waitFor(() -> tabTitles(home).equals(Arrays.asList("全部", "美食天地", "旅行游记")));
        assertEquals("美食天地", home.getMainFragment().currentBoardModel().getBoardName());
        // The selected board's list request must carry forum_id=101.
        waitForList(home, "forum_id=101");
        // Opening the board closes the drawer.
        assertFalse(((DrawerLayout) home.findViewById(R.id.mainDrawer)).isDrawerOpen(Gravity.START));
    }

    private static int color(MainActivity activity, int colorId) {
        return activity.getResources().getColor(colorId);
    }

    private static int background(View view) {
        // The cast requires a plain colour background and throws ClassCastException on any other
        // drawable.
        return ((ColorDrawable) view.getBackground()).getColor();
    }
}
