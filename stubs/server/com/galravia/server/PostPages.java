/*
 * Backend stand-in (test code): stands in for the app's backend server. Posting pages (api/web.md): own topics and stories, contacts to invite.
 */
package com.galravia.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class PostPages {

    private static final String MODULE = WebPages.SITE + BackendServer.MODULE;

    private final Store store;

    public PostPages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("myTopic", this::myTopic);
        web.pages.put("myTale", this::myTale);
        web.pages.put("myContact", this::contacts);
        web.pages.put("myContacts", this::contacts);
    }

    /** The user of the session cookie; answers a login hint page when there is none. */
    private Store.User user(HttpCall call) throws IOException {
        Store.User user = store.user(call.cookie("sessionhash"));
        if (user == null) {
            call.sendHtml(200, WebPages.page(call, "请先登录", "<p>请先登录</p>\n"));
        }
        return user;
    }

    /** The user's topics, newest first, each with its DeleteMyTopic link; DeleteItem(id) drops a row. */
    private void myTopic(HttpCall call) throws IOException {
        Store.User user = user(call);
        if (user == null) {
            return;
        }
        StringBuilder body = new StringBuilder("<h1>我的发言</h1>\n<ul id=\"topics\">\n");
        for (int i = store.topics.size() - 1; i >= 0; i--) {
            Store.Topic topic = store.topics.get(i);
            if (topic.poster == user) {
                body.append("<li id=\"t").append(topic.id).append("\"><a href=\"").append(WebPages.SITE).append("/t_")
                        .append(topic.board.id).append('_').append(topic.id).append("_1.htm\">").append(WebPages.esc(topic.title))
                        .append("</a> <a class=\"delete\" href=\"").append(MODULE).append("?act=DeleteMyTopic&amp;topic_id=")
                        .append(topic.id).append("\">删除</a></li>\n");
            }
        }
        body.append("</ul>\n<script>function DeleteItem(id){var e=document.getElementById('t'+id);if(e)e.remove();}</script>\n");
        call.sendHtml(200, WebPages.page(call, "我的发言", body.toString()));
    }

    /** The user's stories to add a paragraph to: pick one, edit its catalog, or create one. */
    private void myTale(HttpCall call) throws IOException {
        Store.User user = user(call);
        if (user == null) {
            return;
        }
        StringBuilder body = new StringBuilder("<h1>我的故事集</h1>\n<p><a href=\"" + MODULE + "?act=createTale\">创建故事集</a></p>\n<ul>\n");
        for (Store.Topic topic : store.topics) {
            if (topic.type == 3 && topic.poster == user) {
                body.append("<li><a href=\"").append(MODULE).append("?act=pickTale&amp;topic_id=").append(topic.id)
                        .append("&amp;forum_id=").append(topic.board.id).append("&amp;title=")
                        .append(URLEncoder.encode(topic.title, StandardCharsets.UTF_8)).append("\">").append(WebPages.esc(topic.title))
                        .append("</a> <a href=\"").append(MODULE).append("?act=edit&amp;topic_id=").append(topic.id)
                        .append("&amp;forum_id=").append(topic.board.id).append("&amp;post_id=").append(topic.id)
                        .append("\">编辑</a></li>\n");
            }
        }
        call.sendHtml(200, WebPages.page(call, "我的故事集", body.append("</ul>\n").toString()));
    }

    /**
     * Users to invite to answer a question: the user's contacts (follows and followers), or with
     * a keyWord everyone whose name holds it. myContact (no question yet): QuizSendUserid links the
     * app collects; myContacts (topic_id): a form that invites at once (POST invite = user id).
     */
    private void contacts(HttpCall call) throws IOException {
        Store.User user = user(call);
        if (user == null) {
            return;
        }
        Store.Topic topic = "myContacts".equals(call.param("act")) ? store.topic(call.intParam("topic_id")) : null;
        if ("myContacts".equals(call.param("act")) && (topic == null || topic.type != 2)) {
            WebPages.notFound(call);
            return;
        }
        if (topic != null && "POST".equals(call.method)) {
            Store.User invite = store.users.get(call.intParam("invite"));
            if (invite != null && invite != topic.poster && !topic.invited.contains(invite)) {
                topic.invited.add(invite);
            }
            call.redirect(BackendServer.MODULE + "?" + call.exchange.getRequestURI().getRawQuery());
            return;
        }
        String keyWord = call.param("keyWord").trim();
        List<Store.User> list = new ArrayList<>();
        for (Store.User other : store.users.values()) {
            boolean contact = user.following.contains(other.id) || other.following.contains(user.id);
            if (other != user && (topic == null || other != topic.poster) && (keyWord.isEmpty() ? contact : other.name.contains(keyWord))) {
                list.add(other);
            }
        }
        StringBuilder body = new StringBuilder("<h1>邀请回答</h1>\n<ul id=\"contacts\">\n");
        for (Store.User other : list) {
            body.append("<li id=\"u").append(other.id).append("\">");
            if (topic == null) {
                body.append("<a href=\"").append(MODULE).append("?act=QuizSendUserid&amp;UserId=").append(other.id)
                        .append("&amp;UserName=").append(URLEncoder.encode(other.name, StandardCharsets.UTF_8))
                        .append("&amp;AvatarsImg=").append(URLEncoder.encode(other.avatar, StandardCharsets.UTF_8)).append("\">")
                        .append(WebPages.esc(other.name)).append("</a> <span class=\"mark\"></span>");
            } else {
                body.append(WebPages.esc(other.name)).append(topic.invited.contains(other) ? " <span class=\"mark\">已邀请</span>"
                        : " <form method=\"post\"><input type=\"hidden\" name=\"invite\" value=\"" + other.id
                        + "\"><button>邀请</button></form>");
            }
            body.append("</li>\n");
        }
        if (list.isEmpty()) {
            body.append("<li class=\"empty\">没有找到用户</li>\n");
        }
        body.append("</ul>\n<script>\n"
                + "function mark(id,on){var e=document.getElementById('u'+id);if(e)e.querySelector('.mark').textContent=on?'已邀请':'';}\n"
                + "function InviteFromApp(ids){ids.split('&').forEach(function(id){if(id)mark(id,true);});}\n"
                + "function InviteFromAppOne(id,name,avatar,on){if(document.forms.length){var f=document.createElement('form');"
                + "f.method='post';f.innerHTML='<input name=\"invite\" value=\"'+id+'\">';document.body.appendChild(f);f.submit();}"
                + "else{if(!document.getElementById('u'+id)){var li=document.createElement('li');li.id='u'+id;"
                + "li.innerHTML=name+' <span class=\"mark\"></span>';document.getElementById('contacts').appendChild(li);}mark(id,on);}}\n"
                + "</script>\n");
        call.sendHtml(200, WebPages.page(call, "邀请回答", body.toString()));
    }
}
