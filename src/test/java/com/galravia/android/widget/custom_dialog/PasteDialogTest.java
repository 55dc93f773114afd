/*
 * Each test starts a backend through AppRun before it runs and stops it afterwards. The test puts
 * text on the clipboard and launches the home screen through HomeScreen, then waits for a
 * PasteDialog showing the expected title. It checks the dialog's message or button, taps the
 * positive button and reads the extras of the next activity AppRun reports. The helpers pick the
 * dialog out of Robolectric's shown dialogs and read its TextViews by id.
 */
package com.galravia.android.widget.custom_dialog;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.discuss.DiscussDetailActivity;
import com.galravia.android.ui.discuss.DiscussInviteActivity;
import com.galravia.android.ui.topic.CommentDetailActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** Opening a copied site link: after the welcome page a copied link is offered by PasteDialog. */
@RunWith(RobolectricTestRunner.class)
public class PasteDialogTest {

    /**
     * The host whose links the tests expect to be offered. The last test puts the same topic path
     * on another host and expects no dialog.
     */
    private static final String SITE = "https://www.boardclub.example";

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        // A fresh server is started for every test and stopped in tearDown, so no test relies on
        // server state left by another.
        server = AppRun.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void copiedTopicLinkIsOfferedWithItsTitleAndOpensTheTopic() throws Exception {
        // The link follows other words, so the app is expected to find it inside the clipboard
        // text, not only at its start.
        copy("看看这个 " + SITE + "/t_101_5001_1.htm");
        MainActivity home = HomeScreen.start().get();

        Dialog paste = pasteDialog("周末做了一锅红烧肉");
        assertEquals("火候是关键，小火慢炖一个半小时。", text(paste, R.id.paste_dialog_message));
        // Once the link has been offered, the clipboard is expected to hold an empty text. In the
        // last test a link from another host stays on the clipboard unchanged.
        assertEquals("", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
        paste.findViewById(R.id.paste_dialog_positiveBtn).performClick();
        // In t_101_5001_1.htm the second number, 5001, is expected as the topicId extra. Because
        // getIntExtra defaults to 0, a missing extra fails the assertion.
        assertEquals(5001, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
    }

    @Test
    public void copiedCommentLinkOpensTheComment() throws Exception {
        // In q_5006_9006_1.htm the second number, 9006, is expected as the postId extra of
        // CommentDetailActivity.
        copy(SITE + "/q_5006_9006_1.htm");
        HomeScreen.start();

        Dialog paste = pasteDialog("第一次去西藏要准备什么？");
        assertEquals("提前一周吃红景天，带好保暖衣物。", text(paste, R.id.paste_dialog_message));
        paste.findViewById(R.id.paste_dialog_positiveBtn).performClick();
        CommentDetailActivity comment = AppRun.next(CommentDetailActivity.class);
        assertEquals(9006, comment.getIntent().getIntExtra("postId", 0));
    }

    @Test
    public void copiedGroupLinkGoesThroughLoginThenOffersTheGroup() throws Exception {
        copy(SITE + "/group_k7f3a9_1.htm");
        HomeScreen.start();
        // logged out: the login screen comes first and the link is offered after it
        HomeScreen.submitLogin(AppRun.next(LogInActivity.class), "bob", "bob123");

        Dialog paste = pasteDialog("跳槽经验交流");
        // For a group link the test checks the positive button's label rather than the message.
        assertEquals("进入讨论组", text(paste, R.id.paste_dialog_positiveBtn));
        paste.findViewById(R.id.paste_dialog_positiveBtn).performClick();
        // From group_k7f3a9_1.htm, the part between group_ and the last underscore, k7f3a9, is
        // expected as discussId.
        assertEquals("k7f3a9", AppRun.next(DiscussDetailActivity.class).getIntent().getStringExtra("discussId"));
    }

    @Test
    public void copiedGroupLinkOfAGroupTheUserIsNotInSaysSo() throws Exception {
        HomeScreen.logIn(HomeScreen.start().get(), "小红", "xiaohong123");
        // the next launch, logged in, with the group's link copied
        copy(SITE + "/newService/module.php?act=cliqueDetail&token_id=k7f3a9&page=1");
        HomeScreen.start();

        Dialog paste = pasteDialog("这是一个讨论组");
        // Logged in as a user outside the group, the message warns the user, yet the positive
        // button still opens the group.
        assertEquals("据我所知，你不在这个讨论组里，还要继续吗？", text(paste, R.id.paste_dialog_message));
        paste.findViewById(R.id.paste_dialog_positiveBtn).performClick();
        assertEquals("k7f3a9", AppRun.next(DiscussDetailActivity.class).getIntent().getStringExtra("discussId"));
    }

    @Test
    public void copiedInviteLinkOpensTheInvitation() throws Exception {
        // The invite link sits inside a longer sentence. Its code, JX4T8 from
        // group-invite_JX4T8.htm, is expected as the inviteCode extra.
        copy("你的朋友邀请你加入讨论组，点击 " + SITE + "/group-invite_JX4T8.htm 或复制链接打开邻里圈APP。");
        HomeScreen.start();

        Dialog paste = pasteDialog("有人邀请您进入讨论组");
        paste.findViewById(R.id.paste_dialog_positiveBtn).performClick();
        assertEquals("JX4T8", AppRun.next(DiscussInviteActivity.class).getIntent().getStringExtra("inviteCode"));
    }

    @Test
    public void textThatIsNoSiteLinkIsLeftAlone() throws Exception {
        copy("https://example.org/t_101_5001_1.htm");
        HomeScreen.start();
        // There is no dialog to wait for here, so the test gives the app a second to react before
        // checking that nothing appeared.
        AppRun.settle(Duration.ofSeconds(1));

        // Both are expected: no dialog, and the clipboard left exactly as copied.
        assertNull(find());
        assertEquals("https://example.org/t_101_5001_1.htm", clipboard().getPrimaryClip().getItemAt(0).getText().toString());
    }

    private static ClipboardManager clipboard() {
        // The service is fetched from the current Robolectric application on every call, because
        // Robolectric gives each test a new application.
        return (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
    }

    private static void copy(String text) {
        // Every test except the logged-in group test sets the clip before HomeScreen.start, so the
        // launch already finds it.
        clipboard().setPrimaryClip(ClipData.newPlainText("", text));
    }

    /** Waits for the paste dialog to show this title. */
    private static Dialog pasteDialog(String title) throws InterruptedException {
        // The condition looks the dialog up again on every poll, because the dialog may not exist
        // yet or may first show a different title. After the wait, this method returns whatever
        // find() gives.
        waitFor(() -> find() != null && title.equals(text(find(), R.id.paste_dialog_title)));
        return find();
    }

    /** The paste dialog showing on a screen of this test's app (not one left by an earlier test), or null. */
    private static Dialog find() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // The dialog's context is unwrapped one ContextWrapper level and cast to Activity. A
            // PasteDialog whose base context is not an Activity would make this cast throw.
            if (dialog instanceof PasteDialog && dialog.isShowing() && ((Activity) ((ContextWrapper) dialog.getContext())
                    .getBaseContext()).getApplication() == RuntimeEnvironment.getApplication()) {
                return dialog;
            }
        }
        return null;
    }

    private static String text(Dialog dialog, int id) {
        // The id must name a TextView in the dialog's layout. Otherwise findViewById gives null
        // and this line throws.
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }
}
