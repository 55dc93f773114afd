/*
 * Exercises the feedback form and the contact page against a local backend started and stopped
 * around each test. The feedback tests type text and may attach a JPEG written by photo through
 * AppRun.pickImage, then press send. After that they check the server store, the form's enabled
 * state, or the toast and the login screen. The contact test reads every visible string and checks
 * the block that starts at 商务合作.
 */
package com.galravia.android.ui.setting;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.EditText;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.LogInActivity;
import com.galravia.android.ui.MainActivity;
import com.galravia.server.BackendServer;
import com.galravia.server.Store;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Settings → 意见反馈 (ui.setting.FeedbackActivity) and 联系我们 (ui.setting.ContactUsActivity). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {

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
    public void feedbackWithAPictureIsKeptByTheServer() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        SettingActivity settings = HomeScreen.setting(home, "意见反馈");
        // Also checks that a logged-in user sees the two account rows at the top of the settings
        // list.
        assertEquals(List.of("账号与安全", "隐私设置"), SettingActivityTest.titles(settings).subList(0, 2));
        FeedbackActivity feedback = AppRun.next(FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("  夜间模式下图片太亮  ");
        feedback.findViewById(R.id.feedback_addImage).performClick();
        AppRun.pickImage(feedback, photo());
        // The image button becomes visible once a picture is picked.
        assertEquals(View.VISIBLE, feedback.findViewById(R.id.feedback_imageBtn).getVisibility());
        feedback.findViewById(R.id.feedback_sendBtn).performClick();

        waitFor(feedback::isFinishing);
        Store.Feedback kept = server.store().feedbacks.get(0);
        assertEquals("alice", kept.user.name);
        assertEquals("夜间模式下图片太亮", kept.content);
        // The upload key is the last path segment of the stored picture URL.
        String stored = kept.pic.substring(kept.pic.lastIndexOf('/') + 1);
        assertTrue(kept.pic, server.store().uploads.containsKey(stored));
        assertEquals("image/jpeg", server.store().uploadTypes.get(stored));
        // The user agent carries the app version between slashes.
        assertTrue(kept.agent, kept.agent.contains("/2.7.0/"));
    }

    @Test
    public void aPictureThatCannotBeUploadedLeavesTheTextEditable() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        HomeScreen.setting(home, "意见反馈");
        FeedbackActivity feedback = AppRun.next(FeedbackActivity.class);
        EditText text = feedback.findViewById(R.id.feedback_et);
        text.setText("图片太亮");
        feedback.findViewById(R.id.feedback_addImage).performClick();
        AppRun.pickImage(feedback, photo());
        // With the server stopped the upload fails; the text field must come back enabled and the
        // cover view hidden.
        server.stop(); // the network is gone
        feedback.findViewById(R.id.feedback_sendBtn).performClick();
        waitFor(text::isEnabled);
        assertEquals(View.GONE, feedback.findViewById(R.id.feedback_coverView).getVisibility());
    }

    @Test
    public void emptyTextIsNotSentAndALoggedOutSenderIsSentToLogin() throws Exception {
        HomeScreen.setting(HomeScreen.start().get(), "意见反馈");
        FeedbackActivity feedback = AppRun.next(FeedbackActivity.class);

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("   ");
        // Whitespace-only text counts as empty and is stopped with the contentEmpty toast.
        feedback.findViewById(R.id.feedback_sendBtn).performClick();
        assertEquals(feedback.getString(R.string.contentEmpty), AppRun.toast(feedback));

        ((EditText) feedback.findViewById(R.id.feedback_et)).setText("希望增加收藏夹分类");
        feedback.findViewById(R.id.feedback_sendBtn).performClick();
        // When logged out, sending ends with the volley_error_pastDue toast and LogInActivity, and
        // the store keeps no feedback.
        waitFor(() -> feedback.getString(R.string.volley_error_pastDue).equals(AppRun.toast(feedback)));
        AppRun.next(LogInActivity.class);
        assertTrue(feedback.findViewById(R.id.feedback_et).isEnabled());
        assertTrue(server.store().feedbacks.isEmpty());
    }

    @Test
    public void contactUsListsTheContacts() throws Exception {
        HomeScreen.setting(HomeScreen.start().get(), "联系我们");
        ContactUsActivity contact = AppRun.next(ContactUsActivity.class);

        List<String> shown = AppRun.shown(contact);
        // Located by its first label so text above it does not shift the check; six strings follow
        // as label and address pairs, then the note.
        int first = shown.indexOf("商务合作");
        assertEquals(List.of("商务合作", "bd@forum.example", "版主申请", "moderator@forum.example", "意见反馈",
                "feedback@forum.example"), shown.subList(first, first + 6));
        assertTrue(shown.get(first + 6).startsWith("如果您的申请符合"));
    }

    /** A photo in the device's storage. */
    private static File photo() throws Exception {
        File file = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "photo.jpg");
        // A 1700×2400 bitmap at JPEG quality 90, written to the app's external files dir for
        // pickImage.
        Bitmap bitmap = Bitmap.createBitmap(1700, 2400, Bitmap.Config.ARGB_8888);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
