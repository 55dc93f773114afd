/*
 * Tests UpdateManager's version check against a backend server started fresh for each test and
 * stopped after it. Each test edits the server's stored latest-version map (held in latest) before
 * triggering a check. The About test starts the check from the version button, and a non-forced
 * dialog appears there even when status is "1". The main-screen test starts the silent check by
 * building MainActivity with privacy agreed and Wi-Fi up. It then expects the package saved to
 * Downloads, a dialog that the back key cannot close, and the static isMainActivityShow flag set.
 */
package com.galravia.android.appupdate;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.setting.AboutActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.widget.custom_dialog.UpdateAppDialog;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Map;

/** When the app asks the backend for its latest version and offers (or forces) an update. */
@RunWith(RobolectricTestRunner.class)
public class UpdateManagerTest {

    private BackendServer server;
    private Application app;
    /**
     * The server store's own map, not a copy, so a put here changes what the next version request
     * returns without restarting the server.
     */
    private Map<String, Object> latest;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
        // Granted up front because the main-screen test reads the downloaded package back from the
        // public Downloads directory.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        latest = server.store().appVersion;
        // The flag is static, so it is reset each time rather than left at whatever an earlier
        // test set.
        UpdateManager.isMainActivityShow = false;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void theAboutPageOffersANewerVersionWithItsLogAndReportsTheSameVersionAsLatest() throws Exception {
        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Status "1" is what the main-screen test shows as forced; here the same value must still
        // leave the dismiss button visible.
        latest.put("status", "1");
        about.findViewById(R.id.about_versionBtn).performClick();
        UpdateAppDialog dialog = updateDialog();
        // The dialog body is the server's version_info text, unchanged.
        assertEquals(latest.get("version_info"), ((TextView) dialog.findViewById(R.id.updateApp_dialog_message)).getText().toString());
        assertEquals("forced only on the main screen", View.VISIBLE, dialog.findViewById(R.id.updateApp_dialog_negativeBtn).getVisibility());
        dialog.dismiss();

        // With app_version set to "2.7.0" the check must report the app as current, showing a
        // toast instead of a dialog.
        latest.put("app_version", "2.7.0");
        about.findViewById(R.id.about_versionBtn).performClick();
        TextView toast = about.findViewById(R.id.custom_toast_tv);
        // The toast text arrives after the asynchronous response, so this polls until it matches
        // the latest-version string.
        assertTrue(AppRun.idleUntil(() -> about.getString(R.string.latestVersion).contentEquals(toast.getText())));
        // The latest dialog is still the one dismissed above, so its not showing proves the second
        // check opened no new dialog.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void theMainScreenForcesAnUpdateTheServerMarksAsConstraint() throws Exception {
        // The privacy agreement is stored before MainActivity is built, so the screen starts in
        // the agreed state.
        new ConfigurationManager(app).manageAgreePrivacy(true);
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The shadow reports an active, connected Wi-Fi network, the state in which this test
        // expects the package to be fetched.
        shadowOf(connectivity).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // The silent check downloads the package before it asks.
        byte[] apk = "package".getBytes(StandardCharsets.UTF_8);
        // The store serves these bytes under the key "app.apk" with the Android package MIME type,
        // and apk_url points at that upload path.
        server.store().uploads.put("app.apk", apk);
        server.store().uploadTypes.put("app.apk", "application/vnd.android.package-archive");
        latest.put("apk_url", "https://download.boardclub.example/uploads/app.apk");
        latest.put("status", "1");

        Robolectric.buildActivity(MainActivity.class).setup();
        // Two seconds lets the check, the download and the dialog all complete before anything is
        // asserted.
        AppRun.settle(Duration.ofSeconds(2));
        UpdateAppDialog dialog = updateDialog();
        assertEquals(View.GONE, dialog.findViewById(R.id.updateApp_dialog_negativeBtn).getVisibility());
        // Back is sent straight to the dialog; a forced dialog must stay open.
        dialog.onBackPressed();
        assertTrue("the back key does not skip a forced update", dialog.isShowing());
        assertTrue(UpdateManager.isMainActivityShow);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The package lands in Downloads named after the app_name string plus ".apk", byte for
        // byte equal to the upload.
        assertArrayEquals(apk, Files.readAllBytes(new File(dir, app.getString(R.string.app_name) + ".apk").toPath()));
    }

    /**
     * Polls until the newest dialog is a showing UpdateAppDialog, failing the test if idleUntil
     * gives up, then reads that dialog again to return it.
     */
    private static UpdateAppDialog updateDialog() throws InterruptedException {
        assertTrue(AppRun.idleUntil(() -> {
            Dialog latest = ShadowDialog.getLatestDialog();
            return latest instanceof UpdateAppDialog && latest.isShowing();
        }));
        return (UpdateAppDialog) ShadowDialog.getLatestDialog();
    }
}
