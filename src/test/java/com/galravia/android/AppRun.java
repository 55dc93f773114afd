package com.galravia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.galravia.server.BackendServer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

/** What the tests and the start share: the backend stand-in, the main looper, what a screen shows. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the backend stand-in and points the app's requests at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer().start();
        System.setProperty("server.url", server.baseUrl());
        return server;
    }

    /** Runs the main looper (Volley answers arrive there) until the condition holds or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10_000;
        while (System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return true;
            }
            Thread.sleep(10);
        }
        return false;
    }

    /** Lets queued requests finish and posted work run, advancing the clock by the given time. */
    public static void settle(Duration clock) throws InterruptedException {
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idleFor(clock);
    }

    /** The visible texts ("[button] x" for buttons) and WebView URLs ("[web] url") of a screen. */
    public static List<String> shown(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof WebView) {
            out.add("[web] " + shadowOf((WebView) view).getLastLoadedUrl());
        } else if (view instanceof Button && ((Button) view).getText().length() > 0) {
            out.add("[button] " + ((Button) view).getText());
        } else if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ImageButton && view.hasOnClickListeners()) {
            out.add("[button] " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
