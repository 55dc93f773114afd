/*
 * Backend stand-in (test code): stands in for the app's backend server. Account pages (api/web.md): register, recover, account security, a user's page, follows, blacklist.
 */
package com.galravia.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.List;

public final class AccountPages {

    /** A user's page script: follow (1) or unfollow (2) through interface.php, then the marker tells the app. */
    private static final String FOLLOW_JS = "<script>\n"
            + "function follow(type,uid,marker){var s=(document.cookie.match(/(?:^|; )sessionhash=([^;]*)/)||[])[1]||'';"
            + "var x=new XMLHttpRequest();x.open('POST','/newService/interface.php?');"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');"
            + "x.onload=function(){var r=JSON.parse(x.responseText);if(r.code==1)location.href=marker;else alert(r.message);};"
            + "x.send('act=followUser&type='+type+'&targetUid='+uid+'&sessionhash='+s);return false;}\n"
            + "</script>\n";

    /** The follows list: the app marks a user followed or not after a change on the user's page. */
    private static final String ATTENTION_JS = "<script>\n"
            + "function attentionFromApp(id,on){var e=document.getElementById('u'+id);if(e)e.classList.toggle('off',!on);}\n"
            + "</script>\n";

    private final Store store;

    public AccountPages(Store store, WebPages web) {
        this.store = store;
        LoginPages login = new LoginPages(store);
        web.roots.put("/register.php", login::register);
        web.roots.put("/findname.php", login::findName);
        web.roots.put("/findpassword.php", login::findPassword);
        web.roots.put("/openApp.php", login::openApp);
        web.roots.put("/setlogin.php", this::setLogin);
        web.roots.put("/mobile.php", call -> loggedIn(call, "mobile.php"));
        web.pages.put("homePage", this::homePage);
        web.pages.put("myAttention", call -> userList(call, "我的关注", "暂无关注", viewer(call) == null ? List.of() : viewer(call).following));
        web.pages.put("blacklist", call -> userList(call, "黑名单", "黑名单为空", viewer(call) == null ? List.of() : viewer(call).blocked));
    }

    private Store.User viewer(HttpCall call) {
        return store.user(call.cookie("sessionhash"));
    }

    /** /setlogin.php?redirect=password.php|mobile.php|writeoff.php: that page for the logged-in user, else the login. */
    private void setLogin(HttpCall call) throws IOException {
        loggedIn(call, call.param("redirect"));
    }

    private void loggedIn(HttpCall call, String page) throws IOException {
        Store.User user = viewer(call);
        if (user == null) {
            call.redirect("/login.php?redirect=app");
        } else if (page.equals("password.php")) {
            password(call, user);
        } else if (page.equals("mobile.php")) {
            mobile(call, user);
        } else if (page.equals("writeoff.php")) {
            writeOff(call, user);
        } else {
            WebPages.notFound(call);
        }
    }

    /** Sets or changes the password (the old one is asked for when there is one). */
    private void password(HttpCall call, Store.User user) throws IOException {
        String error = !"POST".equals(call.method) ? "" : user.hasPassword && !user.password.equals(call.param("old"))
                ? "原密码错误" : call.param("password").length() < 6 ? "新密码至少6位" : null;
        if (error != null) {
            call.sendHtml(200, LoginPages.form(call, user.hasPassword ? "修改密码" : "设置密码", error,
                    (user.hasPassword ? LoginPages.input(call, "old", "原密码", "password") : "")
                            + LoginPages.input(call, "password", "新密码", "password"), ""));
            return;
        }
        user.password = call.param("password");
        user.hasPassword = true;
        call.redirect("/password.php?MODIFY_PASSWORD_SUCCESS");
    }

    /** Verifies a phone number for the user (one account per number). */
    private void mobile(HttpCall call, Store.User user) throws IOException {
        String phone = call.param("phone").trim();
        String error = !"POST".equals(call.method) ? "" : !phone.matches("1\\d{10}") ? "请输入正确的手机号" : null;
        for (Store.User other : store.users.values()) {
            if (error == null && other != user && phone.equals(other.phone)) {
                error = "该手机号已绑定其他账号";
            }
        }
        if (error != null) {
            call.sendHtml(200, LoginPages.form(call, "手机认证", error, LoginPages.input(call, "phone", "手机号", "tel"), ""));
            return;
        }
        user.phone = phone;
        user.mobileAuthed = true;
        call.redirect("/mobile.php?AUTH_SUCCESS");
    }

    /** Deletes the account after its password; a user without a verified phone verifies one first. */
    private void writeOff(HttpCall call, Store.User user) throws IOException {
        if (!user.mobileAuthed) {
            call.sendHtml(200, WebPages.page(call, "注销账号", "<p>注销账号前请先验证手机</p>\n"
                    + "<a href=\"/mobile.php?redirect=writeoff.php\">验证手机</a>\n"));
            return;
        }
        String error = !"POST".equals(call.method) ? "" : !user.password.equals(call.param("password")) ? "密码错误" : null;
        if (error != null) {
            call.sendHtml(200, LoginPages.form(call, "注销账号", error, "<p>注销后账号将无法登录，请输入密码确认</p>\n"
                    + LoginPages.input(call, "password", "密码", "password"),
                    "<a href=\"/writeoff.php?act=CancelWriteOff\">取消</a>\n"));
            return;
        }
        store.removeUser(user);
        call.redirect("/writeoff.php?WRITEOFF_SUCCESS");
    }

    /**
     * A user's page (avatarUserId): name, fans, the follow and message links for another viewer,
     * and the user's topics as far back as the user's privacy setting lets others see.
     */
    private void homePage(HttpCall call) throws IOException {
        Store.User viewer = viewer(call);
        Store.User owner = store.users.get(call.intParam("avatarUserId"));
        if (owner == null) {
            WebPages.notFound(call);
            return;
        }
        boolean barred = viewer != null && owner.blocked.contains(viewer.id);
        StringBuilder body = new StringBuilder("<h1>").append(WebPages.esc(owner.name)).append("</h1>\n<p>粉丝 <span id=\"fans\">")
                .append(fans(owner)).append("</span></p>\n");
        if (barred) {
            body.append("<p>你已被对方加入黑名单</p>\n");
        } else if (viewer != null && viewer != owner) {
            boolean following = viewer.following.contains(owner.id);
            body.append("<a id=\"follow\" href=\"").append(WebPages.SITE).append("/newService/module.php?act=follow&amp;")
                    .append(following ? "cancelattentionSucess" : "AddattentionSucess").append("&amp;uid=").append(owner.id)
                    .append("\" onclick=\"return follow(").append(following ? 2 : 1).append(',').append(owner.id)
                    .append(",this.href)\">").append(following ? "已关注" : "关注").append("</a>\n<a id=\"message\" href=\"")
                    .append(WebPages.SITE).append("/newService/module.php?act=messagewrite&amp;uid=").append(owner.id)
                    .append("&amp;uname=").append(URLEncoder.encode(owner.name, StandardCharsets.UTF_8)).append("\">私信</a>\n");
        }
        String since = LocalDateTime.now().minusMonths(owner.privacy == 2 ? 6 : owner.privacy == 3 ? 1 : 0)
                .minusDays(owner.privacy == 4 ? 3 : 0).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm"));
        body.append("<ul id=\"topics\">\n");
        for (Store.Topic topic : store.topics) {
            if (topic.poster == owner && !topic.anonymous && !barred
                    && (viewer == owner || owner.privacy == 1 || topic.time.compareTo(since) >= 0)) {
                body.append("<li><a href=\"").append(WebPages.SITE).append("/t_").append(topic.board.id).append('_')
                        .append(topic.id).append("_1.htm\">").append(WebPages.esc(topic.title)).append("</a></li>\n");
            }
        }
        call.sendHtml(200, WebPages.page(call, owner.name, body.append("</ul>\n").append(FOLLOW_JS).toString()));
    }

    /** The users who follow this one. */
    private int fans(Store.User user) {
        int fans = 0;
        for (Store.User other : store.users.values()) {
            fans += other.following.contains(user.id) ? 1 : 0;
        }
        return fans;
    }

    /** The viewer's follows or blacklist: each user links to the user's page (blacklist: the personal host). */
    private void userList(HttpCall call, String title, String empty, List<Integer> ids) throws IOException {
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1>\n<ul id=\"users\">\n");
        for (Integer id : ids) {
            Store.User user = store.users.get(id);
            if (user != null) {
                String link = call.param("act").equals("blacklist") ? "https://i.boardclub.example/" + user.id
                        : WebPages.SITE + "/newService/module.php?act=homePage&amp;avatarUserId=" + user.id
                        + "&amp;poster=" + URLEncoder.encode(user.name, StandardCharsets.UTF_8);
                body.append("<li id=\"u").append(user.id).append("\"><a href=\"").append(link).append("\">")
                        .append(WebPages.esc(user.name)).append("</a> <span class=\"fans\">粉丝 ").append(fans(user)).append("</span></li>\n");
            }
        }
        if (body.indexOf("<li") < 0) {
            body.append("<li class=\"empty\">").append(empty).append("</li>\n");
        }
        call.sendHtml(200, WebPages.page(call, title, body.append("</ul>\n").append(ATTENTION_JS).toString()));
    }
}
