/*
 * Backend stand-in (test code): stands in for the app's backend server. Topic pages (api/web.md): topic, question, debate and story pages, comments, collections.
 */
package com.galravia.server;

import static com.galravia.server.WebPages.esc;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

public final class TopicPages {

    /** Floors per page of a topic page (its first floor counted); topicInfo's page totals count with it. */
    static final int PAGE_SIZE = 10;

    /** Functions the topic screens call (api/web.md §3); new posts and comments show on reload. */
    private static final String TOPIC_JS = "<script>\n"
            + "function reload(){location.reload();}\n"
            + "function GetDetail(t,p){reload();}\n"
            + "function GetComment(t,p){reload();}\n"
            + "function newGetComment(t,p){reload();}\n"
            + "function go(n){var x=new XMLHttpRequest();x.open('GET',location.href.split('#')[0].replace(/([?&]page=)\\d+/,'$1'+n));"
            + "x.onload=function(){document.getElementById('floors').outerHTML=new DOMParser()"
            + ".parseFromString(x.responseText,'text/html').getElementById('floors').outerHTML;};x.send();}\n"
            + "function Refreashlastpage(){go(document.getElementById('floors').dataset.page);}\n"
            + "function GoAnchor(id){var e=document.getElementById(id);if(e)e.scrollIntoView();}\n"
            + "function NumberFromApp(n){document.getElementById('likes').textContent=n;}\n"
            + "function mainshow(){document.getElementById('wave').style.display='block';}\n"
            + "function SetShield(t,u){var x=new XMLHttpRequest();x.open('POST','/newService/interface.php');"
            + "x.setRequestHeader('Content-Type','application/x-www-form-urlencoded');x.onload=reload;"
            + "x.send('act=shieldReplier&topic_id='+t+'&replier_id='+u+'&'+document.cookie.split('; ')"
            + ".filter(function(c){return c.indexOf('sessionhash=')==0;}).join(''));}\n"
            + "</script>\n";

    private final Store store;

    public TopicPages(Store store, WebPages web) {
        this.store = store;
        web.pages.put("topicPlus", call -> show(call, this::topicPlus));
        web.pages.put("quizDetail", call -> show(call, this::quizDetail));
        web.pages.put("argueDetail", call -> show(call, this::argueDetail));
        web.pages.put("taleDetail", call -> show(call, this::taleDetail));
        web.pages.put("quizComment", call -> show(call, this::quizComment));
        web.pages.put("taleComment", call -> show(call, this::taleComment));
        for (String act : new String[]{"topicShare", "quizShare", "taleShare", "argueShare"}) {
            web.pages.put(act, call -> show(call, this::poster));
        }
        web.pages.put("myCollection", this::myCollection);
        web.pages.put("myBookmark", this::myBookmark);
    }

    /** The body of a page of one topic for the viewer (null when the call names nothing there). */
    private interface Body {
        String of(HttpCall call, Store.Topic topic, Store.User viewer);
    }

    private void show(HttpCall call, Body page) throws IOException {
        Store.Topic topic = store.topic(call.intParam("topic_id"));
        String body = topic == null ? null : page.of(call, topic, store.user(call.cookie("sessionhash")));
        if (body == null) {
            WebPages.notFound(call);
        } else {
            call.sendHtml(200, WebPages.page(call, topic.title, "<h1>" + esc(topic.title) + "</h1>\n" + body
                    + "<div id=\"wave\" style=\"display:none\">飘一飘：让本帖飘过大家的页面</div>\n" + TOPIC_JS));
        }
    }

    /** A normal topic, one page of its floors (page, poster_id: only that poster's floors). */
    private String topicPlus(HttpCall call, Store.Topic topic, Store.User viewer) {
        int posterId = call.intParam("poster_id");
        List<Store.Reply> floors = floors(topic, posterId);
        int total = pages(floors.size());
        int page = Math.min(Math.max(call.intParam("page"), 1), total);
        StringBuilder b = new StringBuilder(a(link("JustLook&poster_id=" + (posterId == 0 ? topic.poster.id : 0)),
                posterId == 0 ? "只看楼主" : "查看全部")).append('\n');
        b.append("<div id=\"floors\" data-page=\"").append(page).append("\">\n");
        for (Store.Reply floor : floors.subList((page - 1) * PAGE_SIZE, Math.min(floors.size(), page * PAGE_SIZE))) {
            floor(b, topic, floor, viewer, "");
        }
        // a page link loads that page in place and tells the app the page now shown
        b.append("<p id=\"pages\">第").append(page).append('/').append(total).append("页");
        for (int n = 1; n <= total; n++) {
            if (n != page) {
                b.append(" <a onclick=\"go(").append(n).append(")\" href=\"")
                        .append(esc(link("NowPageNum&PageNum=" + n + "&PageTotal=" + total))).append("\">").append(n).append("</a>");
            }
        }
        return b.append("</p>\n</div>\n").toString();
    }

    /** A question and its answers, each linking to its own page. */
    private String quizDetail(HttpCall call, Store.Topic topic, Store.User viewer) {
        StringBuilder b = new StringBuilder();
        floor(b, topic, first(topic), viewer, a(link("myContacts&topic_id=" + topic.id), "邀请回答"));
        List<Store.Reply> answers = answers(topic);
        b.append("<h2>").append(answers.size()).append("个回答</h2>\n");
        for (Store.Reply answer : answers) {
            floor(b, topic, answer, viewer, "赞 " + answer.likes.size() + " 评论 " + comments(topic, answer).size() + " "
                    + a(link("quizComment&topic_id=" + topic.id + "&post_id=" + answer.id), "查看回答"));
        }
        return b.toString();
    }

    /** A debate: the two sides with their counts, then every reply with its side. */
    private String argueDetail(HttpCall call, Store.Topic topic, Store.User viewer) {
        int[] counts = new int[3];
        for (Store.Reply reply : visible(topic)) {
            counts[reply.opinion]++;
        }
        StringBuilder b = new StringBuilder("<p id=\"sides\">正方：").append(esc(topic.positiveView))
                .append(" <span id=\"pro\">").append(counts[1]).append("</span> 反方：").append(esc(topic.negativeView))
                .append(" <span id=\"con\">").append(counts[2]).append("</span></p>\n");
        for (Store.Reply floor : floors(topic, 0)) {
            floor(b, topic, floor, viewer, floor.opinion == 1 ? "正方" : floor.opinion == 2 ? "反方" : "");
        }
        return b.toString();
    }

    /** A story: its catalog, then its paragraphs in their saved order. */
    private String taleDetail(HttpCall call, Store.Topic topic, Store.User viewer) {
        StringBuilder b = new StringBuilder("<ol id=\"catalog\">\n");
        for (Store.Reply paragraph : paragraphs(topic)) {
            b.append("<li onclick=\"GoAnchor('").append(paragraph.id).append("')\">").append(esc(paragraph.title)).append("</li>\n");
        }
        b.append("</ol>\n");
        floor(b, topic, first(topic), viewer, "");
        for (Store.Reply paragraph : paragraphs(topic)) {
            floor(b, topic, paragraph, viewer, "");
        }
        return b.append(a(link("taleComment&topic_id=" + topic.id), "评论 " + storyComments(topic).size())).append('\n').toString();
    }

    /** An answer of a question with its likes and the comments under it. */
    private String quizComment(HttpCall call, Store.Topic topic, Store.User viewer) {
        for (Store.Reply answer : answers(topic)) {
            if (answer.id == call.intParam("post_id")) {
                StringBuilder b = new StringBuilder("<p>").append(a(link("topicPlus&topic_id=" + topic.id), "查看问题")).append("</p>\n");
                floor(b, topic, answer, viewer, "赞 <span id=\"likes\">" + answer.likes.size() + "</span>");
                b.append("<h2>评论</h2>\n");
                for (Store.Reply comment : comments(topic, answer)) {
                    floor(b, topic, comment, viewer, "");
                }
                return b.toString();
            }
        }
        return null;
    }

    /** The comments of a story. */
    private String taleComment(HttpCall call, Store.Topic topic, Store.User viewer) {
        StringBuilder b = new StringBuilder("<h2>评论</h2>\n");
        for (Store.Reply comment : storyComments(topic)) {
            floor(b, topic, comment, viewer, "");
        }
        return b.toString();
    }

    /** The share poster of a topic (captured as an image by the app). */
    private String poster(HttpCall call, Store.Topic topic, Store.User viewer) {
        return "<div id=\"poster\"><p>" + esc(topic.anonymous ? "匿名用户" : topic.poster.name) + "</p><p>" + esc(topic.content)
                + "</p><p>" + esc(WebPages.SITE + "/t_" + topic.board.id + "_" + topic.id + "_1.htm") + "</p></div>\n";
    }

    private void myCollection(HttpCall call) throws IOException {
        Store.User viewer = store.user(call.cookie("sessionhash"));
        List<Store.Topic> list = new ArrayList<>();
        for (int id : viewer == null ? new ArrayList<Integer>() : viewer.collections) {
            list.add(store.topic(id));
        }
        WebPages.topicList(call, "我的收藏", list);
    }

    /** The user's bookmarks, newest first, each opening its page of the topic. */
    private void myBookmark(HttpCall call) throws IOException {
        Store.User viewer = store.user(call.cookie("sessionhash"));
        StringBuilder b = new StringBuilder("<h1>我的书签</h1>\n<ul id=\"bookmarks\">\n");
        List<Store.Bookmark> marks = viewer == null ? new ArrayList<>() : new ArrayList<>(viewer.bookmarks);
        for (int i = marks.size() - 1; i >= 0; i--) {
            Store.Bookmark mark = marks.get(i);
            b.append("<li>").append(a(link("topicPlus&topic_id=" + mark.topic.id + "&poster_id=" + mark.posterId
                    + "&page=" + mark.page), mark.topic.title)).append(" 第").append(mark.page).append("页</li>\n");
        }
        call.sendHtml(200, WebPages.page(call, "我的书签", b.append(marks.isEmpty() ? "<li class=\"empty\">暂无书签</li>\n" : "")
                .append("</ul>\n").toString()));
    }

    /**
     * One floor: anchor = post id, the poster's link, the quoted post, content, pictures, then its
     * links for this viewer (quote, edit own, reward others, shield others for the topic's poster).
     */
    private static void floor(StringBuilder b, Store.Topic topic, Store.Reply post, Store.User viewer, String extra) {
        boolean catalog = post.id == topic.id;
        b.append("<div class=\"floor\" id=\"").append(post.id).append("\">\n<p>")
                .append(catalog && topic.anonymous ? "匿名用户" : a(link("homePage&avatarUserId=" + post.poster.id
                        + "&poster=" + URLEncoder.encode(post.poster.name, StandardCharsets.UTF_8)), post.poster.name))
                .append(" <span class=\"time\">").append(esc(post.time)).append("</span></p>\n");
        if (!catalog && !post.title.isEmpty()) {
            b.append("<h3>").append(esc(post.title)).append("</h3>\n");
        }
        Store.Reply quoted = post.quoteId == 0 ? null : post(topic, post.quoteId);
        if (quoted != null) {
            b.append("<blockquote>").append(esc(quoted.poster.name)).append("：").append(esc(quoted.content)).append("</blockquote>\n");
        }
        b.append("<p class=\"content\">").append(esc(post.content)).append("</p>\n");
        for (String pic : post.pics) {
            b.append("<a href=\"").append(esc(pic)).append("\"><img src=\"").append(esc(pic)).append("\"></a>\n");
        }
        b.append("<p class=\"links\">").append(extra).append(' ')
                .append(a(link("quote&topic_id=" + topic.id + "&post_id=" + post.id), "引用"));
        if (viewer == post.poster) {
            b.append(' ').append(a(link((catalog && topic.type == 3 ? "editTale" : "edit") + "&topic_id=" + topic.id
                    + "&post_id=" + post.id), "编辑"));
        } else {
            b.append(' ').append(a(link("coinsReward&topic_id=" + topic.id + "&reply_id=" + post.id), "打赏"));
        }
        if (viewer == topic.poster && post.poster != topic.poster) {
            b.append(' ').append(a(link("SubmitShield&ReplierId=" + post.poster.id + "&ReduceNum=" + TopicActs.SHIELD_COINS), "屏蔽"));
        }
        b.append("</p>\n</div>\n");
    }

    static String link(String act) {
        return WebPages.SITE + "/newService/module.php?act=" + act;
    }

    private static String a(String href, String text) {
        return "<a href=\"" + esc(href) + "\">" + esc(text) + "</a>";
    }

    static int pages(int floors) {
        return Math.max(1, (floors + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    /** The topic itself as its first floor; its post id is the topic id. */
    static Store.Reply first(Store.Topic topic) {
        Store.Reply first = new Store.Reply();
        first.id = topic.id;
        first.poster = topic.poster;
        first.title = topic.title;
        first.content = topic.content;
        first.time = topic.time;
        first.pics.addAll(topic.pics);
        return first;
    }

    /** A post of the topic by id: a reply, or the first floor. */
    static Store.Reply post(Store.Topic topic, int id) {
        for (Store.Reply reply : topic.replies) {
            if (reply.id == id) {
                return reply;
            }
        }
        return id == topic.id ? first(topic) : null;
    }

    /** The replies the topic's poster did not shield. */
    static List<Store.Reply> visible(Store.Topic topic) {
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply reply : topic.replies) {
            if (!topic.shielded.contains(reply.poster.id)) {
                list.add(reply);
            }
        }
        return list;
    }

    /** The floors of a topic page: the first floor and the visible replies; posterId > 0 keeps only that poster's. */
    static List<Store.Reply> floors(Store.Topic topic, int posterId) {
        List<Store.Reply> list = new ArrayList<>();
        list.add(first(topic));
        list.addAll(visible(topic));
        list.removeIf(floor -> posterId > 0 && floor.poster.id != posterId);
        return list;
    }

    /**
     * A question's answers: its visible replies that quote nothing (of another topic, such a reply
     * opens on its own comment page too, as a copied q_ link does).
     */
    static List<Store.Reply> answers(Store.Topic topic) {
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply reply : visible(topic)) {
            if (reply.quoteId == 0) {
                list.add(reply);
            }
        }
        return list;
    }

    /** The comments under an answer: replies whose quotes lead back to it. */
    static List<Store.Reply> comments(Store.Topic topic, Store.Reply answer) {
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply reply : visible(topic)) {
            Store.Reply root = reply;
            for (int hops = 0; root != null && root.quoteId != 0 && hops < 100; hops++) {
                root = post(topic, root.quoteId);
            }
            if (reply != answer && root == answer) {
                list.add(reply);
            }
        }
        return list;
    }

    /** A story's paragraphs (replies with a part title) in their saved order. */
    static List<Store.Reply> paragraphs(Store.Topic topic) {
        List<Store.Reply> list = new ArrayList<>();
        for (Store.Reply reply : topic.replies) {
            if (topic.type == 3 && !reply.title.isEmpty()) {
                list.add(reply);
            }
        }
        return list;
    }

    /** A story's comments: its visible replies without a part title. */
    static List<Store.Reply> storyComments(Store.Topic topic) {
        List<Store.Reply> list = visible(topic);
        list.removeIf(reply -> topic.type != 3 || !reply.title.isEmpty());
        return list;
    }
}
