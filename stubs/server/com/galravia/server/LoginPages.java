/*
 * Backend stand-in (test code): stands in for the app's backend server. The web login at the
 * host root (api/web.md §4): login.php shows the form; a good name and password answer with a
 * redirect to the LOGINSUCCESS URL carrying sessionhash, username and userId. Registration, the
 * recovery of a name or password (by the verified phone) and the third-party login (openApp.php)
 * end with the markers LogInActivity reacts to.
 */
package com.galravia.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;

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
        success(call, hash);
    }

    /** /register.php: a new name and a password of 6 or more characters; the new user is logged in. */
    public void register(HttpCall call) throws IOException {
        String name = call.param("username").trim();
        String error = !"POST".equals(call.method) ? "" : name.isEmpty() ? "请输入用户名"
                : named(name) != null ? "用户名已被注册" : call.param("password").length() < 6 ? "密码至少6位" : null;
        if (error != null) {
            call.sendHtml(200, form(call, "注册", error, input(call, "username", "用户名", "text")
                    + input(call, "password", "密码", "password"), ""));
            return;
        }
        success(call, store.newSession(store.addUser(name, call.param("password"))));
    }

    /** /findname.php (a GET form): the name of the account whose verified phone is given. */
    public void findName(HttpCall call) throws IOException {
        String phone = call.param("phone").trim();
        for (Store.User user : store.users.values()) {
            if (!phone.isEmpty() && phone.equals(user.phone)) {
                call.sendHtml(200, WebPages.page(call, "找回用户名", "<p>您的用户名是：<b id=\"username\">"
                        + WebPages.esc(user.name) + "</b></p>\n<a href=\"/login.php?redirect=app&amp;FIND_USERNAME_SUCCESS\">去登录</a>\n"));
                return;
            }
        }
        call.sendHtml(200, form(call, "找回用户名", phone.isEmpty() ? "" : "该手机号未绑定账号",
                input(call, "phone", "认证手机号", "tel"), "").replace("method=\"post\"", "method=\"get\""));
    }

    /** /findpassword.php: a new password for the account of the given name and verified phone. */
    public void findPassword(HttpCall call) throws IOException {
        Store.User user = named(call.param("username").trim());
        boolean match = user != null && !user.phone.isEmpty() && user.phone.equals(call.param("phone").trim());
        String error = !"POST".equals(call.method) ? "" : !match ? "用户名与认证手机号不匹配"
                : call.param("password").length() < 6 ? "密码至少6位" : null;
        if (error != null) {
            call.sendHtml(200, form(call, "找回密码", error, input(call, "username", "用户名", "text")
                    + input(call, "phone", "认证手机号", "tel") + input(call, "password", "新密码", "password"), ""));
            return;
        }
        user.password = call.param("password");
        user.hasPassword = true;
        call.redirect("/login.php?redirect=app&FIND_PASSWORD_SUCCESS");
    }

    /** /openApp.php?act=login: the user bound to the platform account, else the failed-authorisation marker. */
    public void openApp(HttpCall call) throws IOException {
        for (Store.User user : store.users.values()) {
            Object bound = user.bindings.get(call.param("pro"));
            if (bound != null && !call.param("accessToken").isEmpty()
                    && call.param("openId").equals(((Map<?, ?>) bound).get("openId"))) {
                success(call, store.newSession(user));
                return;
            }
        }
        call.redirect("/login.php?redirect=app&LICENSE_LOGIN_FALL");
    }

    private Store.User named(String name) {
        for (Store.User user : store.users.values()) {
            if (user.name.equals(name)) {
                return user;
            }
        }
        return null;
    }

    private void success(HttpCall call, String hash) throws IOException {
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
                + "<button type=\"submit\">登录</button>\n</form>\n"
                + "<p><a href=\"/register.php?redirect=app\">注册</a> <a href=\"/findname.php\">找回用户名</a>"
                + " <a href=\"/findpassword.php\">找回密码</a></p>\n"
                + "<p><a href=\"https://open.weixin.qq.com/connect/oauth2/authorize?appid=app\">微信登录</a>"
                + " <a href=\"https://graph.qq.com/oauth2.0/authorize?client_id=app\">QQ登录</a>"
                + " <a href=\"https://api.weibo.com/oauth2/authorize?client_id=app\">微博登录</a></p>\n");
    }

    /** A page with one form posted to its own URL: a title, the error (if any), the inputs and more HTML below. */
    static String form(HttpCall call, String title, String error, String inputs, String more) {
        return WebPages.page(call, title, "<h1>" + WebPages.esc(title) + "</h1>\n"
                + (error.isEmpty() ? "" : "<p id=\"error\" class=\"error\">" + WebPages.esc(error) + "</p>\n")
                + "<form method=\"post\">\n" + inputs + "<button type=\"submit\">确定</button>\n</form>\n" + more);
    }

    /** An input; text fields keep the value just posted. */
    static String input(HttpCall call, String name, String placeholder, String type) {
        return "<input name=\"" + name + "\" type=\"" + type + "\" placeholder=\"" + placeholder + "\""
                + (type.equals("password") ? "" : " value=\"" + WebPages.esc(call.param(name)) + "\"") + ">\n";
    }
}
