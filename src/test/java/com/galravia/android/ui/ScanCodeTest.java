/*
 * Tests ScanCodeActivity by feeding it pictures instead of camera frames. setUp opens the activity
 * from the last item of the home More panel and grants the camera permission. pick taps the album
 * button and hands the activity a PNG file. qr draws a zxing QR code pixel by pixel into an image,
 * and save writes it to the app cache, so the activity decodes a real code; a blank image checks
 * the no-code path. The tests assert on where the decoded text leads: a topic screen, a warning
 * before the system browser, or a toast.
 */
package com.galravia.android.ui;

import static com.galravia.android.ui.HomeScreen.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.server.BackendServer;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;

import javax.imageio.ImageIO;

/** Scanning a QR code (ui.ScanCodeActivity) from the home More panel: a picture from the album is decoded. */
@RunWith(RobolectricTestRunner.class)
public class ScanCodeTest {

    private BackendServer server;
    /**
     * Opened fresh in setUp for each test; pick and the assertions both act on it.
     */
    private ScanCodeActivity scan;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        MainActivity home = HomeScreen.start().get();
        home.findViewById(R.id.main_more).performClick();
        // The panel appears only after the More click, so the test polls for it.
        waitFor(() -> home.findViewById(R.id.fragment_homeMore_recycler) != null);
        RecyclerView panel = home.findViewById(R.id.fragment_homeMore_recycler);
        // The scan entry is expected as the panel's last child, which the label check confirms.
        View item = panel.getChildAt(panel.getChildCount() - 1);
        assertEquals("扫一扫", ((TextView) item.findViewById(R.id.item_homeMore_tv)).getText().toString().trim());
        item.performClick();
        AppRun.allowPermission(home); // the camera
        scan = AppRun.next(ScanCodeActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void aSiteTopicLinkOpensTheTopic() throws Exception {
        pick(qr("https://www.boardclub.example/t_101_5001_1.htm"));
        // The site's topic URL is read into topicId 5001, and the scan screen finishes within the
        // settle.
        assertEquals(5001, AppRun.next(DetailActivity.class).getIntent().getIntExtra("topicId", 0));
        AppRun.settle(Duration.ofSeconds(1));
        assertTrue(scan.isFinishing());
    }

    @Test
    public void anotherSitesLinkIsOpenedInTheSystemBrowserAfterTheWarning() throws Exception {
        pick(qr("https://www.example.org/page?id=7"));
        // A link outside the site does not open straight away; a confirmation dialog comes first.
        Dialog warning = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) warning.findViewById(R.id.custom_dialog_title)).getText().toString());
        assertEquals("下个页面不受我们控制哦,使用时请注意安全",
                ((TextView) warning.findViewById(R.id.custom_dialog_message)).getText().toString());
        assertEquals("浏览器打开", ((Button) warning.findViewById(R.id.custom_dialog_positiveBtn)).getText().toString());
        warning.findViewById(R.id.custom_dialog_positiveBtn).performClick();
        Intent browser = shadowOf(scan).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, browser.getAction());
        assertEquals("https://www.example.org/page?id=7", browser.getDataString());
        // The intent names the com.android.browser package explicitly, and the scan screen
        // finishes after sending it.
        assertEquals("com.android.browser", browser.getComponent().getPackageName());
        assertTrue(scan.isFinishing());
    }

    @Test
    public void aPictureWithoutACodeGetsTheCodesMessage() throws Exception {
        // A new TYPE_INT_RGB image starts with every pixel black, so it holds no code.
        BufferedImage blank = new BufferedImage(200, 200, BufferedImage.TYPE_INT_RGB);
        pick(save(blank));
        assertEquals("照片中未识别到二维码", ShadowToast.getTextOfLatestToast());
    }

    /** Taps the nav's 相册 (album) button and picks the picture. */
    private void pick(File picture) throws Exception {
        AppRun.withText(scan, "相册").performClick();
        AppRun.pickImage(scan, picture);
    }

    /** A QR code picture of the text, made with zxing core. */
    private static File qr(String text) throws Exception {
        // The matrix is asked for 240 by 240; the image takes its size from the matrix itself.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 240, 240);
        BufferedImage image = new BufferedImage(matrix.getWidth(), matrix.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int x = 0; x < matrix.getWidth(); x++) {
            for (int y = 0; y < matrix.getHeight(); y++) {
                // Set modules become black pixels and unset ones white, the dark-on-light form a
                // decoder expects.
                image.setRGB(x, y, matrix.get(x, y) ? 0x000000 : 0xffffff);
            }
        }
        return save(image);
    }

    private static File save(BufferedImage image) throws Exception {
        // The nanoTime name keeps pictures saved during the same test run from overwriting each
        // other.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), System.nanoTime() + ".png");
        ImageIO.write(image, "png", file);
        return file;
    }
}
