/*
 * Backend stand-in (test code): stands in for the app's backend server. The module.php web acts
 * (api/web.md) as minimal HTML pages built from the store, carrying the links and marker URLs
 * the app's screens react to.
 */
package com.galravia.server;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.StringJoiner;

public final class WebPages {

    /** Own-site host of the links pages emit (the app's router only follows hosts with board.example). */
    public static final String SITE = "https://www.boardclub.example";

    /** One page: writes its answer to the call. */
    public interface Page {
        void show(HttpCall call) throws IOException;
    }

    /** Page functions the app calls with evaluateJavascript (api/web.md §3). */
    private static final String APP_JS = "<script>\n"
            + "function setClass(c,on){document.body.classList.toggle(c,on);}\n"
            + "function setSize(n){document.body.classList.remove('size1','size2','size3');document.body.classList.add('size'+n);}\n"
            + "var change={sizeS:function(){setSize(1)},sizeM:function(){setSize(2)},sizeL:function(){setSize(3)},"
            + "modNight:function(){setClass('night',true)},modDay:function(){setClass('night',false)}};\n"
            + "function showfloat(s){var d=document.getElementById('float')||document.body.appendChild(document.createElement('div'));"
            + "d.id='float';d.innerHTML='';JSON.parse(s).forEach(function(w){var a=document.createElement('a');"
            + "a.href=w.link;a.textContent=w.title;d.appendChild(a);});}\n"
            + "</script>\n";

    /** List-page functions: read topics marked from the app, bell removal, the read-topics prompt. */
    private static final String LIST_JS = "<script>\n"
            + "function visitedFromApp(ids){for(var i=0;i<ids.length;i++){var e=document.getElementById('t'+ids[i]);if(e)e.classList.add('read');}}\n"
            + "function removeBellFromApp(){var b=document.getElementById('bell');if(b)b.style.display='none';}\n"
            + "function Refreashlastpage(){location.reload();}\n"
            + "</script>\n";

    private final Store store;
    /** module.php pages by act. */
    final Map<String, Page> pages = new LinkedHashMap<>();
    /** Pages at the host root by path (e.g. /login.php). */
    final Map<String, Page> roots = new LinkedHashMap<>();

    public WebPages(Store store) {
        this.store = store;
        roots.put("/login.php", new LoginPages(store)::login);
        pages.put("fullScreen", this::fullScreen);
        pages.put("NO_FULL_SCREEN", call -> call.sendHtml(200, page(call, "", "")));
        pages.put("recommend", call -> topicList(call, "我的首页", new ArrayList<>(store.topics)));
        pages.put("subject", this::subject);
        pages.put("forum", this::forum);
        pages.put("privacy", call -> call.sendHtml(200, page(call, "隐私政策",
                "<h1>隐私政策</h1>\n<p>" + esc(store.privacyText) + "</p>\n")));
        new TopicPages(store, this);
        new PostPages(store, this);
        new AccountPages(store, this);
        new MessagePages(store, this);
        new DiscussPages(store, this);
        new CoinPages(store, this);
        new TagPages(store, this);
    }

    /** Answers module.php?act=... or a root page. */
    public void show(HttpCall call) throws IOException {
        Page page = call.path.equals(BackendServer.MODULE) ? pages.get(call.param("act")) : roots.get(call.path);
        if (page == null) {
            notFound(call);
        } else {
            page.show(call);
        }
    }

    public static void notFound(HttpCall call) throws IOException {
        call.sendHtml(404, page(call, "页面不存在", "<p>页面不存在</p>\n"));
    }

    /** The splash ad; without one, a redirect to the NO_FULL_SCREEN marker page. */
    private void fullScreen(HttpCall call) throws IOException {
        Map<String, Object> ad = store.fullScreenAd;
        if (ad == null) {
            call.redirect("/newService/module.php?act=NO_FULL_SCREEN");
            return;
        }
        call.sendHtml(200, page(call, "", "<a href=\"" + esc(String.valueOf(ad.get("link"))) + "\"><img src=\""
                + esc(String.valueOf(ad.get("pic"))) + "\" style=\"width:100%\"></a>\n"
                + "<a id=\"skip\" href=\"/newService/module.php?act=NO_FULL_SCREEN\">跳过</a>\n"));
    }

    /** Topics of a theme (category_id). */
    private void subject(HttpCall call) throws IOException {
        int themeId = call.intParam("category_id");
        for (Store.Theme theme : store.themes) {
            if (theme.id == themeId) {
                List<Store.Topic> list = new ArrayList<>();
                for (Store.Topic topic : store.topics) {
                    if (topic.board.theme == theme) {
                        list.add(topic);
                    }
                }
                topicList(call, theme.name, list);
                return;
            }
        }
        notFound(call);
    }

    /** Topics of a board (forum_id), only those of one of its tags when tag_id is not 0. */
    private void forum(HttpCall call) throws IOException {
        Store.Board board = store.boards.get(call.intParam("forum_id"));
        int tagId = call.intParam("tag_id");
        if (board == null) {
            notFound(call);
            return;
        }
        List<Store.Topic> list = new ArrayList<>();
        for (Store.Topic topic : store.topics) {
            if (topic.board == board && (tagId == 0 || topic.tagId == tagId)) {
                list.add(topic);
            }
        }
        topicList(call, board.name, list);
    }

    /**
     * A topic list: order=2 newest topics first, otherwise latest reply first. Each topic links as
     * /t_boardId_topicId_1.htm, with its tag's link except on a board's page (act=forum), where the app
     * keeps links to another act in place; the page asks the app which topics were read (js://ReadedTopic).
     */
    static void topicList(HttpCall call, String title, List<Store.Topic> list) throws IOException {
        boolean tagLinks = !"forum".equals(call.param("act"));
        Comparator<Store.Topic> order = "2".equals(call.param("order"))
                ? Comparator.comparing((Store.Topic t) -> t.time) : Comparator.comparing(Store.Topic::lastTime);
        list.sort(order.reversed());
        StringBuilder body = new StringBuilder("<h1>").append(esc(title)).append("</h1>\n<ul id=\"topics\">\n");
        StringJoiner ids = new StringJoiner(",");
        for (Store.Topic topic : list) {
            ids.add(String.valueOf(topic.id));
            body.append("<li id=\"t").append(topic.id).append("\"><a href=\"").append(SITE).append("/t_")
                    .append(topic.board.id).append('_').append(topic.id).append("_1.htm\">").append(esc(topic.title))
                    .append("</a> ").append(tagLinks ? tagLink(topic) : "").append("<span class=\"poster\">").append(esc(topic.poster.name))
                    .append("</span> <span class=\"replies\">回复 ").append(topic.replies.size())
                    .append("</span> <span class=\"time\">").append(esc(topic.lastTime())).append("</span></li>\n");
        }
        if (list.isEmpty()) {
            body.append("<li class=\"empty\">暂无帖子</li>\n");
        }
        body.append("</ul>\n").append(LIST_JS)
                .append("<script>prompt(\"js://ReadedTopic?").append(ids).append("\");</script>\n");
        call.sendHtml(200, page(call, title, body.toString()));
    }

    /** The link of a topic's tag to the board's list of that tag, "" when it has none. */
    private static String tagLink(Store.Topic topic) {
        for (Store.TagGroup group : topic.board.tagGroups) {
            for (Store.Tag tag : group.tags) {
                if (tag.id == topic.tagId) {
                    return "<a class=\"tag\" href=\"" + esc(SITE + BackendServer.MODULE + "?act=forum&forum_id=" + topic.board.id
                            + "&forum_name=" + URLEncoder.encode(topic.board.name, StandardCharsets.UTF_8) + "&tag_id=" + tag.id
                            + "&tag_name=" + URLEncoder.encode(tag.name, StandardCharsets.UTF_8)) + "\">#" + esc(tag.name) + "</a> ";
                }
            }
        }
        return "";
    }

    /** A whole page; night mode, font size and image loading come from the cookies the app syncs. */
    static String page(HttpCall call, String title, String body) {
        String size = call.cookie("fontSize").isEmpty() ? "2" : call.cookie("fontSize");
        String night = "1".equals(call.cookie("nightModel")) ? " night" : "";
        String noImages = "0".equals(call.cookie("autoLoadImage")) ? " noimg" : "";
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">"
                + "<meta name=\"viewport\" content=\"width=device-width,initial-scale=1\">"
                + "<title>" + esc(title) + "</title>"
                + "<style>.size1{font-size:14px}.size2{font-size:16px}.size3{font-size:19px}"
                + ".night{background:#222;color:#bbb}.read a{color:#999}.noimg img{display:none}</style></head>\n"
                + "<body class=\"size" + esc(size) + night + noImages + "\">\n" + body + APP_JS + "</body></html>\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
