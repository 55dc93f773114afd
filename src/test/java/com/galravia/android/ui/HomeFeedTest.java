/*
 * Robolectric tests of the home feed, each against its own backend server, start the home through
 * HomeScreen.start and check which list URL the main WebView loads. A list URL is LIST plus an
 * act, board or theme ids, a layout version v and an order. v is 27 after picking 图文版 and 23 after
 * 经典版, and order becomes 2 after 最新发帖, so each setting change is checked by the URL the list
 * reloads with. Picker and panel items are found by their text. Load failures come from stopping
 * the server or from handing a built WebResourceError to the WebView's client.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.clickTab;
import static com.galravia.android.ui.HomeScreen.listUrl;
import static com.galravia.android.ui.HomeScreen.tabTitles;
import static com.galravia.android.ui.HomeScreen.waitFor;
import static com.galravia.android.ui.HomeScreen.waitForList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/** The home feed of ui.MainActivity: tabs from the server, the theme picker, the "more" panel, refresh. */
@RunWith(RobolectricTestRunner.class)
public class HomeFeedTest {

    /**
     * Shared prefix of every list URL. The tests compare whole URLs, so parameter order matters.
     */
    private static final String LIST = "https://m.board.example/newService/module.php?act=";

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
    public void homeTabsComeFromTheServerAndEachTabLoadsItsList() throws Exception {
        MainActivity home = HomeScreen.start().get();

        // "我的首页", the server's default boards, then the themes of R.array.themeNames
        List<String> titles = tabTitles(home);
        assertEquals(Arrays.asList("我的首页", "美食天地", "情感倾诉", "影视剧评", "文学"), titles.subList(0, 5));
        // The first tab is selected at start, so its recommend list loads with v=27 and order 1.
        assertEquals(LIST + "recommend&v=27&order=1", waitForList(home, "recommend"));

        clickTab(home, "美食天地");
        // A board tab's list is act=forum with tag_id 0 and the board's forum_id, 101 here.
        assertEquals(LIST + "forum&tag_id=0&forum_id=101&v=27&order=1", waitForList(home, "forum_id=101"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // the fonts' real sizes
    @Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void thePostBarsFourButtonsEachShowTheirWholeLabelOnOneLine() throws Exception {
        MainActivity home = HomeScreen.start().get();

        ViewGroup postBar = home.findViewById(R.id.fragment_main_postRl);
        List<String> labels = new ArrayList<>();
        for (int i = 0; i < postBar.getChildCount(); i++) {
            Button button = (Button) postBar.getChildAt(i);
            String label = button.getText().toString();
            labels.add(label);
            // Each label must fit on one line, and its laid-out height plus the compound top and
            // bottom padding must fit the button's height, so no label is clipped at 360dp width.
            assertEquals(label, 1, button.getLayout().getLineCount());
            assertTrue(label, button.getLayout().getHeight() + button.getCompoundPaddingTop()
                    + button.getCompoundPaddingBottom() <= button.getHeight());
        }
        // Exactly these four buttons, in this order.
        assertEquals(Arrays.asList("站队", "提问", "写故事", "发帖"), labels);
    }

    @Test
    public void themePickerShowsTheBoardsOfThePickedTheme() throws Exception {
        MainActivity home = HomeScreen.start().get();

        home.findViewById(R.id.fragment_main_theme).performClick();
        // The picker is a fragment added after the click, so its recycler is searched for until it
        // exists.
        waitFor(() -> home.findViewById(R.id.fragment_selectTheme_recycler) != null);
        RecyclerView themes = home.findViewById(R.id.fragment_selectTheme_recycler);
        item(themes, "生活").performClick();

        // Picking a theme replaces the tabs with 全部 followed by that theme's boards. 全部 loads
        // act=subject with the theme's category_id, 6 here.
        waitFor(() -> tabTitles(home).equals(Arrays.asList("全部", "美食天地", "旅行游记")));
        assertEquals(LIST + "subject&category_id=6&v=27&order=1", waitForList(home, "act=subject"));
        waitFor(() -> home.getFragmentManager().findFragmentByTag("SelectThemeFragment") == null);

        clickTab(home, "旅行游记");
        waitForList(home, "forum_id=102");
    }

    @Test
    public void morePanelSwitchesOrderAndClassicLayoutOfTheList() throws Exception {
        MainActivity home = HomeScreen.start().get();
        clickTab(home, "美食天地");
        waitForList(home, "forum_id=101");

        RecyclerView panel = openMore(home);
        assertEquals(Arrays.asList("经典版", "图文版", "最新回复", "最新发帖", "标签管理", "扫一扫"), texts(panel));
        item(panel, "最新发帖").performClick();
        // Only the order changes, from 1 to 2; the forum and v=27 stay.
        assertEquals(LIST + "forum&tag_id=0&forum_id=101&v=27&order=2", waitForList(home, "order=2"));
        waitFor(() -> home.getFragmentManager().findFragmentByTag("HomeMoreFragment") == null);

        item(openMore(home), "经典版").performClick();
        // Classic keeps the chosen order 2 and switches v from 27 to 23. ConfigurationManager then
        // answers true when asked with -1.
        assertEquals(LIST + "forum&tag_id=0&forum_id=101&v=23&order=2", waitForList(home, "v=23"));
        assertTrue(new ConfigurationManager(home).manageHomeListClassic(-1));

        // the recommend list offers only the layout switch, and was switched with the others
        waitFor(() -> home.getFragmentManager().findFragmentByTag("HomeMoreFragment") == null);
        clickTab(home, "我的首页");
        // The recommend tab reloads with v=23 too, while its order stays 1.
        assertEquals(LIST + "recommend&v=23&order=1", waitForList(home, "recommend"));
        panel = openMore(home);
        // The recommend panel has no order or tag items.
        assertEquals(Arrays.asList("经典版", "图文版", "扫一扫"), texts(panel));
        item(panel, "图文版").performClick();
        assertEquals(LIST + "recommend&v=27&order=1", waitForList(home, "v=27"));
    }

    @Test
    public void refreshReloadsWhatFailedToLoad() throws Exception {
        // With the server down before start, the tab request fails, and the tabs' refresh button
        // shows the internet error text instead of tabs.
        server.stop();
        MainActivity home = HomeScreen.start().get();
        TextView tabsRefresh = home.findViewById(R.id.fragment_main_refreshBtn);
        waitFor(() -> tabsRefresh.getVisibility() == View.VISIBLE);
        assertTrue(tabsRefresh.getText().toString().startsWith(home.getString(R.string.volley_error_internet)));

        // After a new server starts, a tap on refresh fetches the tabs, and the recommend list
        // follows.
        server = AppRun.startServer();
        tabsRefresh.performClick();
        waitFor(() -> tabTitles(home).contains("美食天地"));
        waitForList(home, "recommend");

        // the list page fails to load: its refresh button loads it again
        WebView web = home.getMainFragment().getMainWebView();
        // The load error is delivered by hand: a main-frame request for the list's current URL
        // plus ERROR_CONNECT, after which the list's own refresh button must be visible.
        shadowOf(web).getWebViewClient().onReceivedError(web, mainFrame(listUrl(home)), error(WebViewClient.ERROR_CONNECT));
        TextView listRefresh = ((View) web.getParent()).findViewById(R.id.fragment_mainList_refreshBtn);
        assertEquals(View.VISIBLE, listRefresh.getVisibility());
        listRefresh.performClick();
        // Refresh first blanks the page with about:blank, then loads the list URL again.
        assertEquals("about:blank", listUrl(home));
        assertEquals(LIST + "recommend&v=27&order=1", waitForList(home, "recommend"));
    }

    /**
     * Taps the more button and returns the panel's recycler once its fragment has been added.
     */
    private static RecyclerView openMore(MainActivity home) throws InterruptedException {
        home.findViewById(R.id.main_more).performClick();
        waitFor(() -> home.findViewById(R.id.fragment_homeMore_recycler) != null);
        return home.findViewById(R.id.fragment_homeMore_recycler);
    }

    /**
     * Only laid-out children are read, in display order; items scrolled out of view are left out.
     */
    private static List<String> texts(RecyclerView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            texts.add(text(list.getChildAt(i)));
        }
        return texts;
    }

    /** The item of a picker or panel whose text ends with the given title. */
    private static View item(RecyclerView list, String title) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (text(list.getChildAt(i)).endsWith(title)) {
                return list.getChildAt(i);
            }
        }
        // No child's text ends with the title, so the test fails naming it.
        throw new AssertionError(title + " not offered");
    }

    private static String text(View item) {
        // Picker items are TextViews themselves; panel items hold their text in item_homeMore_tv.
        // The text is trimmed before it is compared.
        TextView tv = item instanceof TextView ? (TextView) item : item.findViewById(R.id.item_homeMore_tv);
        return tv.getText().toString().trim();
    }

    private static WebResourceRequest mainFrame(String url) {
        // A main-frame GET for url with no headers, gesture or redirect, built by hand to pass to
        // onReceivedError.
        return new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return false; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Collections.emptyMap(); }
        };
    }

    private static WebResourceError error(int code) {
        // Carries the given code and a fixed connection-refused description.
        return new WebResourceError() {
            public int getErrorCode() { return code; }
            public CharSequence getDescription() { return "net::ERR_CONNECTION_REFUSED"; }
        };
    }
}
