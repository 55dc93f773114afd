/*
 * Backend stand-in (test code): stands in for the app's backend server. Message pages (api/web.md): messages, a conversation, reminders, my replies and likes.
 */
package com.galravia.server;

import static com.galravia.server.WebPages.esc;
import static com.galravia.server.WebPages.page;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public final class MessagePages {

    /** Own-site module.php links the pages emit (the app's router follows only own-site links). */
    static final String MODULE = WebPages.SITE + "/newService/module.php?act=";
    /** selfInfo switch names of the reminder types 1-7 (index 0: the editorial notices, no switch). */
    static final String[] REMIND_KEYS = {"", "quote_status", "favorite_status", "reply_status", "attention_status",
            "acclaim_status", "invite_status", "clique_status"};
    private static final String[] REMIND_NAMES = {"编辑推送", "引用提醒", "收藏提醒", "回复提醒", "关注提醒", "点赞提醒",
            "邀请提醒", "讨论组提醒"};

    /** One reminder or notice: what happened, where its link leads, when ("" when not known). */
    record Remind(String text, String link, String time) {
    }

    /** The conversation page's functions: a placeholder while sending, then the sent message or a failure mark. */
    private static final String CHAT_JS = "<script>\n"
            + "function addListItem(ts,html){var e=document.getElementById('s'+ts);if(!e){e=document.createElement('li');"
            + "e.id='s'+ts;e.className='msg mine sending';e.textContent='发送中…';document.getElementById('list').appendChild(e);}"
            + "if(html!==undefined){e.outerHTML=html;}location.hash='bottom';}\n"
            + "function failListItem(ts){var e=document.getElementById('s'+ts);if(e){e.className='msg mine failed';e.textContent='发送失败';}}\n"
            + "</script>\n";

    /** The user list's functions: invited users marked from the app, follow changes. */
    private static final String USERS_JS = "<script>\n"
            + "function mark(id,c,on){var e=document.getElementById('u'+id);if(e)e.classList.toggle(c,on);}\n"
            + "function InviteFromApp(s){String(s).split('&').forEach(function(id){if(id)mark(id,'invited',true);});}\n"
            + "function InviteFromAppOne(id,name,avatar,on){mark(id,'invited',on);}\n"
            + "function attentionFromApp(id,on){mark(id,'followed',on);}\n"
            + "</script>\n";

    private final Store store;

    public MessagePages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("message", this::messages);
        web.pages.put("messageDetail", this::conversation);
        web.pages.put("searchUser", this::searchUser);
        web.pages.put("payBill", this::bill);
        web.pages.put("remind", this::remind);
        web.pages.put("remindDetail", call -> remindList(call, call.intParam("type")));
        web.pages.put("push", call -> remindList(call, 0));
        web.pages.put("myReply", call -> myReplies(call, false));
        web.pages.put("myAcclaim", call -> myReplies(call, true));
    }

    /** The user of the page's session cookie; null after answering a login hint. */
    static Store.User viewer(Store store, HttpCall call) throws IOException {
        Store.User user = store.user(call.cookie("sessionhash"));
        if (user == null) {
            call.sendHtml(200, page(call, "请登录", "<p class=\"empty\">登录已失效，请重新登录</p>\n"));
        }
        return user;
    }

    static String enc(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    static String topicLink(Store.Topic topic) {
        return WebPages.SITE + "/t_" + topic.board.id + "_" + topic.id + "_1.htm";
    }

    static String userLink(Store.User user) {
        return MODULE + "homePage&avatarUserId=" + user.id + "&poster=" + enc(user.name);
    }

    /** Conversations: editorial notices, system messages (bills), then one line per user, latest first. */
    private void messages(HttpCall call) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        StringBuilder body = new StringBuilder("<h1>消息</h1>\n<a id=\"search\" href=\"" + MODULE
                + "searchSpecifiedUser\">找人</a>\n<ul id=\"list\">\n");
        int notices = unread(store, me, 0);
        body.append("<li><a href=\"").append(MODULE).append("push&unReadNum=").append(notices)
                .append("\">编辑推送</a> <span class=\"unread\">").append(notices).append("</span></li>\n");
        body.append("<li><a href=\"").append(MODULE).append("messageDetail&type=1&targetUid=0&targetUname=")
                .append(enc("系统消息")).append("\">系统消息</a></li>\n");
        List<Store.Message> latest = new ArrayList<>(store.messages);
        latest.sort(Comparator.comparing((Store.Message m) -> m.time).reversed());
        Set<Store.User> partners = new LinkedHashSet<>();
        for (Store.Message m : latest) {
            if (m.from == me || m.to == me) {
                Store.User other = m.from == me ? m.to : m.from;
                if (partners.add(other)) {
                    int unread = 0;
                    for (Store.Message n : store.messages) {
                        unread += n.from == other && n.to == me && !n.read ? 1 : 0;
                    }
                    body.append("<li id=\"u").append(other.id).append("\"><a href=\"").append(MODULE)
                            .append("messageDetail&type=3&targetUid=").append(other.id).append("&targetUname=")
                            .append(enc(other.name)).append("\">").append(esc(other.name)).append("</a> <span class=\"last\">")
                            .append(esc(m.pic.isEmpty() ? m.content : "[图片]")).append("</span> <span class=\"unread\">")
                            .append(unread).append("</span> <span class=\"time\">").append(esc(m.time)).append("</span></li>\n");
                }
            }
        }
        call.sendHtml(200, page(call, "消息", body.append("</ul>\n").toString()));
    }

    /** One message as the conversation page lists it (also the sendMessage answer). */
    static String message(Store.Message m, Store.User me) {
        return "<li class=\"msg " + (m.from == me ? "mine" : "theirs") + "\" id=\"m" + m.id + "\"><span class=\"from\">"
                + esc(m.from.name) + "</span> " + (m.pic.isEmpty() ? "<p>" + esc(m.content) + "</p>"
                : "<img src=\"" + esc(m.pic) + "\">") + " <span class=\"time\">" + esc(m.time) + "</span></li>";
    }

    /** type 3: the messages with targetUid, which marks theirs read; type 1: system messages, one per bill. */
    private void conversation(HttpCall call) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        StringBuilder list = new StringBuilder();
        String title = "系统消息";
        if (call.intParam("type") == 1) {
            for (int i = 0; i < store.coinLog.size(); i++) {
                Store.CoinRecord bill = store.coinLog.get(i);
                if (bill.user == me) {
                    list.append("<li class=\"msg system\"><a href=\"").append(MODULE).append("payBill&trade_no=").append(i + 1)
                            .append("\">账单：").append(esc(bill.reason)).append(' ').append(bill.amount)
                            .append(" 仙贝</a> <span class=\"time\">").append(esc(bill.time)).append("</span></li>\n");
                }
            }
        } else {
            Store.User other = store.users.get(call.intParam("targetUid"));
            if (other == null) {
                WebPages.notFound(call);
                return;
            }
            title = other.name;
            for (Store.Message m : store.messages) {
                if (m.from == me && m.to == other || m.from == other && m.to == me) {
                    list.append(message(m, me)).append('\n');
                    m.read |= m.to == me;
                }
            }
        }
        call.sendHtml(200, page(call, title, "<ul id=\"list\">\n" + list + "</ul>\n<a id=\"bottom\"></a>\n" + CHAT_JS));
    }

    /** keyWord "": the users the viewer follows (contacts); else every other user whose name contains it. */
    private void searchUser(HttpCall call) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        String keyWord = call.param("keyWord").trim();
        List<Store.User> found = new ArrayList<>();
        for (Store.User user : store.users.values()) {
            if (user != me && (keyWord.isEmpty() ? me.following.contains(user.id) : user.name.contains(keyWord))) {
                found.add(user);
            }
        }
        userList(call, keyWord.isEmpty() ? "联系人" : "搜索用户", found, !call.param("topicId").isEmpty());
    }

    /**
     * A list of users: each links to the user's page and a message to the user; with invite, also
     * the act=QuizSendUserid pick link of the question-invitation screens (SearchUserActivity modes 2/3).
     */
    private static void userList(HttpCall call, String title, List<Store.User> users, boolean invite) throws IOException {
        StringBuilder body = new StringBuilder("<h1>").append(esc(title)).append("</h1>\n<ul id=\"users\">\n");
        for (Store.User user : users) {
            body.append("<li id=\"u").append(user.id).append("\"><a href=\"").append(userLink(user)).append("\">")
                    .append(esc(user.name)).append("</a> <a class=\"msg\" href=\"").append(MODULE).append("messagewrite&uid=")
                    .append(user.id).append("&uname=").append(enc(user.name)).append("\">私信</a>");
            if (invite) {
                body.append(" <a class=\"invite\" href=\"").append(MODULE).append("QuizSendUserid&UserId=").append(user.id)
                        .append("&UserName=").append(enc(user.name)).append("&AvatarsImg=").append(enc(user.avatar))
                        .append("\">邀请</a>");
            }
            body.append("</li>\n");
        }
        if (users.isEmpty()) {
            body.append("<li class=\"empty\">没有找到用户</li>\n");
        }
        call.sendHtml(200, page(call, title, body.append("</ul>\n").append(USERS_JS).toString()));
    }

    /** A bill (trade_no = its place in the coin log, from 1) of the viewer, with the feedback link. */
    private void bill(HttpCall call) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        int no = call.intParam("trade_no");
        Store.CoinRecord bill = no > 0 && no <= store.coinLog.size() ? store.coinLog.get(no - 1) : null;
        if (bill == null || bill.user != me) {
            call.sendHtml(200, page(call, "账单", "<p class=\"empty\">账单不存在</p>\n"));
            return;
        }
        call.sendHtml(200, page(call, "账单", "<h1>账单 " + no + "</h1>\n<p class=\"reason\">" + esc(bill.reason)
                + "</p>\n<p class=\"amount\">" + (bill.amount > 0 ? "+" : "") + bill.amount + " 仙贝</p>\n<p class=\"time\">"
                + esc(bill.time) + "</p>\n<a href=\"" + MODULE + "feedBack\">对账单有疑问？意见反馈</a>\n"));
    }

    /** The reminder types switched on, with their unread counts; none on: the close-all marker. */
    private void remind(HttpCall call) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        StringBuilder body = new StringBuilder("<ul id=\"reminds\">\n");
        boolean any = false;
        for (int type = 1; type <= 7; type++) {
            if (me.reminds.getOrDefault(REMIND_KEYS[type], 0) == 1) {
                any = true;
                int unread = unread(store, me, type);
                body.append("<li><a href=\"").append(MODULE).append("remindDetail&type=").append(type).append("&unReadNum=")
                        .append(unread).append("\">").append(REMIND_NAMES[type]).append("</a> <span class=\"unread\">")
                        .append(unread).append("</span></li>\n");
            }
        }
        body.append("</ul>\n");
        if (!any) {
            String closed = MODULE + "remind&unopenAll=0";
            body.append("<a id=\"closed\" href=\"").append(closed).append("\">您还没有开启消息提醒</a>\n<script>location.href=\"")
                    .append(closed).append("\";</script>\n");
        }
        call.sendHtml(200, page(call, "提醒消息", body.toString()));
    }

    /** The reminders of one type (0: editorial notices), newest marked; opening them marks them seen. */
    private void remindList(HttpCall call, int type) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        if (type < 0 || type > 7) {
            WebPages.notFound(call);
            return;
        }
        List<Remind> list = reminds(store, me, type);
        StringBuilder body = new StringBuilder("<h1>").append(REMIND_NAMES[type]).append("</h1>\n<ul id=\"reminds\">\n");
        for (int i = 0; i < list.size(); i++) {
            Remind remind = list.get(i);
            body.append("<li").append(i >= me.remindsSeen[type] ? " class=\"new\"" : "").append("><a href=\"")
                    .append(remind.link()).append("\">").append(esc(remind.text())).append("</a> <span class=\"time\">")
                    .append(esc(remind.time())).append("</span></li>\n");
        }
        if (list.isEmpty()) {
            body.append("<li class=\"empty\">暂无提醒</li>\n");
        }
        me.remindsSeen[type] = list.size();
        call.sendHtml(200, page(call, REMIND_NAMES[type], body.append("</ul>\n").toString()));
    }

    /** The viewer's replies, or the replies the viewer liked, newest first, each linking its topic. */
    private void myReplies(HttpCall call, boolean liked) throws IOException {
        Store.User me = viewer(store, call);
        if (me == null) {
            return;
        }
        List<String[]> rows = new ArrayList<>();
        for (Store.Topic topic : store.topics) {
            for (Store.Reply reply : topic.replies) {
                if (liked ? reply.likes.contains(me.id) : reply.poster == me) {
                    rows.add(new String[]{reply.time, "<li id=\"r" + reply.id + "\"><a href=\"" + topicLink(topic) + "\">《"
                            + esc(topic.title) + "》</a> " + (liked ? "<span class=\"poster\">" + esc(reply.poster.name)
                            + "</span> " : "") + "<p>" + esc(reply.content) + "</p> <span class=\"time\">" + esc(reply.time)
                            + "</span></li>\n"});
                }
            }
        }
        rows.sort(Comparator.comparing((String[] row) -> row[0]).reversed());
        String title = liked ? "我的点赞" : "我的回复";
        StringBuilder body = new StringBuilder("<h1>").append(title).append("</h1>\n<ul id=\"replies\">\n");
        rows.forEach(row -> body.append(row[1]));
        if (rows.isEmpty()) {
            body.append("<li class=\"empty\">").append(liked ? "还没有点赞" : "还没有回复").append("</li>\n");
        }
        call.sendHtml(200, page(call, title, body.append("</ul>\n").toString()));
    }

    /**
     * What others did that concerns the user, derived from the store: 0 editorial notices, 1 replies
     * quoting the user's replies, 2 collections of the user's topics, 3 replies on them, 4 follows,
     * 5 likes of the user's replies, 6 invitations to answer, 7 posts in the user's groups.
     */
    static List<Remind> reminds(Store store, Store.User user, int type) {
        List<Remind> list = new ArrayList<>();
        if (type == 0) {
            for (Object n : store.notices) {
                Map<?, ?> notice = (Map<?, ?>) n;
                list.add(new Remind(String.valueOf(notice.get("title")), String.valueOf(notice.get("link")),
                        String.valueOf(notice.get("time"))));
            }
        }
        for (Store.User other : store.users.values()) {
            if (type == 4 && other != user && other.following.contains(user.id)) {
                list.add(new Remind(other.name + " 关注了你", userLink(other), ""));
            }
        }
        for (Store.Topic topic : store.topics) {
            String poster = topic.anonymous ? "匿名用户" : topic.poster.name;
            for (Store.User other : store.users.values()) {
                if (type == 2 && topic.poster == user && other != user && other.collections.contains(topic.id)) {
                    list.add(new Remind(other.name + " 收藏了你的帖子《" + topic.title + "》", topicLink(topic), ""));
                }
            }
            if (type == 6 && topic.invited.contains(user)) {
                list.add(new Remind(poster + " 邀请你回答《" + topic.title + "》", topicLink(topic), topic.time));
            }
            for (Store.Reply reply : topic.replies) {
                if (reply.poster == user) {
                    for (int liker : reply.likes) {
                        if (type == 5 && liker != user.id) {
                            list.add(new Remind(store.users.get(liker).name + " 赞了你在《" + topic.title + "》中的回复",
                                    topicLink(topic), ""));
                        }
                    }
                } else if (type == 3 && topic.poster == user) {
                    list.add(new Remind(reply.poster.name + " 回复了你的帖子《" + topic.title + "》：" + reply.content,
                            topicLink(topic), reply.time));
                } else if (type == 1 && reply.quoteId != 0) {
                    // the quoted post: the topic itself (its id) or one of its replies
                    Store.User quoted = reply.quoteId == topic.id ? topic.poster : null;
                    for (Store.Reply post : topic.replies) {
                        quoted = post.id == reply.quoteId ? post.poster : quoted;
                    }
                    if (quoted == user) {
                        list.add(new Remind(reply.poster.name + " 引用了你在《" + topic.title + "》中的发言：" + reply.content,
                                topicLink(topic), reply.time));
                    }
                }
            }
        }
        for (Store.Group group : store.groups) {
            if (type == 7 && !group.closed && (group.owner == user || group.members.contains(user))) {
                for (Store.Reply post : group.posts) {
                    if (post.poster != user) {
                        list.add(new Remind(post.poster.name + " 在讨论组「" + group.name + "」中发言：" + post.content,
                                MODULE + "cliqueDetail&token_id=" + group.id + "&page=1", post.time));
                    }
                }
            }
        }
        return list;
    }

    /** Reminders of the type (0: notices) the user has not seen yet. */
    static int unread(Store store, Store.User user, int type) {
        return Math.max(0, reminds(store, user, type).size() - user.remindsSeen[type]);
    }

    /** Unseen notices plus unseen reminders of the types switched on (the drawer badge counts them). */
    static int unreadReminds(Store store, Store.User user) {
        int total = unread(store, user, 0);
        for (int type = 1; type <= 7; type++) {
            total += user.reminds.getOrDefault(REMIND_KEYS[type], 0) == 1 ? unread(store, user, type) : 0;
        }
        return total;
    }
}
