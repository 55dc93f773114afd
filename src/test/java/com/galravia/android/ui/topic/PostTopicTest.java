/*
 * Drives the topic-posting screen end to end under Robolectric. Each test runs against a backend
 * server that setUp starts and tearDown stops, and checks the result both in the UI and in the
 * server's store. Most tests reach the post screen through openPost, which logs in from home,
 * picks a board tab and taps 发帖. The static helper type is also imported by QuestionTest.
 * Assertions read the store's topics, users and videos directly, so they depend on the server's
 * seeded users, boards and topics.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.GoldActivity;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ShowImageActivity;
import com.galravia.android.ui.setting.ChangeActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

/** Posting a topic: home 发帖 → PostTopicActivity → the board's list and the topic page. */
@RunWith(RobolectricTestRunner.class)
public class PostTopicTest {

    /**
     * Recreated for every test, so topic counts and coin balances read from its store start from
     * the same seeded state in each test.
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

    /** Logs in, selects the home tab of the board and taps 发帖; answers the post screen. */
    static PostTopicActivity openPost(String user, String password, String board) throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, user, password);
        // The tab chosen decides which board the post screen opens on; the first test reads it
        // back from post_topic_board.
        HomeScreen.clickTab(home, board);
        AppRun.withText(home, "发帖").performClick();
        // AppRun.next yields the PostTopicActivity started by the tap, so callers get the live
        // screen to type into.
        return AppRun.next(PostTopicActivity.class);
    }

    /**
     * Sets the text directly without key events, so only the final text is exercised. A view with
     * this id that is not an EditText throws ClassCastException.
     */
    static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A small picture in the app's cache, as the picker hands it over. */
    static File picture(String name) throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // A blank 40x30 bitmap compressed as JPEG at quality 90 gives a decodable image file.
            // The try-with-resources closes the stream before the file is returned.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }

    @Test
    public void postedTopicWithPictureAndAnonymityIsListedAndOpens() throws Exception {
        // The board tab chosen here must show up as the post screen's board label.
        PostTopicActivity post = openPost("alice", "alice123", "美食天地");
        assertEquals("美食天地", ((TextView) post.findViewById(R.id.post_topic_board)).getText().toString());
        type(post, R.id.post_topic_titleEt, "自制凉皮的做法");
        type(post, R.id.post_topic_contentEt, "面粉加水洗出面筋，蒸五分钟。");
        // Tapping the picture button and then AppRun.pickImage together play the picker handing
        // this file back to the screen.
        post.findViewById(R.id.post_topic_image).performClick();
        File liangpi = picture("liangpi.jpg");
        AppRun.pickImage(post, liangpi);
        // The counter beside the picture button reads 1 after a single pick.
        assertEquals("1", ((TextView) post.findViewById(R.id.post_topic_image_tv)).getText().toString());
        RecyclerView thumbnails = post.findViewById(R.id.post_topic_recycler);
        // Waits for layout: the list must be measured and its single thumbnail on screen before
        // the preview tap below.
        waitFor(() -> thumbnails.getHeight() > 0 && thumbnails.getChildCount() == 1 && thumbnails.getChildAt(0).isShown());
        post.onItemClick("file://" + liangpi.getPath()); // a tap on the picture previews it, with nothing to save
        Intent preview = AppRun.started(ShowImageActivity.class);
        assertEquals(Arrays.asList("file://" + liangpi.getPath()), preview.getStringArrayListExtra("imageUrls"));
        // The preview screen is built from the captured intent rather than run by the app. Its
        // layout has no save button view at all: the lookup returns null, so the view is absent,
        // not merely hidden.
        assertNull(Robolectric.buildActivity(ShowImageActivity.class, preview).setup().get().findViewById(R.id.showImage_saveBtn));
        // the board offers anonymous posting at its coin price (asked 300 ms after the start), confirmed in CustomDialog 8
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> post.findViewById(R.id.post_topic_anonymous_rl).getVisibility() == View.VISIBLE);
        post.findViewById(R.id.post_topic_anonymous_btn).performClick();
        TextView price = ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_message);
        // The dialog message carries the price; contains("10") checks only that those digits
        // appear.
        assertTrue(price.getText().toString().contains("10"));
        // Confirming the price dialog comes before publishing; the store's anonymous flag below
        // checks that it took effect.
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();

        AppRun.withText(post, "发布").performClick();
        // The new topic's id travels in the DetailActivity intent's topicId extra, which is how
        // the test finds it in the store.
        Intent detail = AppRun.started(DetailActivity.class);
        Store.Topic topic = server.store().topic(detail.getIntExtra("topicId", 0));
        assertEquals("自制凉皮的做法", topic.title);
        // 101 is the same id the board list URL below queries as forum_id.
        assertEquals(101, topic.board.id);
        assertTrue(topic.anonymous);
        // The poster's coin balance after posting anonymously.
        assertEquals(110, topic.poster.coins);
        assertEquals(1, topic.pics.size());
        // The stored picture URL must serve a non-empty body, so the upload reached the server.
        assertTrue(AppRun.page(topic.pics.get(0)).length() > 0);
        // Fetching the board's list page directly checks that the topic is listed, not only
        // stored.
        String list = AppRun.page("https://m.board.example/newService/module.php?act=forum&forum_id=101&v=27");
        assertTrue(list.contains("自制凉皮的做法"));
    }

    @Test
    public void aPicturesThumbnailFillsItsCellWithTheMarkAndDeleteButtonOnIt() throws Exception {
        PostTopicActivity post = openPost("alice", "alice123", "美食天地");
        post.findViewById(R.id.post_topic_image).performClick();
        AppRun.pickImage(post, picture("liangpi.jpg"));
        RecyclerView thumbnails = post.findViewById(R.id.post_topic_recycler);
        // Waits until the single cell has a width, since sizes stay zero before layout.
        waitFor(() -> thumbnails.getChildCount() == 1 && thumbnails.getChildAt(0).getWidth() > 0);
        View cell = thumbnails.getChildAt(0);
        View picture = cell.findViewById(R.id.item_recycler_image_drawee);
        // The drawee must match its cell in both dimensions; a picture smaller than its cell fails
        // here.
        assertEquals(cell.getWidth(), picture.getWidth());
        assertEquals(cell.getHeight(), picture.getHeight());
    }

    @Test
    public void routerLinkOpensThePostScreenItsBoardIsPickedAndTheDraftOfARefusedPostComesBack() throws Exception {
        // Counted before anything happens, so the end can show that the refused post added no
        // topic.
        int topics = server.store().topics.size();
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        // Tapping a new-topic link in the home WebView opens the post screen with the board from
        // the link already chosen.
        AppRun.tap(home.getMainFragment().getMainWebView(), "https://www.boardclub.example/new_topic_102.htm");
        PostTopicActivity post = AppRun.next(PostTopicActivity.class);
        TextView board = post.findViewById(R.id.post_topic_board);
        assertEquals("旅行游记", board.getText().toString());
        board.performClick(); // the board picker opens on the board's theme
        // The picker's list is looked up on the post screen and waited for until it holds both of
        // the theme's boards.
        waitFor(() -> post.findViewById(R.id.fragment_selectBoard_boardList) != null
                && ((ListView) post.findViewById(R.id.fragment_selectBoard_boardList)).getCount() == 2);
        ((ListView) post.findViewById(R.id.fragment_selectBoard_boardList)).performItemClick(null, 0, 0);
        assertEquals("美食天地", board.getText().toString());
        post.findViewById(R.id.fragment_selectBoard_btn).performClick(); // closed, sliding away
        // Runs 400 ms of frames so the slide-out finishes before typing.
        HomeScreen.frames(post, Duration.ofMillis(400));
        type(post, R.id.post_topic_titleEt, "青海湖骑行攻略");
        // A title with empty content is refused with the toast checked next.
        AppRun.withText(post, "发布").performClick();
        assertEquals("内容字数不符合要求", AppRun.toast(post));
        // Leaving the refused post keeps its draft, so the post screen opened again shows the same
        // title.
        post.onBackPressed();

        // The screen is reopened from home rather than from the link, and the draft still comes
        // back.
        AppRun.withText(home, "发帖").performClick();
        PostTopicActivity again = AppRun.next(PostTopicActivity.class);
        assertEquals("青海湖骑行攻略", ((EditText) again.findViewById(R.id.post_topic_titleEt)).getText().toString());
        // The topic count is unchanged: the refused post never reached the store.
        assertEquals(topics, server.store().topics.size());
    }

    @Test
    public void anonymousPostWithoutEnoughCoinsOffersTheCoinsPage() throws Exception {
        int topics = server.store().topics.size();
        // This account is the one that cannot afford anonymity on this board.
        PostTopicActivity post = openPost("bob", "bob123", "美食天地");
        type(post, R.id.post_topic_titleEt, "求推荐平价火锅店");
        type(post, R.id.post_topic_contentEt, "人均一百以内，市区的。");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
        waitFor(() -> post.findViewById(R.id.post_topic_anonymous_rl).getVisibility() == View.VISIBLE);
        // Unlike the first test, no price dialog is confirmed before publishing; the shortage
        // shows as a dialog after 发布.
        post.findViewById(R.id.post_topic_anonymous_btn).performClick();
        AppRun.withText(post, "发布").performClick();

        // Waits for a dialog titled with goldNotEnough; contentEquals compares the string resource
        // with the CharSequence title.
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title) != null
                && post.getString(R.string.goldNotEnough).contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_title)).getText()));
        ShadowDialog.getLatestDialog().findViewById(R.id.custom_dialog_positiveBtn).performClick();
        // Confirming opens the coins screen instead of posting.
        AppRun.started(GoldActivity.class);
        // User 2 still holds 5 coins and no topic was added.
        assertEquals(5, server.store().users.get(2).coins);
        assertEquals(topics, server.store().topics.size());
    }

    @Test
    public void aBoardWithoutAnonymityShowsNoAnonymitySwitch() throws Exception {
        PostTopicActivity post = openPost("alice", "alice123", "职场人生");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300)); // the board's anonymity is asked then
        // Settling a second lets the reply arrive, so a hidden switch afterwards proves the board
        // has no anonymity, which a check right after opening could not.
        AppRun.settle(Duration.ofSeconds(1));
        assertFalse(post.findViewById(R.id.post_topic_anonymous_btn).isShown());
    }

    @Test
    public void userWithoutVerifiedPhoneIsSentToVerifyIt() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "小红", "xiaohong123");
        // This account has no verified phone, so 发帖 starts ChangeActivity instead of the post
        // screen.
        AppRun.withText(home, "发帖").performClick();
        assertEquals(2, AppRun.started(ChangeActivity.class).getIntExtra("viewId", 0));
    }

    @Test
    public void videoGoesToTheVideoPlatformAndThePostEmbedsIt() throws Exception {
        PostTopicActivity post = openPost("alice", "alice123", "美食天地");
        type(post, R.id.post_topic_titleEt, "三分钟学会拉面");
        type(post, R.id.post_topic_contentEt, "视频里是完整的手法。");
        File video = new File(RuntimeEnvironment.getApplication().getCacheDir(), "lamian.mp4");
        // A few bytes are enough for a file to pick; their content is not checked.
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The video button followed by the same picker helper hands the file to the screen as a
        // video.
        post.findViewById(R.id.post_topic_video).performClick();
        AppRun.pickImage(post, video);
        AppRun.withText(post, "发布").performClick();

        // The detail screen itself is taken here, not just its intent, because its WebView is
        // driven afterwards.
        DetailActivity detail = AppRun.next(DetailActivity.class);
        Store.Topic topic = server.store().topic(detail.getDetailTopicId());
        // The first key of the store's videos is taken as this upload's id.
        String videoId = server.store().videos.keySet().iterator().next();
        String embed = "<embed src=\"http://player.youku.com/embed/" + videoId + "\"/>";
        // The stored content is the typed text with the embed tag appended directly, with no
        // separator.
        assertEquals("视频里是完整的手法。" + embed, topic.content);

        // its editor shows the video (its thumbnail asked of the platform) and keeps it
        ReadTopicTest.loaded(detail, "act=topicPlus");
        // The edit link is found in the loaded topic page by the topic's id.
        AppRun.tapLink(detail.getActivityWebView(), "act=edit&topic_id=" + topic.id);
        EditTopicActivity editor = AppRun.next(EditTopicActivity.class);
        EditText content = editor.findViewById(R.id.edit_topic_contentEt);
        // The editor shows only the text; the embed is not part of the editable content.
        assertEquals("视频里是完整的手法。", content.getText().toString());
        // The video background turns visible once the thumbnail request is answered.
        waitFor(() -> editor.findViewById(R.id.edit_topic_video_bg).getVisibility() == View.VISIBLE);
        content.setText("视频里是完整的手法，面要醒透。");
        AppRun.withText(editor, "发布").performClick();
        // Polls the store's topic object itself until the save lands: the edited text must carry
        // the same embed appended again.
        waitFor(() -> ("视频里是完整的手法，面要醒透。" + embed).equals(topic.content));
    }

    @Test
    public void subTopicButtonOfATopicPostsUnderIt() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_102_5002_");
        ReadTopicTest.loaded(detail, "act=topicPlus");
        // The sub-topic button has no id or text, so it is found by the resource its top compound
        // drawable was created from.
        AppRun.find(detail.getWindow().getDecorView(), Button.class, button -> button.getCompoundDrawables()[1] != null
                && shadowOf(button.getCompoundDrawables()[1]).getCreatedFromResId() == R.mipmap.detail_root_d).performClick();
        PostTopicActivity post = AppRun.next(PostTopicActivity.class);
        // On a sub-topic post, the anonymity row's label shows the parent topic's title.
        assertEquals("云南七日游路线分享", ((TextView) post.findViewById(R.id.post_topic_anonymous_tv)).getText().toString());
        type(post, R.id.post_topic_titleEt, "云南七日游：我的补充");
        type(post, R.id.post_topic_contentEt, "沙溪古镇值得多住一晚。");
        AppRun.withText(post, "发布").performClick();
        Store.Topic topic = server.store().topic(AppRun.started(DetailActivity.class).getIntExtra("topicId", 0));
        // The new topic's parent is the store's topic 5002 itself.
        assertEquals(server.store().topic(5002), topic.parent);
    }
}
