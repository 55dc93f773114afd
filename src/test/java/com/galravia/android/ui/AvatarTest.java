/*
 * Walks the avatar change through the real UI against the test backend. A logged-in user opens the
 * drawer and taps the avatar, then the dialog's album option. AppRun.pickImage supplies a 300x200
 * photo. After the stored avatar URL contains "/uploads/", three things are checked: the server's
 * user record names it, the uploaded bytes decode to a 120x120 image, and the drawer's image view
 * was asked for that URL.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;

import com.facebook.drawee.backends.pipeline.PipelineDraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;

/** A new avatar from the drawer (AvatarDialog → picker with crop → upload → the drawer's avatar). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AvatarTest {

    /**
     * Each test gets its own backend, started in setUp and stopped in tearDown.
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
    public void pickedPictureIsCroppedUploadedAndShownInTheDrawer() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.logIn(home, "alice", "alice123");
        HomeScreen.openDrawer(home);
        home.findViewById(R.id.menu_header_avatar).performClick();
        // The latest dialog is the one the avatar click just opened.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_headImage_album).performClick();
        AppRun.pickImage(home, photo(home)); // a 300x200 photo from the album

        ConfigurationManager cManager = new ConfigurationManager(home);
        // The upload finishes asynchronously, so the test polls the stored avatar until it points
        // at an upload.
        waitFor(() -> cManager.manageUserAvatar(null).contains("/uploads/"));
        String avatar = cManager.manageUserAvatar(null);
        // The server store's user 1 must hold the same URL the app stored.
        assertEquals(avatar, server.store().users.get(1).avatar); // what selfInfo answers from now on
        // The upload key is the URL's last path segment, e.g. ".../uploads/a.jpg" gives "a.jpg".
        byte[] stored = server.store().uploads.get(avatar.substring(avatar.lastIndexOf('/') + 1));
        Bitmap cropped = BitmapFactory.decodeByteArray(stored, 0, stored.length);
        // The 300x200 photo arrives as 120x120, so the app cropped and scaled it before upload.
        assertEquals(120, cropped.getWidth());
        assertEquals(120, cropped.getHeight());
        // the drawer's avatar view asks the image pipeline for that URL (the controller's cache key names it)
        Field key = PipelineDraweeController.class.getDeclaredField("mCacheKey");
        key.setAccessible(true);
        String shown = String.valueOf(key.get(((SimpleDraweeView) home.findViewById(R.id.menu_header_avatar)).getController()));
        // The key's text doubles as the failure message.
        assertTrue(shown, shown.contains(avatar));
    }

    private static File photo(Activity activity) throws Exception {
        // A plain blue 300x200 JPEG in the cache dir, where only the size matters to the crop
        // check.
        Bitmap bitmap = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        File file = new File(activity.getCacheDir(), "photo.jpg");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return file;
    }
}
