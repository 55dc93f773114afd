/*
 * Tests reading topics in DetailActivity and its sibling screens under Robolectric, against a
 * backend server started for each test. It also provides static helpers that other topic tests
 * reuse. open waits for the home list, taps a link and returns the started DetailActivity; loaded
 * polls a WebView until its last URL contains a part; page fetches that URL's body; button
 * searches the view tree for a shown button by its text. The tests then check URLs, served HTML,
 * pager labels and evaluated JavaScript.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.fragment.GuideFragment;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowJsPromptResult;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Reading a topic (ui.topic.DetailActivity) from a home list link: the page of its kind, pages, poster only. */
@RunWith(RobolectricTestRunner.class)
public class ReadTopicTest {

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
    public void homeListLinkOpensTheTopicPageOnceGuidedAndMarkedRead() throws Exception {
        MainActivity home = HomeScreen.start().get();
        WebView list = home.getMainFragment().getMainWebView();
        DetailActivity detail = open(home, "/t_101_5001_");

        String url = loaded(detail, "act=topicPlus");
        // The first page is asked for with poster_id=0 and page=1; the URL doubles as the failure
        // message.
        assertTrue(url, url.contains("topic_id=5001") && url.contains("poster_id=0") && url.contains("page=1"));
        String page = AppRun.page(url);
        // The page shows the topic and a reply, and floors carry their post ids as element ids.
        assertTrue(page.contains("火候是关键") && page.contains("看着就好吃！") && page.contains("id=\"9002\""));
        // The pager button reads current page over total pages.
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.detail_function_btn)).getText().toString());
        // The guide fragment is added over the first topic opened.
        waitFor(() -> detail.getFragmentManager().findFragmentById(R.id.topicDetail_layout) instanceof GuideFragment);

        // the home list asks which of its topics were read: among them the one just opened
        String prompt = page(list).replaceAll("(?s).*prompt\\(\"([^\"]*)\"\\).*", "$1");
        // The regex pulled out the string the list page passes to prompt(). Feeding it to the
        // chrome client's onJsPrompt makes the app answer with evaluated JavaScript.
        shadowOf(list).getWebChromeClient().onJsPrompt(list, null, prompt, "", ShadowJsPromptResult.newInstance());
        String visited = shadowOf(list).getLastEvaluatedJavascript();
        // The answer is a visitedFromApp call whose array holds 5001 as a whole number; the \b
        // boundaries keep, for example, 15001 from matching.
        assertTrue(visited, visited.matches("visitedFromApp\\(\\[.*\\b5001\\b.*\\]\\)"));

        // the guide shows once
        DetailActivity other = open(home, "/t_102_5002_");
        loaded(other, "topic_id=5002");
        AppRun.settle(Duration.ofSeconds(1));
        // After a second of settling, the second topic still shows no guide.
        assertFalse(other.getFragmentManager().findFragmentById(R.id.topicDetail_layout) instanceof GuideFragment);
    }

    @Test
    public void pagePickerPageLinksAndPosterOnlyChangeThePage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        DetailActivity detail = open(home, "/t_402_5009_");
        WebView web = detail.getActivityWebView();
        loaded(detail, "topic_id=5009");
        TextView pages = detail.findViewById(R.id.detail_function_btn);
        // This topic has two pages; here the label carries a trailing space.
        assertEquals("1/2 ", pages.getText().toString());
        // a reply shows the post it quotes and its pictures
        assertTrue(page(web).contains("<blockquote>bob：推荐第2部</blockquote>\n<p class=\"content\">推荐第4部</p>\n"
                + "<a href=\"https://img.boardclub.example/pic/9023.jpg\"><img"));

        // the picker loads the last page: its floors, and a link that tells the app page 1 is shown
        pages.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_select_page_last).performClick();
        // The picker's last-page item reloads the page with page=2.
        String url = loaded(detail, "page=2");
        String page = AppRun.page(url);
        // Page 2 holds only the later floors.
        assertTrue(page.contains("推荐第10部") && page.contains("推荐第11部") && !page.contains("推荐第9部"));
        assertEquals("2/2 ", pages.getText().toString());
        // A NowPageNum link from the page only updates the label, without a reload.
        AppRun.tapLink(web, "act=NowPageNum&PageNum=1");
        assertEquals("1/2 ", pages.getText().toString());

        // poster only: 小红's floors fit one page
        AppRun.tapLink(web, "act=JustLook&poster_id=3");
        // JustLook reloads with that poster's id, starting from page 1.
        url = loaded(detail, "poster_id=3");
        assertTrue(url.contains("page=1"));
        // The label changes after the reload, so it is waited for.
        waitFor(() -> pages.getText().toString().equals("1/1"));
        assertFalse(AppRun.page(url).contains("推荐第"));
    }

    @Test
    public void questionDebateAndStoryOpenTheirOwnPages() throws Exception {
        MainActivity home = HomeScreen.start().get();

        // a question lists its answers; an answer opens with the comments under it
        DetailActivity quiz = open(home, "/t_102_5006_");
        loaded(quiz, "act=quizDetail&");
        // An answer link opens CommentDetailActivity rather than another DetailActivity.
        AppRun.tapLink(quiz.getActivityWebView(), "act=quizComment&topic_id=5006&post_id=9006");
        CommentDetailActivity answer = AppRun.next(CommentDetailActivity.class);
        loaded(answer.getActivityWebView(), "act=quizComment");
        assertTrue(page(answer.getActivityWebView()).contains("红景天要吃多久"));

        // a debate counts its sides
        DetailActivity debate = open(home, "/t_201_5007_");
        String page = AppRun.page(loaded(debate, "act=argueDetail&"));
        // Each side's count sits in its own span.
        assertTrue(page.contains("值得坚持 <span id=\"pro\">2</span>") && page.contains("及时止损 <span id=\"con\">1</span>"));

        // a story: its paragraphs lead to their place in the page, its comments open in the drawer
        DetailActivity story = open(home, "/t_401_5008_");
        loaded(story, "act=taleDetail&");
        ListView paragraphs = story.findViewById(R.id.fragment_selectParagraphLv);
        // The paragraph list fills asynchronously with the story's two chapters.
        waitFor(() -> paragraphs.getCount() == 2);
        // Each row is a map whose title holds the padded number and the chapter name.
        assertEquals("02/   第二章 雨夜", ((Map<?, ?>) paragraphs.getItemAtPosition(1)).get("title"));
        paragraphs.performItemClick(null, 1, 1);
        // Picking a row scrolls the page through GoAnchor with that paragraph's anchor id.
        assertEquals("GoAnchor('9011')", shadowOf(story.getActivityWebView()).getLastEvaluatedJavascript());
        // The function button opens the comment drawer; 400 ms of frames let it finish before its
        // page is checked.
        story.findViewById(R.id.detail_function_btn).performClick();
        HomeScreen.frames(story, Duration.ofMillis(400));
        loaded(story.getActivityWebView(), "act=taleComment&");
        assertTrue(page(story.getActivityWebView()).contains("期待更新"));
        // Back is pressed and its animation run before the story page's comment link is tapped,
        // which opens StoryCommentActivity.
        story.onBackPressed();
        HomeScreen.frames(story, Duration.ofMillis(400));
        AppRun.tapLink(story.getActivityWebView(), "act=taleComment&");
        StoryCommentActivity comments = AppRun.next(StoryCommentActivity.class);
        loaded(comments.getActivityWebView(), "topic_id=5008");
    }

    @Test
    public void linkedPageAndFloorLoadAndAMissingTopicShowsTheServersMessage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        // A link with page 2 and a #floor fragment opens the topic on that page, with the fragment
        // kept on the URL.
        AppRun.tap(home.getMainFragment().getMainWebView(), "https://www.boardclub.example/t_402_5009_2.htm#9030");
        String url = loaded(AppRun.next(DetailActivity.class), "topic_id=5009");
        assertTrue(url, url.contains("page=2") && url.endsWith("#9030"));
        assertTrue(AppRun.page(url).contains("id=\"9030\""));

        AppRun.tap(home.getMainFragment().getMainWebView(), "https://www.boardclub.example/t_101_4999_1.htm");
        DetailActivity detail = AppRun.next(DetailActivity.class);
        // A missing topic leaves the refresh button showing the server's message.
        waitFor(() -> ((TextView) detail.findViewById(R.id.topicDetail_refreshBtn)).getText().toString().startsWith("帖子不存在"));
    }

    /** Taps the home list's link to the topic and waits for the topic screen's first page. */
    static DetailActivity open(MainActivity home, String link) throws Exception {
        // The home WebView must exist and have loaded a list URL, one with act=, before its link
        // can be tapped. String.valueOf turns a null URL into "null", so a WebView that has not
        // loaded yet just fails the check instead of throwing.
        waitFor(() -> home.getMainFragment().getMainWebView() != null
                && String.valueOf(shadowOf(home.getMainFragment().getMainWebView()).getLastLoadedUrl()).contains("act="));
        AppRun.tapLink(home.getMainFragment().getMainWebView(), link);
        return AppRun.next(DetailActivity.class);
    }

    /** The page the WebView loaded last, fetched from the stand-in. */
    static String page(WebView web) throws Exception {
        return AppRun.page(shadowOf(web).getLastLoadedUrl());
    }

    /** The shown button of the screen with this text (the topic bar's buttons have no ids). */
    static Button button(Activity activity, String text) {
        // Breadth-first search: children are appended while the index walks the list, so the first
        // match is the shallowest button, earliest in child order.
        List<View> views = new ArrayList<>();
        views.add(activity.getWindow().getDecorView());
        for (int i = 0; i < views.size(); i++) {
            View view = views.get(i);
            // isShown skips buttons that are not visible, including those under a hidden parent.
            if (view instanceof Button && view.isShown() && text.equals(((Button) view).getText().toString())) {
                return (Button) view;
            }
            // The instanceof test in the loop condition means views that are not groups add no
            // children.
            for (int c = 0; view instanceof ViewGroup && c < ((ViewGroup) view).getChildCount(); c++) {
                views.add(((ViewGroup) view).getChildAt(c));
            }
        }
        // Reached only when no shown button anywhere in the tree has this text.
        throw new AssertionError("no button " + text);
    }

    /** Waits until the topic screen's page loads a URL containing the part. */
    static String loaded(DetailActivity detail, String part) throws InterruptedException {
        return loaded(detail.getActivityWebView(), part);
    }

    /** Waits until the WebView loads a URL containing the part. */
    static String loaded(WebView web, String part) throws InterruptedException {
        // Polls until the last loaded URL contains the part; the URL is then read again and
        // returned.
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(part));
        return shadowOf(web).getLastLoadedUrl();
    }
}
