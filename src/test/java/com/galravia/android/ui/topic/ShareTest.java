/*
 * Covers the More dialog's share options and the poster screen, each against a fresh backend. The
 * first test registers a share app's package, then reads the dialog's target buttons, copies the
 * link and taps the targets. The second opens a question's poster page, lets it finish loading,
 * and saves it as a picture file. Storage permission is granted up front, so saving does not stop
 * at a permission request.
 */
package com.galravia.android.ui.topic;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Environment;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Sharing a topic from its More dialog: copy link, the installed share apps, the saved poster. */
@RunWith(RobolectricTestRunner.class)
public class ShareTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        // Granted before any screen starts, so saving the poster goes straight to writing the
        // file.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void moreDialogCopiesTheLinkAndSharesThroughTheInstalledAppOnly() throws Exception {
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        // Registers the share app's package with Robolectric's package manager, so the dialog
        // offers its two targets.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        DetailActivity detail = ReadTopicTest.open(home, "/t_102_5002_");
        ReadTopicTest.loaded(detail, "act=topicPlus");

        ReadTopicTest.button(detail, "分享").performClick();
        Dialog more = ShadowDialog.getLatestDialog();
        LinearLayout targets = more.findViewById(R.id.dialog_detail_more_share_ll);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < targets.getChildCount(); i++) {
            titles.add(((Button) targets.getChildAt(i)).getText().toString());
        }
        // Button order: the poster target first, then the two targets of the installed app.
        assertEquals(List.of("生成海报", "微信", "朋友圈"), titles);
        more.findViewById(R.id.dialog_detail_more_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) detail.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copy puts the topic's web address, page 1, on the clipboard and confirms with a toast.
        assertEquals("https://www.boardclub.example/t_102_5002_1.htm", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        assertEquals("已复制到剪贴板", AppRun.toast(detail));

        // WeChat gets the server's share link; the stand-in SDK cannot reach the app
        targets.getChildAt(1).performClick();
        // The failure toast comes asynchronously, so it is polled for.
        waitFor(() -> "分享失败".equals(AppRun.toast(detail)));

        // WeChat went away while the dialog was built
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).deletePackage("com.tencent.mm");
        targets.getChildAt(2).performClick();
        // The package is checked again at tap time, so a target built while the app was present
        // still gives the install hint.
        assertEquals("请安装微信后, 再分享", AppRun.toast(detail));
    }

    @Test
    public void posterOfTheTopicsKindIsSavedAsAnImage() throws Exception {
        MainActivity home = HomeScreen.start().get();
        DetailActivity detail = ReadTopicTest.open(home, "/t_102_5006_");
        ReadTopicTest.loaded(detail, "act=quizDetail");

        ReadTopicTest.button(detail, "海报").performClick();
        // The poster fragment is added asynchronously; the test polls until its web view exists.
        waitFor(() -> detail.findViewById(R.id.fragment_poster_webView) != null);
        WebView poster = detail.findViewById(R.id.fragment_poster_webView);
        // The poster loads the question's share page, which the server renders with the question
        // title.
        String url = ReadTopicTest.loaded(poster, "act=quizShare&topic_id=5006");
        assertTrue(AppRun.page(url).contains("第一次去西藏要准备什么？"));
        // Robolectric's WebView does not report page loads on its own, so the test calls
        // onPageFinished as a real load would; the poster waits for it.
        shadowOf(poster).getWebViewClient().onPageFinished(poster, url);
        // Gives the poster 400 ms of frames before save is tapped.
        HomeScreen.frames(detail, Duration.ofMillis(400));
        ReadTopicTest.button(detail, "保存海报").performClick();
        assertEquals("保存成功", AppRun.toast(detail));
        File pictures = new File(detail.getExternalFilesDir(Environment.DIRECTORY_PICTURES), detail.getString(R.string.app_name));
        // The saved poster is a single file in the app-named folder under the app's external
        // Pictures directory.
        assertEquals(1, pictures.listFiles().length);
    }
}
