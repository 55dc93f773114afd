/*
 * Drives the topic search screen end to end under Robolectric against a local backend server
 * started fresh for each test. setUp opens the home screen, taps its search button once it shows a
 * keyword, and keeps the search activity and its results WebView, which every test and helper
 * reads afterwards. Tests act through the search box, the record list of hot words and history,
 * and the type dialog and tabs. They check the URL the results WebView last loaded and the topic
 * ids parsed from the page served at that URL.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.androidkun.xtablayout.XTabLayout;
import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;
import com.optimus.edittextfield.EditTextField;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Searching topics (ui.SearchTopicActivity) from the home search box. */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    /**
     * Started in setUp and stopped in tearDown, so each test sees the server's seeded data
     * unchanged by earlier tests.
     */
    private BackendServer server;
    /**
     * Captured once in setUp; every helper looks up views inside this activity.
     */
    private SearchTopicActivity search;
    /**
     * The results WebView whose last loaded URL shows which search ran and with which filters.
     */
    private WebView results;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        MainActivity home = HomeScreen.start().get();
        Button box = home.findViewById(R.id.main_search);
        // The button's text is filled in asynchronously, so the click is held back until it reads
        // 红烧肉.
        waitFor(() -> "红烧肉".equals(box.getText().toString()));
        box.performClick();
        // AppRun.next hands back the activity of that class that the click started.
        search = AppRun.next(SearchTopicActivity.class);
        results = search.getActivityWebView();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theKeywordsTopicsAreListedAndOneOpens() throws Exception {
        // Before any search the list holds the header 热门搜索 and three hot words in this order;
        // records() flattens each row, so the header counts as one entry.
        waitFor(() -> records().equals(Arrays.asList("热门搜索", "红烧肉", "云南旅游", "跳槽")));
        searchFor("云南");
        // Searching 云南 by the default type lists exactly topic 5002.
        assertEquals(Arrays.asList(5002), shownTopics());
        AppRun.tapLink(results, "/t_102_5002_");
        // The default 0 in getIntExtra makes a missing topicId extra fail the comparison.
        assertEquals(5002, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));

        // a hot word searches by itself
        searchBox().performClick();
        // Tapping a hot word runs its search directly, with no press of the keyboard's search key.
        record("跳槽").performClick();
        // That search's URL carries type=3, and it lists only topic 5004.
        assertTrue(waitForResults().contains("type=3"));
        assertEquals(Arrays.asList(5004), shownTopics());
    }

    @Test
    public void theSearchTypeAndTheThemeAndBoardTabsNarrowTheResults() throws Exception {
        searchFor("火候");
        // The default search type matches no topic for 火候, so the list is empty.
        assertEquals(Arrays.asList(), shownTopics()); // by title
        search.findViewById(R.id.search_topic_nav_type).performClick();
        // The type picker opens as a dialog, so the test waits until Robolectric's latest dialog
        // is showing.
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog types = ShadowDialog.getLatestDialog();
        ListView list = types.findViewById(R.id.dialog_search_type_lv);
        // Picks position 1 without a row view; the new URL must carry type=1, and the nav label
        // changes to that option's text.
        list.performItemClick(null, 1, 1); // 标题+首楼
        assertTrue(waitForResults().contains("type=1"));
        assertEquals("标题+首楼", ((TextView) search.findViewById(R.id.search_topic_nav_type)).getText().toString());
        assertEquals(Arrays.asList(5001), shownTopics());

        search.findViewById(R.id.search_topic_nav_type).performClick();
        // The same dialog instance is shown again, so the test waits on it instead of looking for
        // a new latest dialog.
        waitFor(types::isShowing);
        list.performItemClick(null, 2, 2); // 发帖人
        // Consumes the reload that picking 发帖人 causes, so the next searchFor waits for its own,
        // later page.
        waitForResults();
        searchFor("bob");
        // shownTopics follows page order, and sorted makes the comparison independent of it.
        assertEquals(Arrays.asList(5002, 5005, 5006), sorted(shownTopics()));
        XTabLayout themes = search.findViewById(R.id.searchTopic_theme);
        // Tab index 6 sends category_id=6 and narrows the three topics to 5002 and 5006.
        themes.getTabAt(6).select(); // 生活
        assertTrue(waitForResults().contains("category_id=6"));
        assertEquals(Arrays.asList(5002, 5006), sorted(shownTopics()));
        themes.getTabAt(4).select(); // 影视
        assertTrue(waitForResults().contains("category_id=4"));
        assertEquals(Arrays.asList(5005), shownTopics());
        XTabLayout boards = search.findViewById(R.id.searchTopic_board);
        // Board tabs only appear after a theme is chosen, so the test waits until a second board
        // tab exists before selecting it.
        waitFor(() -> boards.getTabAt(1) != null);
        boards.getTabAt(1).select(); // 影视剧评
        // Selecting board tab 1 adds forum_id=301, and topic 5005 remains.
        assertTrue(waitForResults().contains("forum_id=301"));
        assertEquals(Arrays.asList(5005), shownTopics());
    }

    @Test
    public void theHistoryRepeatsAPastSearchAndItsClearingEmptiesIt() throws Exception {
        searchFor("红烧肉");
        // Two searches in a row each add an entry to the history.
        searchFor("跳槽");
        searchBox().performClick();
        waitFor(() -> records().containsAll(Arrays.asList("历史搜索", "跳槽", "红烧肉")));
        // 红烧肉 is also a hot word, so lastIndexOf picks its history row; the later search 跳槽 must
        // come before it.
        assertTrue(records().indexOf("跳槽") < records().lastIndexOf("红烧肉"));
        record("红烧肉").performClick();
        // The keyword travels URL-encoded as UTF-8 bytes in keyWord.
        assertTrue(waitForResults().contains("keyWord=%E7%BA%A2%E7%83%A7%E8%82%89"));
        assertEquals(Arrays.asList(5001), shownTopics());

        searchBox().performClick();
        waitFor(() -> records().contains("历史搜索"));
        RecyclerView recycler = search.findViewById(R.id.searchTopic_recycler);
        // The header rows' positions are not fixed, so every row is checked and only a visible
        // clear button is tapped.
        for (int i = 0; i < recycler.getChildCount(); i++) {
            View clear = recycler.getChildAt(i).findViewById(R.id.item_recordHeader_btn);
            if (clear != null && clear.getVisibility() == View.VISIBLE) {
                clear.performClick();
            }
        }
        waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        // Confirms the clearing in the dialog that the clear button opens.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        waitFor(() -> !records().contains("历史搜索"));
        // The history persisted through ConfigurationManager must be empty as well, not just the
        // on-screen list.
        assertEquals("", new ConfigurationManager(search).manageSearchRecord(""));
    }

    @Test
    public void anEmptyKeywordIsNotSearched() throws Exception {
        searchBox().setText("  ");
        // A keyword of blanks only, submitted with the keyboard's search key.
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertEquals("请输入关键字", AppRun.toast(search));
        // Lets a second pass so that a late search load would show up in the last loaded URL.
        AppRun.settle(java.time.Duration.ofSeconds(1));
        // String.valueOf turns a null URL into text, so the check also passes when nothing was
        // ever loaded.
        assertFalse(String.valueOf(shadowOf(results).getLastLoadedUrl()).contains("act=search"));
    }

    private EditTextField searchBox() {
        // The predicate accepts any match, so the first EditTextField in the window is taken.
        return AppRun.find(search.getWindow().getDecorView(), EditTextField.class, box -> true);
    }

    /** Types the keyword and presses the keyboard's search key; waits for the results page. */
    private void searchFor(String keyWord) throws InterruptedException {
        searchBox().setText(keyWord);
        searchBox().onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        // Blocks until a new results page loads, so the caller can read shownTopics straight away.
        waitForResults();
    }

    /** Waits until the result list loaded a search page it did not show before; answers its URL. */
    private String waitForResults() throws InterruptedException {
        // The URL before the wait; a load counts only if it differs from this one and is a search
        // page.
        String before = shadowOf(results).getLastLoadedUrl();
        waitFor(() -> !String.valueOf(shadowOf(results).getLastLoadedUrl()).equals(before)
                && String.valueOf(shadowOf(results).getLastLoadedUrl()).contains("act=search"));
        // Returns the new URL so callers can check its query parameters.
        return shadowOf(results).getLastLoadedUrl();
    }

    /** The topic ids the result page lists, in its order. */
    private List<Integer> shownTopics() throws Exception {
        // Fetches the HTML served at the last URL and matches each list item id of the form t
        // followed by digits, for example id="t5002" gives 5002.
        Matcher topic = Pattern.compile("<li id=\"t(\\d+)\"").matcher(AppRun.page(shadowOf(results).getLastLoadedUrl()));
        List<Integer> ids = new ArrayList<>();
        while (topic.find()) {
            ids.add(Integer.parseInt(topic.group(1)));
        }
        return ids;
    }

    private static List<Integer> sorted(List<Integer> ids) {
        // Sorts in place in natural order and returns the same list.
        ids.sort(null);
        return ids;
    }

    /** The texts of the hot word and history list. */
    private List<String> records() {
        RecyclerView recycler = search.findViewById(R.id.searchTopic_recycler);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Each row's views are flattened into one string, so a row reads as its whole visible
            // text.
            texts.add(texts(recycler.getChildAt(i)));
        }
        return texts;
    }

    private View record(String text) {
        RecyclerView recycler = search.findViewById(R.id.searchTopic_recycler);
        for (int i = 0; i < recycler.getChildCount(); i++) {
            // Compares the whole flattened row text, so a header row whose text only contains the
            // word does not match.
            if (texts(recycler.getChildAt(i)).equals(text)) {
                return recycler.getChildAt(i).findViewById(R.id.item_record_btn);
            }
        }
        // Fails the test, naming the text, when no row matches.
        throw new AssertionError(text + " not listed");
    }

    private static String texts(View item) {
        if (item instanceof TextView) {
            // A TextView, which includes Buttons, ends the recursion with its trimmed text.
            return ((TextView) item).getText().toString().trim();
        }
        StringBuilder text = new StringBuilder();
        // Depth-first over a ViewGroup's children, concatenated without separators; any other view
        // contributes nothing.
        for (int i = 0; item instanceof android.view.ViewGroup && i < ((android.view.ViewGroup) item).getChildCount(); i++) {
            text.append(texts(((android.view.ViewGroup) item).getChildAt(i)));
        }
        return text.toString();
    }
}
