/*
 * Drives the serial-story screens under Robolectric, on a phone-sized screen, with a fresh backend
 * per test. The post screen picks a story through SelectCatalogFragment, whose page can lead to
 * CatalogActivity to create a new story. Publishing adds a paragraph to the chosen story as a
 * reply and opens the story page. That page in turn leads to the catalog editor, its permission
 * and sort screens, and the next-paragraph button. The tests check the server's Store after each
 * save, and the story page's HTML for order and titles.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static com.galravia.android.ui.topic.PostTopicTest.type;
import static com.galravia.android.ui.topic.QuestionTest.returnResult;
import static com.galravia.android.ui.topic.ReadTopicTest.loaded;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.fragment.SelectCatalogFragment;
import com.galravia.android.widget.draglist.AD_DragBase;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Collections;

/** Writing a serial story: home 写故事 → its catalog → paragraphs; the story's catalog managed from its page. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h800dp") // the catalog screen finds its title field on the list's second row, shown on a phone-sized screen
public class StoryTest {

    /**
     * A new server per test, stopped after it.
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

    /** Taps the story button of the post screen and answers the page of the catalog picker it opens. */
    private static String catalogPicker(PostTopicActivity story) throws Exception {
        // Tapping the story button adds the picker fragment asynchronously, so it is polled for by
        // its tag before its web view's page is awaited.
        story.findViewById(R.id.post_topic_board).performClick();
        waitFor(() -> story.getFragmentManager().findFragmentByTag("SelectCatalogFragment") != null);
        return loaded(((SelectCatalogFragment) story.getFragmentManager().findFragmentByTag("SelectCatalogFragment"))
                .selectCatalogWebView(), "act=myTale");
    }

    /** The catalog's title field, on the second row of its list. */
    private static EditText title(CatalogActivity catalog) {
        // Uses getChildAt(1), which counts only laid-out rows, so the lookup relies on the second
        // row being on screen.
        return ((ExpandableListView) catalog.findViewById(R.id.catalog_lv)).getChildAt(1).findViewById(R.id.item_catalog_et);
    }

    @Test
    public void storyIsCreatedPickedAndWrittenParagraphByParagraph() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        AppRun.withText(home, "写故事").performClick();
        PostTopicActivity story = AppRun.next(PostTopicActivity.class);
        TextView storyButton = story.findViewById(R.id.post_topic_board);
        // Before any choice, the story button shows the user's most recent story.
        waitFor(() -> "长夜行".contentEquals(storyButton.getText())); // her latest story

        // a new catalog: created from the picker, then chosen
        String picker = catalogPicker(story);
        // Finds the create link in the picker page's HTML and taps it.
        AppRun.tap(story.getActivityWebView(), AppRun.link(picker, AppRun.page(picker), "act=createTale"));
        CatalogActivity catalog = AppRun.next(CatalogActivity.class);
        title(catalog).setText("海边小镇");
        AppRun.withText(catalog, "保存").performClick();
        waitFor(() -> "海边小镇".contentEquals(storyButton.getText()));
        // Passes the catalog screen's result back to the post screen, as the platform would on
        // return.
        returnResult(catalog, story);
        // The new story is the server's last topic, with type 3.
        Store.Topic town = server.store().topics.get(server.store().topics.size() - 1);
        assertEquals(3, town.type);
        assertEquals("海边小镇", town.title);

        // back to the older story, which gets the paragraph
        picker = catalogPicker(story);
        // Chooses the older story by matching part of its URL-encoded title in the link.
        AppRun.tap(story.getActivityWebView(), AppRun.link(picker, AppRun.page(picker), "title=%E9%95%BF"));
        waitFor(() -> "长夜行".contentEquals(storyButton.getText()));
        type(story, R.id.post_topic_titleEt, "第三章 归途");
        type(story, R.id.post_topic_contentEt, "天亮的时候，他看见了家。");
        AppRun.withText(story, "发布").performClick();
        DetailActivity page = AppRun.next(DetailActivity.class);
        // Publishing opens the story page of topic 5008; the paragraph is its last reply, with the
        // typed title.
        assertEquals(5008, page.getDetailTopicId());
        Store.Topic tale = server.store().topic(5008);
        assertEquals("第三章 归途", tale.replies.get(tale.replies.size() - 1).title);
        assertTrue(AppRun.page(loaded(page, "act=taleDetail&")).contains("第三章 归途"));

        // the story page's own button adds the next paragraph
        AppRun.find(page.getWindow().getDecorView(), ImageButton.class,
                button -> shadowOf(button.getDrawable()).getCreatedFromResId() == R.mipmap.detail_add_paragraph).performClick();
        PostTopicActivity next = AppRun.next(PostTopicActivity.class);
        // The next post screen comes with the story already picked, shown with a leading '#'.
        assertEquals("#长夜行", ((TextView) next.findViewById(R.id.post_topic_board)).getText().toString());
        type(next, R.id.post_topic_contentEt, "尾声，一切如常。");
        AppRun.withText(next, "发布").performClick();
        waitFor(next::isFinishing);
        Store.Reply added = tale.replies.get(tale.replies.size() - 1);
        assertEquals("尾声，一切如常。", added.content);
        // The finished post screen returns the new reply's id as "postId" in its result intent.
        assertEquals(added.id, shadowOf(next).getResultIntent().getIntExtra("postId", 0));
    }

    @Test
    public void storyPageEditsTheCatalogItsPermissionAndParagraphOrder() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity page = ReadTopicTest.open(home, "/t_401_5008_");
        String url = loaded(page, "act=taleDetail&");
        AppRun.tapLink(page.getActivityWebView(), "act=editTale&");
        CatalogActivity catalog = AppRun.next(CatalogActivity.class);
        ExpandableListView rows = catalog.findViewById(R.id.catalog_lv);
        // Waits for the adapter to show both groups before clicking rows.
        waitFor(() -> rows.getExpandableListAdapter() != null && rows.getExpandableListAdapter().getGroupCount() == 2);

        // permission: 仅作者可编辑, saved at once
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 1)), 0);
        PermissionActivity permission = AppRun.next(PermissionActivity.class);
        ((ListView) permission.findViewById(R.id.permission_lv)).performItemClick(null, 1, 1);
        AppRun.withText(permission, "保存").performClick();
        waitFor(() -> server.store().topic(5008).permission == 2);

        // paragraph order: the two chapters swapped, and the story page follows
        rows.performItemClick(null, rows.getFlatListPosition(ExpandableListView.getPackedPositionForChild(1, 0)), 0);
        SortParagraphActivity sort = AppRun.next(SortParagraphActivity.class);
        AD_DragBase<?> order = (AD_DragBase<?>) ((ListView) sort.findViewById(R.id.sort_paragraph_lv)).getAdapter();
        waitFor(() -> order.getCount() == 2);
        // Reversing the adapter's backing list swaps the two chapters; saving sends that order.
        Collections.reverse(order.getTs());
        AppRun.withText(sort, "保存").performClick();
        waitFor(sort::isFinishing);
        String story = AppRun.page(url);
        // After the save, the story page renders chapter two before chapter one.
        assertTrue(story.indexOf("第二章 雨夜") < story.indexOf("第一章 启程"));

        // the catalog's new title
        EditText title = title(catalog);
        assertEquals("长夜行", title.getText().toString());
        title.setText("长夜行（修订）");
        AppRun.withText(catalog, "保存").performClick();
        waitFor(() -> "长夜行（修订）".equals(server.store().topic(5008).title));
    }

    @Test
    public void storyBarsCollectButtonLiesApartFromItsCommentButton() throws Exception {
        DetailActivity page = ReadTopicTest.open(HomeScreen.start().get(), "/t_401_5008_");
        // Waits until the bar is laid out, since hit rects of unmeasured views are empty.
        waitFor(() -> page.findViewById(R.id.detail_function_btn) != null
                && page.findViewById(R.id.detail_function_btn).getWidth() > 0);
        View comment = page.findViewById(R.id.detail_function_btn);

        Rect collect = new Rect();
        Rect commentBox = new Rect();
        page.findViewById(R.id.topicDetail_collect).getHitRect(collect);
        comment.getHitRect(commentBox);
        // The two hit rectangles must not overlap; the message prints both when they do.
        assertFalse(collect + " " + commentBox, Rect.intersects(collect, commentBox));
    }
}
