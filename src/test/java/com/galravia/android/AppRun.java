package com.galravia.android;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.facebook.common.references.CloseableReference;
import com.facebook.imagepipeline.cache.DefaultCacheKeyFactory;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.CloseableImage;
import com.facebook.imagepipeline.image.CloseableStaticBitmap;
import com.facebook.imagepipeline.image.ImmutableQualityInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.galravia.android.utils.StartActivity;
import com.galravia.android.widget.CustomToast;
import com.galravia.server.BackendServer;
import com.tencent.mm.opensdk.constants.Build;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** What the tests and the start share: the backend stand-in, the main looper, what a screen shows. */
public final class AppRun {

    private AppRun() {
    }

    /** Starts the backend stand-in and points the app's requests at it. */
    public static BackendServer startServer() throws Exception {
        BackendServer server = new BackendServer().start();
        // act() reads this property too, so startServer must run before it.
        System.setProperty("server.url", server.baseUrl());
        return server;
    }

    /**
     * POSTs a form to the stand-in's interface.php as another client does (e.g. with another
     * user's session hash from store().login) and answers its JSON envelope.
     */
    public static JSONObject act(String form) throws Exception {
        // The form is written as given, so its values must already be URL-encoded.
        // HttpURLConnection sends it as a form by default.
        HttpURLConnection post = (HttpURLConnection) new URL(System.getProperty("server.url") + BackendServer.INTERFACE).openConnection();
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        // getInputStream throws on a 4xx or 5xx answer, so an error status fails the call rather
        // than returning its body.
        try (InputStream in = post.getInputStream()) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        }
    }

    /** Runs the main looper (Volley answers arrive there) until the condition holds or 10 s pass. */
    public static boolean idleUntil(BooleanSupplier condition) throws InterruptedException {
        // This is the wall clock, not the looper's: Volley answers on its own threads in real
        // time, so the main looper is polled while they run.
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
        // 50 rounds of 20 ms give background threads about 1 s of real time before the looper
        // clock moves.
        for (int i = 0; i < 50; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Advancing the paused looper clock runs posts delayed within it; Duration.ZERO runs only
        // what is due now.
        shadowOf(Looper.getMainLooper()).idleFor(clock);
    }

    /** The visible texts ("[button] x" for buttons) and WebView URLs ("[web] url") of a screen. */
    public static List<String> shown(Activity activity) {
        List<String> out = new ArrayList<>();
        collect(activity.getWindow().getDecorView(), out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // isShown is false when the view or any ancestor is hidden, so a hidden subtree is skipped
        // whole.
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
            // getResourceEntryName throws for a view without an id.
            out.add("[button] " + view.getResources().getResourceEntryName(view.getId()));
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    /**
     * GETs a page from the stand-in as a WebView of the app does: the URL through
     * CustomApplication.rewriteUrl, with the cookies the app synced; redirects are followed.
     */
    public static String page(String url) throws IOException {
        HttpURLConnection get = open(url);
        // An error page is read from the error stream, so a 4xx or 5xx page comes back as text.
        try (InputStream in = get.getResponseCode() < 400 ? get.getInputStream() : get.getErrorStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toString(StandardCharsets.UTF_8);
        }
    }

    /**
     * POSTs a form of a page to the stand-in as the WebView does, and answers where the stand-in
     * redirects to (absolute, against the given URL), or null when it answers a page.
     */
    public static String submit(String url, String form) throws IOException {
        HttpURLConnection post = open(url);
        // Redirects are not followed, so the first answer's Location is returned.
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        try (OutputStream out = post.getOutputStream()) {
            out.write(form.getBytes(StandardCharsets.UTF_8));
        }
        String location = post.getHeaderField("Location");
        post.getResponseCode();
        post.disconnect();
        return location == null ? null : new URL(new URL(url), location).toString();
    }

    /** GETs a page as the WebView does and answers where the stand-in redirects to (absolute), or null for a page. */
    public static String redirect(String url) throws IOException {
        HttpURLConnection get = open(url);
        get.setInstanceFollowRedirects(false);
        String location = get.getHeaderField("Location");
        get.disconnect();
        return location == null ? null : new URL(new URL(url), location).toString();
    }

    private static HttpURLConnection open(String url) throws IOException {
        // This is the same rewrite the WebView uses, so the cookie lookup below keys on the
        // rewritten host.
        String rewritten = com.galravia.android.CustomApplication.rewriteUrl(url);
        HttpURLConnection connection = (HttpURLConnection) new URL(rewritten).openConnection();
        // Cookies are only read: a Set-Cookie in the answer is never stored back.
        String cookies = CookieManager.getInstance().getCookie(rewritten);
        if (cookies != null) {
            connection.setRequestProperty("Cookie", cookies);
        }
        return connection;
    }

    /** The first link (href) of the page whose URL contains the part, absolute against the page's URL. */
    public static String link(String pageUrl, String html, String part) throws IOException {
        // Only double-quoted href attributes match.
        Matcher href = Pattern.compile("href=\"([^\"]*)\"").matcher(html);
        while (href.find()) {
            // &amp; is decoded last, so "&amp;lt;" becomes "&lt;" rather than "<".
            String link = href.group(1).replace("&quot;", "\"").replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&");
            if (link.contains(part)) {
                return new URL(new URL(pageUrl), link).toString();
            }
        }
        throw new AssertionError("no link with " + part + " on " + pageUrl);
    }

    /**
     * Hands a link to the WebView's client as a tap on it does, after clearing the router's
     * one-second pause between two links; true when the app handled it.
     */
    public static boolean tap(WebView web, String url) throws ReflectiveOperationException {
        clearRouterPause();
        return shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, url);
    }

    /** Lets the router take a link at once (it ignores links within a second of the last one, e.g. a link replayed after login). */
    public static void clearRouterPause() throws ReflectiveOperationException {
        Field last = StartActivity.class.getDeclaredField("lastClickTime");
        last.setAccessible(true);
        // The field is static, hence the null receiver; 0 makes the last link look long past.
        last.setLong(null, 0);
    }

    /** Fetches the page the WebView loaded last and taps its first link that contains the part; answers the link. */
    public static String tapLink(WebView web, String part) throws Exception {
        // The last loaded URL is the base, so relative hrefs resolve against it.
        String url = shadowOf(web).getLastLoadedUrl();
        String link = link(url, page(url), part);
        tap(web, link);
        return link;
    }

    /** The text the screen's in-app toast (CustomToast) shows last. */
    public static String toast(Activity activity) {
        // This is a breadth-first walk over a growing list; the toast nearest the root answers.
        List<View> views = new ArrayList<>(List.of(activity.getWindow().getDecorView()));
        for (int i = 0; i < views.size(); i++) {
            if (views.get(i) instanceof CustomToast) {
                return ((CustomToast) views.get(i)).getToastText();
            }
            for (int j = 0; views.get(i) instanceof ViewGroup && j < ((ViewGroup) views.get(i)).getChildCount(); j++) {
                views.add(((ViewGroup) views.get(i)).getChildAt(j));
            }
        }
        throw new AssertionError("no toast on " + activity);
    }

    /**
     * Answers an image pick the way the user does: grants each permission the screen asks for
     * on the way, then picks the file in the system picker the screen opened.
     */
    public static void pickImage(Activity activity, File file) throws InterruptedException {
        ShadowActivity shadow = shadowOf(activity);
        // There are at most 5 rounds: up to 4 permission prompts, then the picker must appear.
        for (int i = 0; i < 5; i++) {
            settle(Duration.ZERO);
            ShadowActivity.IntentForResult asked = shadow.getNextStartedActivityForResult();
            if (asked == null) {
                throw new AssertionError("no picker was opened");
            }
            if (Intent.ACTION_GET_CONTENT.equals(asked.intent.getAction())) {
                shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
                settle(Duration.ofMillis(500));
                return;
            }
            String[] names = asked.intent.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
            // A new array is all zeros, and 0 is PackageManager.PERMISSION_GRANTED.
            int[] results = new int[names.length];
            // Granted on the application as well, for a screen that checks the permission itself
            // instead of the result.
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
            shadow.receiveResult(asked.intent, Activity.RESULT_OK, new Intent()
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                    .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        }
        throw new AssertionError("no picker was opened");
    }

    /** Answers the permission request the screen made last as the user's "allow" does. */
    public static void allowPermission(Activity activity) throws InterruptedException {
        settle(Duration.ZERO);
        // Null when nothing was asked, which fails here with a NullPointerException.
        Intent asked = shadowOf(activity).getNextStartedActivityForResult().intent;
        String[] names = asked.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        shadowOf(activity).receiveResult(asked, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[names.length]));
    }

    /** The first shown view of the screen whose text is this one. */
    public static TextView withText(Activity activity, String text) {
        // contentEquals compares characters, so a styled text matches its plain string.
        return find(activity.getWindow().getDecorView(), TextView.class, view -> text.contentEquals(view.getText()));
    }

    /** The first shown view of this type under the root that passes the test. */
    public static <T extends View> T find(View root, Class<T> type, Predicate<T> test) {
        T found = search(root, type, test);
        if (found == null) {
            throw new AssertionError("no " + type.getSimpleName() + " found");
        }
        return found;
    }

    private static <T extends View> T search(View view, Class<T> type, Predicate<T> test) {
        if (view.isShown() && type.isInstance(view) && test.test(type.cast(view))) {
            return type.cast(view);
        }
        T found = null;
        // Depth-first in child order; the first match wins.
        for (int i = 0; found == null && view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            found = search(((ViewGroup) view).getChildAt(i), type, test);
        }
        return found;
    }

    /**
     * Fresco cannot fetch or decode under Robolectric (no native memory): the picture of this URL is
     * put into its memory cache, as its download would.
     */
    public static void cacheImage(String url) {
        Bitmap bitmap = Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888);
        CloseableReference<CloseableImage> image = CloseableReference.<CloseableImage>of(
                new CloseableStaticBitmap(bitmap, b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0));
        ImagePipelineFactory.getInstance().getBitmapMemoryCache().cache(
                DefaultCacheKeyFactory.getInstance().getBitmapCacheKey(ImageRequest.fromUri(url), null), image);
    }

    /**
     * Robolectric never tells a window that its app shows (its views keep window visibility GONE,
     * so Fresco pictures in it never load); this tells the activity's window as the system does.
     */
    public static void showWindow(Activity activity) throws ReflectiveOperationException {
        Object root = activity.getWindow().getDecorView().getViewRootImpl();
        // ViewRootImpl is hidden from the SDK, so its method is called by reflection.
        root.getClass().getMethod("dispatchAppVisibility", boolean.class).invoke(root, true);
    }

    /** Installs WeChat as a device has it: its package, signed as the WeChat SDK checks, with the SDK level it supports. */
    public static void installWeChat() throws Exception {
        // The SDK's own expected signature is read from the SDK itself, so its signature check
        // passes.
        Field signature = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        signature.setAccessible(true);
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature((String) signature.get(null))};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.packageName = weChat.packageName;
        weChat.applicationInfo.metaData = new Bundle();
        // Build here is the WeChat SDK's, not android.os.Build: the installed app claims this
        // SDK's level.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", Build.SDK_INT);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(weChat);
    }

    /**
     * Creates and resumes the next activity of this type that the app started (others started
     * before it are passed over), waiting up to 10 s (main looper clock included) for it.
     */
    public static <T extends Activity> T next(Class<T> type) {
        // setup() drives the activity through create, start, resume and visible.
        return Robolectric.buildActivity(type, started(type)).setup().get();
    }

    /** The intent of the next activity of this type that the app starts, waiting up to 10 s for it. */
    public static Intent started(Class<? extends Activity> type) {
        long deadline = System.currentTimeMillis() + 10_000;
        Intent intent;
        do {
            // Each call takes one started intent off the queue, so intents of other types are
            // consumed and lost.
            intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (intent == null) {
                if (System.currentTimeMillis() > deadline) {
                    throw new AssertionError(type.getName() + " was not started");
                }
                // Each round moves the looper clock 50 ms and gives background threads 5 ms of
                // real time.
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
                LockSupport.parkNanos(5_000_000);
            }
        } while (intent == null || intent.getComponent() == null || !type.getName().equals(intent.getComponent().getClassName()));
        return intent;
    }
}
