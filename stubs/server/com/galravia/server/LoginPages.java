/*
 * Backend stand-in (test code): stands in for the app's backend server. The web login at the
 * host root (api/web.md §4): login.php shows the form; a good name and password answer with a
 * redirect to the LOGINSUCCESS URL carrying sessionhash, username and userId.
 */
package com.galravia.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

public final class LoginPages {

    private final Store store;

    public LoginPages(Store store) {
        this.store = store;
    }

    /** Answers /login.php: GET = the form, POST = the login. */
    public void login(HttpCall call) throws IOException {
        if (call.params.containsKey("LOGINSUCCESS")) {
            call.sendHtml(200, WebPages.page(call, "登录成功", "<p>登录成功</p>\n"));
            return;
        }
        if (!"POST".equals(call.method)) {
            call.sendHtml(200, form(call, ""));
            return;
        }
        String name = call.param("username").trim();
        String password = call.param("password");
        if (name.isEmpty() || password.isEmpty()) {
            call.sendHtml(200, form(call, "请输入用户名和密码"));
            return;
        }
        String hash = store.login(name, password);
        if (hash == null) {
            call.sendHtml(200, form(call, "用户名或密码错误"));
            return;
        }
        Store.User user = store.user(hash);
        call.redirect("/login.php?LOGINSUCCESS&sessionhash=" + hash + "&username="
                + URLEncoder.encode(user.name, StandardCharsets.UTF_8) + "&userId=" + user.id);
    }

    private static String form(HttpCall call, String error) {
        return WebPages.page(call, "登录", "<h1>登录</h1>\n"
                + (error.isEmpty() ? "" : "<p id=\"error\" class=\"error\">" + WebPages.esc(error) + "</p>\n")
                + "<form method=\"post\" action=\"/login.php?redirect=app\">\n"
                + "<input name=\"username\" placeholder=\"用户名\" value=\"" + WebPages.esc(call.param("username")) + "\">\n"
                + "<input name=\"password\" type=\"password\" placeholder=\"密码\">\n"
                + "<button type=\"submit\">登录</button>\n</form>\n");
    }
}
