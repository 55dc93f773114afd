/*
 * Drives each way a push tap or an outside site link enters the app: the cloud push receiver, the
 * vendor popup activity, the two JPush receivers and a VIEW intent to MainActivity. It checks
 * where each one leads. With no screen alive, MainActivity starts with the link in pushUrl and
 * then opens DetailActivity itself. With the app running, DetailActivity opens directly. Every
 * test gets its own backend from setUp and tearDown. started() drains Robolectric's queue of
 * started intents, so several tests call it once to discard what their setup started.
 */
package com.galravia.android.receivers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.util.Log;

import com.galravia.android.AppRun;
import com.galravia.android.R;
import com.galravia.android.ui.HomeScreen;
import com.galravia.android.ui.MainActivity;
import com.galravia.android.ui.ThirdPushPopupActivity;
import com.galravia.android.ui.topic.DetailActivity;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.JPushMessage;

/** Notification taps of both push SDKs, the notification a push builds, and site links opened from other apps. */
@RunWith(RobolectricTestRunner.class)
public class PushAndLinkTest {

    /**
     * The tests expect topicId 5001 to be read from this link.
     */
    private static final String TOPIC = "https://www.boardclub.example/t_101_5001_1.htm";
    /**
     * The push extras as JSON, with the link under key "u".
     */
    private static final String EXTRAS = "{\"u\":\"" + TOPIC + "\"}";

    private BackendServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        server = AppRun.startServer();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Consent and the home guide as a returning user has them. */
    private void returningUser() {
        // Stores privacy consent and the seen home guide. Without consent, MainActivity shows the
        // privacy screen instead of opening anything, as the site-link consent test shows.
        ConfigurationManager cManager = new ConfigurationManager(app);
        cManager.manageAgreePrivacy(true);
        cManager.manageGuideHomeMore();
    }

    /** What the JPush SDK broadcasts when its notification is tapped. */
    private static Intent jpushOpened() {
        // The action, the category and the EXTRA_EXTRA payload together make the intent that two
        // manifest receivers accept, a count checked in pushTapsOnARunningAppOpenTheTopic.
        return new Intent(JPushInterface.ACTION_NOTIFICATION_OPENED).addCategory("com.galravia.android")
                .putExtra(JPushInterface.EXTRA_EXTRA, EXTRAS);
    }

    /** The activities the app started since the last call. */
    private List<Intent> started() {
        List<Intent> intents = new ArrayList<>();
        // getNextStartedActivity removes each intent it returns and gives null when the queue is
        // empty, which ends the loop.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            intents.add(next);
        }
        return intents;
    }

    private static Intent last(List<Intent> intents) {
        // Throws on an empty list, so every caller also fails when nothing was started.
        return intents.get(intents.size() - 1);
    }

    private static void assertOpensTheTopic(Intent intent) {
        assertEquals(DetailActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(5001, intent.getIntExtra("topicId", 0));
    }

    private static void assertStartsTheApp(Intent intent) {
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Intent.ACTION_MAIN, intent.getAction());
        assertEquals(TOPIC, intent.getStringExtra("pushUrl"));
        // A start from a receiver or the Application context has no activity task, so the launch
        // must carry NEW_TASK.
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    @Test
    public void aCloudPushTapWithNoLiveScreenStartsTheAppWhichOpensTheTopic() throws Exception {
        returningUser();

        // The Application context is passed and no activity exists, so the receiver has to start
        // the app.
        new CloudMessageReceiver().onNotificationOpened(app, "新回复", "bob 回复了你的帖子", EXTRAS);
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertStartsTheApp(launch);

        // The captured launch intent, carrying pushUrl, drives the new MainActivity. last() takes
        // the final start, so any screens the home starts before the topic do not matter.
        Robolectric.buildActivity(MainActivity.class, launch).setup();
        AppRun.settle(Duration.ofSeconds(1));
        assertOpensTheTopic(last(started()));
    }

    @Test
    public void vendorAndJPushTapsWithNoLiveScreenStartTheApp() throws Exception {
        returningUser();
        MainActivity.statusHeight = 0;
        ActivityController<ThirdPushPopupActivity> popup = Robolectric.buildActivity(ThirdPushPopupActivity.class).setup();

        // The vendor SDK hands the extras as a map, with the link under "u" as in EXTRAS.
        popup.get().onSysNoticeOpened("新回复", "bob 回复了你的帖子", Map.of("u", TOPIC));
        Intent launch = shadowOf(app).getNextStartedActivity();
        assertEquals(TOPIC, launch.getStringExtra("pushUrl"));
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        AppRun.settle(Duration.ofMillis(500));
        // The popup finishes itself once it has handed the link on.
        assertTrue(popup.get().isFinishing());
        popup.destroy();

        // Calling onReceive directly runs only MyReceiver, unlike the broadcast in the next test.
        new MyReceiver().onReceive(app, jpushOpened());
        assertStartsTheApp(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushTapsOnARunningAppOpenTheTopic() throws Exception {
        MainActivity home = HomeScreen.start().get();
        HomeScreen.drawerItem(home, 8);
        // Discards the starts made by the home screen and the drawer tap, so the next call holds
        // only the push's start.
        started();

        new CloudMessageReceiver().onNotificationOpened(app, "新回复", "bob 回复了你的帖子", EXTRAS);
        assertOpensTheTopic(started().get(0));

        // the SDK's broadcast reaches both receivers the manifest declares for it: one topic opens
        AppRun.settle(Duration.ofSeconds(1));
        // Both receivers match one broadcast. The single opened screen asserted below shows that
        // they do not both open the topic.
        assertEquals(2, shadowOf(app).getReceiversForIntent(jpushOpened()).size());
        app.sendBroadcast(jpushOpened());
        AppRun.settle(Duration.ofMillis(100));
        List<Intent> opened = started();
        assertEquals(1, opened.size());
        assertOpensTheTopic(opened.get(0));

        AppRun.settle(Duration.ofSeconds(1));
        ThirdPushPopupActivity popup = Robolectric.buildActivity(ThirdPushPopupActivity.class).setup().get();
        popup.onSysNoticeOpened("新回复", "bob 回复了你的帖子", Map.of("u", TOPIC));
        assertOpensTheTopic(started().get(0));
    }

    @Test
    public void anArrivingPushBuildsTheAppsNotification() {
        Map<String, String> extras = Map.of("title", "新回复", "summary", "bob 回复了你的帖子", "channel", "reply", "u", TOPIC);

        // The notification is built from the map's title, summary and channel entries, each
        // asserted below.
        Notification notification = new CloudMessageReceiver().customNotificationUI(app, extras);

        assertEquals("新回复", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("bob 回复了你的帖子", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals("reply", notification.getChannelId());
        // getResId is valid here because the small icon is a resource icon.
        assertEquals(R.drawable.alicloud_notification_smallicon, notification.getSmallIcon().getResId());
    }

    @Test
    public void jpushTagAndAliasResultsReachTheHelper() {
        JPushMessage result = new JPushMessage();
        // A default JPushMessage. Both receivers pass their result on, and the helper logs each
        // call once under its tag.
        new MyJPushMessageReceiver().onAliasOperatorResult(app, result);
        new PushMessageReceiver().onTagOperatorResult(app, result);

        // Robolectric's ShadowLog holds only this test's log entries, so the count of 2 is one per
        // call.
        List<ShadowLog.LogItem> logged = ShadowLog.getLogsForTag("TagAliasOperatorHelper");
        assertEquals(2, logged.size());
        assertEquals(Log.INFO, logged.get(0).type);
    }

    @Test
    public void aSiteLinkFromAnotherAppOpensOnlyWithConsent() throws Exception {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(TOPIC));
        // No consent is stored yet, so the link must wait behind the privacy fragment and start
        // nothing.
        ActivityController<MainActivity> first = Robolectric.buildActivity(MainActivity.class, view).setup();
        AppRun.settle(Duration.ofSeconds(2));
        assertNotNull(first.get().getFragmentManager().findFragmentByTag("PrivacyFragment"));
        assertNull(shadowOf(app).getNextStartedActivity());
        // The click stores consent. Tearing the activity down makes the second build a fresh open
        // from the other app.
        first.get().findViewById(R.id.fragment_privacy_above_agree).performClick();
        first.pause().stop().destroy();

        Robolectric.buildActivity(MainActivity.class, view).setup();
        AppRun.settle(Duration.ofSeconds(1));
        assertOpensTheTopic(last(started()));
    }

    @Test
    public void aSiteLinkFromAnotherAppWhileTheAppRunsOpensTheTopic() throws Exception {
        ActivityController<MainActivity> running = HomeScreen.start();
        started();
        AppRun.clearRouterPause(); // the user's last tap in the app was long before

        // as Android delivers it: to the running home's onNewIntent when the manifest makes it single, else to a new home
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(TOPIC)).setClass(app, MainActivity.class);
        // With the standard launch mode Android makes a new MainActivity and stops the old one.
        // Otherwise it calls onNewIntent on the running one. The test mirrors whichever the
        // manifest declares.
        if (app.getPackageManager().getActivityInfo(view.getComponent(), 0).launchMode == ActivityInfo.LAUNCH_MULTIPLE) {
            running.pause().stop();
            Robolectric.buildActivity(MainActivity.class, view).setup();
        } else {
            running.newIntent(view);
        }
        // AppRun.started(DetailActivity.class) yields the start of that class, which must carry
        // topicId 5001.
        assertOpensTheTopic(AppRun.started(DetailActivity.class));
        // In both branches the original home finishes after handing over the link.
        assertTrue(running.get().isFinishing());
    }
}
