/*
 * Starts the app's first screen once, the way a launch from the home screen does, against the test
 * backend, and reports what it shows without checking it. The launcher class comes from the
 * package manager's launch intent, so the manifest decides which activity runs. After a short
 * settle the visible text is printed and the decor view is drawn into a PNG. The backend is
 * stopped in finally, even when launch or drawing throws.
 */
package com.galravia.android;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.galravia.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

/**
 * The start (mvn -B test -Pstart): the backend stand-in, then the manifest's launcher activity as
 * Android starts it; prints what the first screen shows and writes target/screenshots/start.png.
 * It asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        BackendServer server = AppRun.startServer();
        try {
            android.app.Application app = RuntimeEnvironment.getApplication();
            // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. A null
            // result would fail at getComponent below.
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            @SuppressWarnings("unchecked")
            Class<? extends Activity> launcher =
                    (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
            // Handing the launch intent to the activity gives it the same action and categories it
            // receives on a device.
            Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
            AppRun.settle(Duration.ofMillis(500));

            System.out.println("== " + launcher.getName() + " (backend stand-in at " + server.baseUrl() + ")");
            for (String line : AppRun.shown(activity)) {
                System.out.println("   " + line);
            }
            View root = activity.getWindow().getDecorView();
            // The bitmap is sized from the laid-out decor view. The class's NATIVE graphics mode
            // makes draw() produce real pixels.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screenshots/start.png");
            // mkdirs creates target/screenshots when it is missing. Its false result for an
            // existing folder is harmless here.
            png.getParentFile().mkdirs();
            try (OutputStream os = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, os);
            }
            System.out.println("== screenshot: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }
}
