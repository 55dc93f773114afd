/*
 * Tests tag following in two places, each against a fresh local server: the tag management screen
 * reached from the home More panel, and the tag list screen reached from a topic's tag link.
 * moreItem and openTagManage drive the panel. tags flattens the expandable list's adapter into
 * strings of the form group:tag+,tag-, so a whole screen state compares as one list, and tagButton
 * builds a child row to reach its follow button. Assertions check both the screen and the
 * followed-tag set of the logged-in account in the server's store.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v7.widget.RecyclerView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.model.TagModel;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tags: following them in ui.TagManageActivity (home More) and a tag's list in ui.TagListActivity. */
@RunWith(RobolectricTestRunner.class)
public class TagTest {

    /**
     * Started before and stopped after each test, so follows made in one test do not carry over.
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
    public void tagManagementFollowsTheBoardsTagsAndTheNextOpenShowsThem() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.clickTab(home, "美食天地");
        HomeScreen.waitForList(home, "forum_id=101");
        moreItem(home, "标签管理");
        // While logged out, the 标签管理 item starts the login screen instead of tag management.
        AppRun.next(LogInActivity.class);
        home.findViewById(R.id.fragment_homeMore_btn).performClick(); // the panel stays open for this item
        // The panel is a fragment tagged HomeMoreFragment; its removal shows the panel closed.
        waitFor(() -> home.getFragmentManager().findFragmentByTag("HomeMoreFragment") == null);

        HomeScreen.logIn(home, "alice", "alice123");
        // Logging in reloads the home tabs; waiting for 职场人生 keeps the next tab click from hitting
        // the old tab set.
        waitFor(() -> HomeScreen.tabTitles(home).contains("职场人生")); // the tabs are alice's boards now
        HomeScreen.clickTab(home, "美食天地");
        HomeScreen.waitForList(home, "forum_id=101");
        TagManageActivity manage = openTagManage(home);
        // The theme list's position 5 reads 生活.
        assertEquals("生活", ((ListView) manage.findViewById(R.id.tagManage_themeLv)).getAdapter().getItem(5));
        ListView boards = manage.findViewById(R.id.tagManage_boardLv); // the home board's theme
        // The board list belongs to the home board's theme: two boards, the second being 旅行游记.
        assertEquals(2, boards.getAdapter().getCount());
        assertEquals("旅行游记", boards.getAdapter().getItem(1));
        // Each group lists its tags with + for followed and - for not; at first none are followed.
        assertEquals(Arrays.asList("菜系:川菜-,粤菜-", "场景:家常-"), tags(manage));

        tagButton(manage, 0, 0).performClick();
        // Following the first tag of the first group flips only that tag to +.
        waitFor(() -> tags(manage).get(0).equals("菜系:川菜+,粤菜-"));
        assertEquals(manage.getString(R.string.attentionAddSuccess), AppRun.toast(manage));
        // The store's entry at index 1 is the logged-in account, and tag 1001 is now in its
        // followed set.
        assertTrue(server.store().users.get(1).followedTags.contains(1001));

        boards.performItemClick(null, 1, 1);
        // Tapping the second board replaces all groups with that board's single group.
        waitFor(() -> tags(manage).equals(Arrays.asList("目的地:国内-,海外-")));

        TagManageActivity again = openTagManage(home);
        // A new open shows the home board again, and the earlier follow is still marked.
        assertEquals(Arrays.asList("菜系:川菜+,粤菜-", "场景:家常-"), tags(again));
        tagButton(again, 0, 0).performClick();
        // A second tap on the same button unfollows, on screen and in the store.
        waitFor(() -> tags(again).get(0).equals("菜系:川菜-,粤菜-"));
        assertFalse(server.store().users.get(1).followedTags.contains(1001));
    }

    @Test
    public void aTopicsTagLinkOpensThatTagsListOfTheBoardWithItsFollowButton() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        WebView homeList = home.getMainFragment().getMainWebView();
        // Waits for the home list to load a recommend page, so the tag link exists before it is
        // tapped.
        waitFor(() -> String.valueOf(shadowOf(homeList).getLastLoadedUrl()).contains("act=recommend"));
        AppRun.tapLink(homeList, "tag_id=1004");
        TagListActivity tagList = AppRun.next(TagListActivity.class);
        // The header shows the tag's name prefixed by 标签：#.
        assertEquals("标签：#国内", ((TextView) tagList.findViewById(R.id.tagList_tv)).getText().toString());

        Button follow = tagList.findViewById(R.id.tagList_btn);
        // The follow button stays hidden until the screen is ready, so the test waits for it to
        // become visible.
        waitFor(() -> follow.getVisibility() == View.VISIBLE);
        assertEquals("关注", follow.getText().toString());
        WebView list = tagList.getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(list).getLastLoadedUrl()).contains("act=forum"));
        String url = shadowOf(list).getLastLoadedUrl();
        // The list page is requested for the topic's board together with the tag id.
        assertTrue(url, url.contains("forum_id=102") && url.contains("tag_id=1004"));
        String page = AppRun.page(url);
        assertTrue(page.contains("云南七日游路线分享"));
        assertFalse(page.contains("第一次去西藏要准备什么？")); // the board's topic without that tag
        // The board page carries no tag links.
        assertFalse(page.contains("tag_id=1004")); // a board's page links no tags: the app would not follow them

        follow.performClick();
        // After following, the label changes to 已关注 and the store records tag 1004.
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(server.store().users.get(1).followedTags.contains(1004));
        // A topic link in the tag list opens the topic screen.
        AppRun.tapLink(list, "/t_102_5002_");
        AppRun.next(com.galravia.android.ui.topic.DetailActivity.class);
    }

    /** Home More → 标签管理 once logged in; answers the screen once the board's tags arrived. */
    private static TagManageActivity openTagManage(MainActivity home) throws InterruptedException {
        moreItem(home, "标签管理");
        TagManageActivity manage = AppRun.next(TagManageActivity.class);
        // The tag groups arrive asynchronously; an empty list means they have not loaded yet.
        waitFor(() -> !tags(manage).isEmpty());
        return manage;
    }

    /** Opens the home More panel (unless open) and taps its item with this title. */
    private static void moreItem(MainActivity home, String title) throws InterruptedException {
        // Opens the panel only when its recycler is absent from the screen.
        if (home.findViewById(R.id.fragment_homeMore_recycler) == null) {
            home.findViewById(R.id.main_more).performClick();
        }
        // The panel builds its list asynchronously after the tap.
        waitFor(() -> home.findViewById(R.id.fragment_homeMore_recycler) != null);
        RecyclerView panel = home.findViewById(R.id.fragment_homeMore_recycler);
        for (int i = 0; i < panel.getChildCount(); i++) {
            TextView text = panel.getChildAt(i).findViewById(R.id.item_homeMore_tv);
            // Matches the trimmed item text by suffix; the first matching row is clicked.
            if (text.getText().toString().trim().endsWith(title)) {
                panel.getChildAt(i).performClick();
                return;
            }
        }
        // Fails the test when the panel offers no item with that title.
        throw new AssertionError(title + " not offered");
    }

    /** The tag groups shown, as "group:tag+,tag-" (+ followed). */
    private static List<String> tags(TagManageActivity manage) {
        ExpandableListAdapter adapter = ((ExpandableListView) manage.findViewById(R.id.tagManage_tagLv)).getExpandableListAdapter();
        List<String> groups = new ArrayList<>();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            // Builds each group's header view from the adapter without a parent and reads its text
            // as the group name.
            StringBuilder group = new StringBuilder(((TextView) adapter.getGroupView(g, true, null, null)).getText()).append(':');
            for (int c = 0; c < adapter.getChildrenCount(g); c++) {
                TagModel tag = (TagModel) adapter.getChild(g, c);
                // A comma goes before every tag but the first, for example 菜系:川菜+,粤菜-.
                group.append(c == 0 ? "" : ",").append(tag.getTagName()).append(tag.isAttention() ? '+' : '-');
            }
            groups.add(group.toString());
        }
        return groups;
    }

    /** The follow button of a tag as the list shows it. */
    private static View tagButton(TagManageActivity manage, int group, int child) {
        ExpandableListView list = manage.findViewById(R.id.tagManage_tagLv);
        // Asks the adapter for a fresh child view with the list as parent and returns its follow
        // button.
        return list.getExpandableListAdapter().getChildView(group, child, false, null, list).findViewById(R.id.item_tag_btn);
    }
}
