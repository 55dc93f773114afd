package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;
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
import org.robolectric.shadows.ShadowJsPromptResult;

import java.time.Duration;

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
        assertTrue(url, url.contains("topic_id=5001") && url.contains("poster_id=0") && url.contains("page=1"));
        String page = AppRun.page(url);
        assertTrue(page.contains("火候是关键") && page.contains("看着就好吃！") && page.contains("id=\"9002\""));
        assertEquals("1/1", ((TextView) detail.findViewById(R.id.detail_function_btn)).getText().toString());
        waitFor(() -> detail.getFragmentManager().findFragmentById(R.id.topicDetail_layout) instanceof GuideFragment);

        // the home list asks which of its topics were read: the one just opened
        String prompt = page(list).replaceAll("(?s).*prompt\\(\"([^\"]*)\"\\).*", "$1");
        shadowOf(list).getWebChromeClient().onJsPrompt(list, null, prompt, "", ShadowJsPromptResult.newInstance());
        assertEquals("visitedFromApp([5001])", shadowOf(list).getLastEvaluatedJavascript());

        // the guide shows once
        DetailActivity other = open(home, "/t_102_5002_");
        loaded(other, "topic_id=5002");
        AppRun.settle(Duration.ofSeconds(1));
        assertFalse(other.getFragmentManager().findFragmentById(R.id.topicDetail_layout) instanceof GuideFragment);
    }

    /** Taps the home list's link to the topic and waits for the topic screen's first page. */
    static DetailActivity open(MainActivity home, String link) throws Exception {
        waitFor(() -> home.getMainFragment().getMainWebView() != null
                && String.valueOf(shadowOf(home.getMainFragment().getMainWebView()).getLastLoadedUrl()).contains("act="));
        AppRun.tapLink(home.getMainFragment().getMainWebView(), link);
        return AppRun.next(DetailActivity.class);
    }

    /** The page the WebView loaded last, fetched from the stand-in. */
    static String page(WebView web) throws Exception {
        return AppRun.page(shadowOf(web).getLastLoadedUrl());
    }

    /** Waits until the topic screen's page loads a URL containing the part. */
    static String loaded(DetailActivity detail, String part) throws InterruptedException {
        WebView web = detail.getActivityWebView();
        waitFor(() -> String.valueOf(shadowOf(web).getLastLoadedUrl()).contains(part));
        return shadowOf(web).getLastLoadedUrl();
    }
}
