/*
 * Backend stand-in (test code): stands in for the app's backend server. Started in-process by
 * tests: new BackendServer().start(), baseUrl() (e.g. http://127.0.0.1:40123), stop(). Binds
 * 127.0.0.1 on a free port, routes on the path only (the host is ignored) and answers from an
 * in-memory store seeded from stubs/server/seed.json.
 */
package com.galravia.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public final class BackendServer {

    public static final String INTERFACE = "/newService/interface.php";
    public static final String MODULE = "/newService/module.php";
    public static final String UPLOADS = "/uploads/";

    private final Store store;
    private final Map<String, ActGroup.Act> acts = new LinkedHashMap<>();
    private final WebPages web;
    private final VideoPlatform videos;
    private HttpServer server;

    /** Seeded from the file in system property server.seed, else stubs/server/seed.json (working dir). */
    public BackendServer() throws IOException {
        this(Paths.get(System.getProperty("server.seed", "stubs/server/seed.json")));
    }

    @SuppressWarnings("unchecked")
    public BackendServer(Path seed) throws IOException {
        store = new Store((Map<String, Object>) Json.parse(new String(Files.readAllBytes(seed), StandardCharsets.UTF_8)));
        for (ActGroup group : List.of(new BoardActs(store), new UserActs(store), new MiscActs(store), new UploadActs(store),
                new TopicActs(store),
                new PostActs(store),
                new AccountActs(store),
                new MessageActs(store),
                new DiscussActs(store),
                new CoinActs(store),
                new TagActs(store),
                new SettingActs(store))) {
            acts.putAll(group.acts);
        }
        web = new WebPages(store);
        videos = new VideoPlatform(store);
    }

    public Store store() {
        return store;
    }

    public BackendServer start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", this::handle);
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** e.g. http://127.0.0.1:40123 */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            HttpCall call = new HttpCall(exchange);
            if (call.path.equals(INTERFACE)) {
                interfaceCall(call);
            } else if (call.path.equals(MODULE) || web.roots.containsKey(call.path)) {
                web.show(call);
            } else if (call.path.startsWith(UPLOADS) && store.uploads.containsKey(call.path.substring(UPLOADS.length()))) {
                String name = call.path.substring(UPLOADS.length());
                call.send(200, store.uploadTypes.get(name), store.uploads.get(name));
            } else if (videos.serves(call.path)) {
                videos.show(call);
            } else {
                WebPages.notFound(call);
            }
        } catch (RuntimeException | IOException e) {
            e.printStackTrace();
            exchange.sendResponseHeaders(500, -1);
        } finally {
            exchange.close();
        }
    }

    /** interface.php: runs the act named by the "act" field and answers the JSON envelope. */
    private void interfaceCall(HttpCall call) throws IOException {
        ActGroup.Act act = acts.get(call.param("act"));
        Object data;
        try {
            if (act == null) {
                throw ActGroup.fail("未知的请求");
            }
            data = act.run(call);
        } catch (ActGroup.Failure failure) {
            call.sendJson(Json.obj("code", 0, "message", failure.getMessage(), "data", failure.data));
            return;
        }
        if (data instanceof ActGroup.Bare) {
            call.sendJson(((ActGroup.Bare) data).value());
        } else {
            call.sendJson(Json.obj("code", 1, "message", "", "data", data));
        }
    }
}
