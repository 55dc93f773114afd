/*
 * Checks two services of the Application object through its public calls. Queued requests go to
 * the host in the system property server.url when it is set, and to their own URL when it is not.
 * assignActivity finds live activities counted from the most recently started one. The request
 * test talks to a local JDK HttpServer that records each request's path and query and answers
 * {"code":1}.
 */
package com.galravia.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.galravia.android.service.CustomRequest;
import com.galravia.android.ui.setting.AboutActivity;
import com.galravia.android.ui.setting.ContactUsActivity;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** The Application's request queue and its list of live activities. */
@RunWith(RobolectricTestRunner.class)
public class CustomApplicationTest {

    /**
     * The property is process-wide, so it is cleared after every test. This stops one test's
     * server address from redirecting the next test's requests, including when an assertion fails
     * before the test's own clearProperty runs.
     */
    @After
    public void clearServerUrl() {
        System.clearProperty("server.url");
    }

    @Test
    public void queueSendsToServerUrlWhenSetAndToTheWrittenUrlOtherwise() throws Exception {
        // The server's handler thread appends while the test thread reads, hence a thread-safe
        // list.
        List<String> received = new CopyOnWriteArrayList<>();
        // Port 0 lets the system pick a free port, which is read back after start.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            received.add(exchange.getRequestURI().toString());
            // The minimal JSON answer lets the request's listener fire and grow the answers list.
            // close() ends the exchange.
            byte[] body = "{\"code\":1}".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        String local = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            List<JSONObject> answers = new CopyOnWriteArrayList<>();
            // With the property set, the written host is replaced. Only the path and query arrive
            // here, "/newService/interface.php?", with the trailing "?" kept.
            System.setProperty("server.url", local);
            CustomApplication.getInstance().addRequestQueue(new CustomRequest(
                    "https://m.forum.example/newService/interface.php?", answers::add, null, new HashMap<>()), "t");
            // idleUntil returns false if the listener never delivers the answer, which fails the
            // assertion.
            assertTrue(AppRun.idleUntil(() -> answers.size() == 1));
            assertEquals("/newService/interface.php?", received.get(0));

            System.clearProperty("server.url");
            // Without the property the URL is used as written, so it reaches the local server only
            // because it names that server's address.
            CustomApplication.getInstance().addRequestQueue(new CustomRequest(
                    local + "/as/written?x=1", answers::add, null, new HashMap<>()), "t");
            assertTrue(AppRun.idleUntil(() -> answers.size() == 2));
            assertEquals("/as/written?x=1", received.get(1));
        } finally {
            // stop(0) closes at once and does not wait for open exchanges.
            server.stop(0);
        }
    }

    @Test
    public void assignActivityCountsFromTheTop() {
        // setup() takes each activity through create, start and resume, so both are live and
        // AboutActivity, built second, is on top.
        Activity below = Robolectric.buildActivity(ContactUsActivity.class).setup().get();
        Activity top = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // Index 1 is the topmost activity and index 2 the one below it.
        assertSame(top, CustomApplication.getInstance().assignActivity(1));
        assertSame(below, CustomApplication.getInstance().assignActivity(2));
    }
}
