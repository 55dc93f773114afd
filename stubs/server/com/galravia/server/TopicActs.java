/*
 * Backend stand-in (test code): stands in for the app's backend server. Reading topics (api/topics.md): topic and comment info, collect, bookmark, share, report.
 */
package com.galravia.server;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public final class TopicActs extends ActGroup {

    /** Coins the topic's poster pays to shield a replier (the ReduceNum of the page's shield link). */
    static final int SHIELD_COINS = 10;

    public TopicActs(Store store) {
        super(store);
        on("topicInfo", this::topicInfo);
        on("commentInfo", this::commentInfo);
        on("collect", this::collect);
        on("bookmark", this::bookmark);
        on("shareUrl", this::shareUrl);
        on("report", this::report);
        on("paragraphs", this::paragraphs);
        on("shieldReplier", this::shieldReplier);
    }

    private Store.Topic topic(HttpCall call) {
        Store.Topic topic = store.topic(call.intParam("topic_id"));
        if (topic == null) {
            throw fail("帖子不存在");
        }
        return topic;
    }

    /** What the topic screen needs before it loads the page of the topic's kind. */
    private Object topicInfo(HttpCall call) {
        Store.Topic topic = topic(call);
        Store.User viewer = userOrNull(call);
        int collectors = 0;
        for (Store.User user : store.users.values()) {
            collectors += user.collections.contains(topic.id) ? 1 : 0;
        }
        Map<String, Object> data = Json.obj("topic_id", topic.id, "title", topic.title, "content", topic.content,
                "share_pic", topic.pics.isEmpty() ? "" : topic.pics.get(0), "forum_id", topic.board.id,
                "poster_id", topic.poster.id, "new_topic_type", topic.type, "favorite_topic_num", collectors,
                "page_total", TopicPages.pages(TopicPages.floors(topic, 0).size()),
                "poster_total", TopicPages.pages(TopicPages.floors(topic, call.intParam("poster_id")).size()),
                "accessRule", "", "referStatus", viewer != null);
        int own = 0;
        for (Store.Reply answer : TopicPages.answers(topic)) {
            if (own == 0 && answer.poster == viewer) {
                own = answer.id;
            }
        }
        data.put("reply_id", own);
        data.put("tale_comment_num", TopicPages.storyComments(topic).size());
        return data;
    }

    /** An answer of a question. */
    private Object commentInfo(HttpCall call) {
        Store.Topic topic = topic(call);
        Store.User viewer = userOrNull(call);
        for (Store.Reply answer : TopicPages.answers(topic)) {
            if (answer.id == call.intParam("post_id")) {
                return Json.obj("title", topic.title, "forum_id", topic.board.id, "poster_id", answer.poster.id,
                        "content", answer.content, "poster", answer.poster.name,
                        "acclaim_status", viewer != null && answer.likes.contains(viewer.id) ? "1" : "0",
                        "acclaim_num", answer.likes.size());
            }
        }
        throw fail("回答不存在");
    }

    /** type 0: "exist" when collected; 1 collect; 2 remove. */
    private Object collect(HttpCall call) {
        Store.User user = user(call);
        Integer id = topic(call).id;
        int type = call.intParam("type");
        if (type == 0) {
            return user.collections.contains(id) ? "exist" : "";
        }
        user.collections.remove(id);
        if (type == 1) {
            user.collections.add(id);
        }
        return "";
    }

    /** type 0 adds a bookmark of the page (postId = poster filter), 1 removes it. */
    private Object bookmark(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        int posterId = call.intParam("postId");
        int page = call.intParam("pageNum");
        user.bookmarks.removeIf(b -> b.topic == topic && b.posterId == posterId && b.page == page);
        if (call.intParam("type") == 0) {
            Store.Bookmark bookmark = new Store.Bookmark();
            bookmark.topic = topic;
            bookmark.posterId = posterId;
            bookmark.page = page;
            user.bookmarks.add(bookmark);
        }
        return "";
    }

    private Object shareUrl(HttpCall call) {
        Store.Topic topic = topic(call);
        return WebPages.SITE + "/t_" + topic.board.id + "_" + topic.id + "_1.htm";
    }

    private Object report(HttpCall call) {
        Store.User user = user(call);
        if (call.param("reason").isEmpty()) {
            throw fail("请选择举报原因");
        }
        Store.Report report = new Store.Report();
        report.from = user;
        for (String key : new String[]{"posterUserId", "reason", "topic_id", "post_id", "token_id"}) {
            if (call.params.containsKey(key)) {
                report.fields.put(key, call.param(key));
            }
        }
        store.reports.add(report);
        return "";
    }

    /** type 0: the story's paragraphs in order; type 1: its poster saves a new order (replyIds). */
    private Object paragraphs(HttpCall call) {
        Store.Topic topic = topic(call);
        List<Store.Reply> paragraphs = TopicPages.paragraphs(topic);
        if (call.intParam("type") == 0) {
            List<Object> list = new ArrayList<>();
            for (Store.Reply paragraph : paragraphs) {
                list.add(Json.obj("reply_id", paragraph.id, "part_title", paragraph.title));
            }
            return list;
        }
        if (user(call) != topic.poster) {
            throw fail("只有作者可以调整章节顺序");
        }
        List<Store.Reply> order = new ArrayList<>();
        for (String id : Arrays.asList(call.param("replyIds").split(","))) {
            for (Store.Reply paragraph : paragraphs) {
                if (String.valueOf(paragraph.id).equals(id.trim()) && !order.contains(paragraph)) {
                    order.add(paragraph);
                }
            }
        }
        if (order.size() != paragraphs.size()) {
            throw fail("章节不完整");
        }
        Iterator<Store.Reply> next = order.iterator();
        for (int i = 0; i < topic.replies.size(); i++) {
            if (paragraphs.contains(topic.replies.get(i))) {
                topic.replies.set(i, next.next());
            }
        }
        return "";
    }

    /** The topic's poster hides a replier's floors for SHIELD_COINS (the page's SetShield). */
    private Object shieldReplier(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        int replier = call.intParam("replier_id");
        if (topic.poster != user || replier == user.id) {
            throw fail("只有楼主可以屏蔽他人");
        }
        if (!topic.shielded.contains(replier)) {
            spend(user, SHIELD_COINS, "屏蔽回复者");
            topic.shielded.add(replier);
        }
        return "";
    }
}
