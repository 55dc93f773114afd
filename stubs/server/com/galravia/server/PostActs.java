/*
 * Backend stand-in (test code): stands in for the app's backend server. Posting (api/topics.md): topics, questions, debates, stories, replies, edits, deleting.
 * A topic's own (first) post is addressed by post_id = the topic's id; replies by their own ids.
 */
package com.galravia.server;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public final class PostActs extends ActGroup {

    public static final int ANONYMOUS_COINS = 10;
    /** Price of deleting a topic. */
    public static final int DELETE_COINS = 20;
    /** Likes a user may give a day before buying more with exchangeGold. */
    public static final int DAILY_LIKES = 1;
    /** exchangeGold: this many coins buy LIKES_BOUGHT more likes for the day. */
    public static final int LIKE_COINS = 10;
    public static final int LIKES_BOUGHT = 3;
    private static final Pattern VIDEO = Pattern.compile("<embed src=\"[^\"]*/embed/([^\"]+)\"/>");

    public PostActs(Store store) {
        super(store);
        on("postTopic", this::postTopic);
        on("replyTopic", this::replyTopic);
        on("editPost", this::editPost);
        on("editInfo", this::editInfo);
        on("anonymousStatus", call -> {
            Store.Board board = store.boards.get(call.intParam("forum_id"));
            return board != null && board.anonymous ? Json.obj("switchType", "1", "anonymousCoins", String.valueOf(ANONYMOUS_COINS))
                    : Json.obj("switchType", "0");
        });
        on("lastStoryInfo", this::lastStoryInfo);
        on("deleteCost", this::deleteCost);
        on("deleteTopic", this::deleteTopic);
        on("toDiscuss", this::toDiscuss);
        on("acclaim", this::acclaim);
        on("exchangeGold", this::exchangeGold);
        on("storyPermission", call -> {
            own(call).permission = call.intParam("tale_type");
            return "";
        });
        on("videoToken", call -> {
            String token = UUID.randomUUID().toString().replace("-", "");
            store.videoTokens.put(token, user(call));
            return Json.obj("access_token", token);
        });
    }

    /** Types 1 topic, 2 question (invite = user ids), 3 story catalog, 5 debate; anonymous costs coins. */
    private Object postTopic(HttpCall call) {
        Store.User user = user(call);
        if (!user.mobileAuthed) {
            throw fail("请先验证手机号");
        }
        Store.Topic topic = new Store.Topic();
        topic.board = store.boards.get(call.intParam("forum_id"));
        topic.type = call.intParam("type");
        topic.title = call.param("title").trim();
        topic.content = call.param("content").trim();
        if (topic.board == null) {
            throw fail("版块不存在");
        }
        if (topic.title.isEmpty() || topic.content.isEmpty() && topic.type != 3) {
            throw fail("标题和内容不能为空");
        }
        if (topic.type == 2) {
            for (String id : call.param("invite").split(",")) {
                Store.User invited = id.trim().matches("\\d+") ? store.users.get(Integer.valueOf(id.trim())) : null;
                if (invited != null && invited != user && !topic.invited.contains(invited)) {
                    topic.invited.add(invited);
                }
            }
        } else if (topic.type == 5) {
            topic.positiveView = call.param("positiveView").trim();
            topic.negativeView = call.param("negativeView").trim();
            if (topic.positiveView.isEmpty() || topic.negativeView.isEmpty()) {
                throw fail("请填写正反方观点");
            }
        } else if (topic.type != 3) {
            topic.type = 1;
        }
        pics(call, topic.pics);
        topic.permission = call.intParam("tale_type");
        topic.parent = store.topic(call.intParam("parentTopicId"));
        if ("1".equals(call.param("anonymous"))) {
            spend(user, ANONYMOUS_COINS, "匿名发帖");
            topic.anonymous = true;
        }
        topic.id = store.nextId();
        topic.poster = user;
        topic.time = Store.now();
        store.topics.add(topic);
        return Json.obj("topic_id", topic.id);
    }

    /** A reply (post_id = quoted post, 0 none; a debate's opinion 1/2), or with part_title a story paragraph. */
    private Object replyTopic(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        Store.Reply reply = new Store.Reply();
        reply.content = call.param("content").trim();
        if (reply.content.isEmpty()) {
            throw fail("内容不能为空");
        }
        if (call.params.containsKey("part_title")) {
            if (topic.poster != user) {
                throw fail("只有作者才能更新故事");
            }
            reply.title = call.param("part_title").trim();
            if (reply.title.isEmpty()) {
                reply.title = "第" + (paragraphs(topic) + 1) + "节";
            }
        } else {
            reply.quoteId = call.intParam("post_id");
            if (reply.quoteId != 0 && TopicPages.post(topic, reply.quoteId) == null) {
                throw fail("引用的帖子不存在");
            }
            if (topic.type == 5) {
                reply.opinion = call.intParam("opinion");
                if (reply.opinion != 1 && reply.opinion != 2) {
                    throw fail("请选择正方或反方");
                }
            }
        }
        pics(call, reply.pics);
        reply.id = store.nextId();
        reply.poster = user;
        reply.time = Store.now();
        topic.replies.add(reply);
        return Json.obj("post_id", reply.id);
    }

    /** Saves the poster's own post: the topic (title; a story's cover is its picture) or a reply (story part_title). */
    private Object editPost(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        int postId = call.intParam("post_id");
        String content = call.param("content").trim();
        if (content.isEmpty() && !(postId == topic.id && topic.type == 3)) {
            throw fail("内容不能为空");
        }
        List<String> pics = new ArrayList<>();
        pics(call, pics);
        if (postId == topic.id) {
            own(call);
            if (!call.param("title").trim().isEmpty()) {
                topic.title = call.param("title").trim();
            }
            topic.content = content;
            topic.pics.clear();
            topic.pics.addAll(pics);
            return Json.obj("post_id", postId);
        }
        Store.Reply reply = reply(topic, postId);
        if (reply == null) {
            throw fail("帖子不存在");
        }
        if (reply.poster != user) {
            throw fail("只能编辑自己的帖子");
        }
        reply.content = content;
        if (!call.param("part_title").trim().isEmpty()) {
            reply.title = call.param("part_title").trim();
        }
        reply.pics.clear();
        reply.pics.addAll(pics);
        return Json.obj("post_id", postId); // the reply sheet takes a post id as its sign of success
    }

    /** A post to edit: title ("" for a reply) or part_title, content without its video, pictures, video id. */
    private Object editInfo(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        int postId = call.intParam("post_id");
        Store.Reply reply = reply(topic, postId);
        if (postId != topic.id && reply == null) {
            throw fail("帖子不存在");
        }
        if ((reply == null ? topic.poster : reply.poster) != user) {
            throw fail("只能编辑自己的帖子");
        }
        String content = reply == null ? topic.content : reply.content;
        List<String> videoIds = new ArrayList<>();
        Matcher video = VIDEO.matcher(content);
        while (video.find()) {
            videoIds.add(video.group(1));
        }
        Map<String, Object> info = Json.obj("content", video.replaceAll(""), "videoId", videoIds,
                "picUrl", reply == null ? topic.pics : reply.pics);
        if (reply == null) {
            info.putAll(Json.obj("title", topic.title, "tale_pic", topic.pics.isEmpty() ? "" : topic.pics.get(0),
                    "tale_type", topic.permission));
        } else {
            info.putAll(Json.obj("title", "", "part_title", reply.title));
        }
        return info;
    }

    /** The user's newest story, which a new paragraph goes to by default. */
    private Object lastStoryInfo(HttpCall call) {
        Store.User user = user(call);
        for (int i = store.topics.size() - 1; i >= 0; i--) {
            Store.Topic topic = store.topics.get(i);
            if (topic.type == 3 && topic.poster == user) {
                return Json.obj("topic_id", topic.id, "forum_id", topic.board.id, "short_title", topic.title);
            }
        }
        return Json.obj();
    }

    /** The price of deleting one's topic, or (topic_id 0, reason = token_id) of dissolving one's group. */
    private Object deleteCost(HttpCall call) {
        if (call.intParam("topic_id") > 0) {
            own(call);
            return DELETE_COINS;
        }
        Store.User user = user(call);
        for (Store.Group group : store.groups) {
            if (group.id.equals(call.param("reason"))) {
                if (group.owner != user) {
                    throw fail("只有组长才能解散讨论组");
                }
                return DiscussActs.DISMISS_COST;
            }
        }
        throw fail("讨论组不存在");
    }

    private Object deleteTopic(HttpCall call) {
        Store.Topic topic = own(call);
        spend(topic.poster, DELETE_COINS, "删除帖子");
        store.topics.remove(topic);
        return "";
    }

    /** Makes a discussion group of one's topic: its repliers become members; its post and replies, the group's floors. */
    private Object toDiscuss(HttpCall call) {
        Store.Topic topic = own(call);
        if (topic.type != 1) {
            throw fail("只有普通帖子可以转为讨论组");
        }
        for (Store.Group group : store.groups) {
            if (group.topic == topic) {
                throw fail("该帖子已转为讨论组");
            }
        }
        Store.Group group = new Store.Group();
        group.id = String.valueOf(store.nextId());
        group.name = topic.title;
        group.owner = topic.poster;
        group.inviteCode = UUID.randomUUID().toString().substring(0, 8);
        group.topic = topic;
        group.members.add(topic.poster);
        for (Store.Reply reply : topic.replies) {
            if (!group.members.contains(reply.poster)) {
                group.members.add(reply.poster);
            }
        }
        Store.Reply first = new Store.Reply();
        first.id = store.nextId();
        first.poster = topic.poster;
        first.content = topic.content;
        first.time = topic.time;
        first.pics.addAll(topic.pics);
        group.posts.add(first);
        group.posts.addAll(topic.replies);
        store.groups.add(group);
        return group.id;
    }

    /** Likes (type 1) or unlikes (type 2) a reply; a day allows DAILY_LIKES likes plus those bought. */
    private Object acclaim(HttpCall call) {
        Store.User user = user(call);
        Store.Reply reply = reply(topic(call), call.intParam("post_id"));
        if (reply == null) {
            throw fail("回答不存在");
        }
        if (call.intParam("type") == 2) {
            reply.likes.remove(user.id);
            return "";
        }
        if (!reply.likes.contains(user.id)) {
            if (likesLeft(user) == 0) {
                throw new Failure("INSUFFICIENT_LIKE_DEPOSIT",
                        "dailyNum=" + DAILY_LIKES + "&needCoins=" + LIKE_COINS + "&likes=" + LIKES_BOUGHT);
            }
            user.likesLeft--;
            reply.likes.add(user.id);
        }
        return "";
    }

    private Object exchangeGold(HttpCall call) {
        Store.User user = user(call);
        likesLeft(user);
        spend(user, LIKE_COINS, "兑换点赞额度");
        user.likesLeft += LIKES_BOUGHT;
        return "";
    }

    /** Likes the user has left today; a new day starts with DAILY_LIKES. */
    private static int likesLeft(Store.User user) {
        if (!user.likeDay.equals(Store.now().substring(0, 10))) {
            user.likeDay = Store.now().substring(0, 10);
            user.likesLeft = DAILY_LIKES;
        }
        return user.likesLeft;
    }

    private Store.Topic topic(HttpCall call) {
        Store.Topic topic = store.topic(call.intParam("topic_id"));
        if (topic == null) {
            throw fail("帖子不存在");
        }
        return topic;
    }

    /** The call's topic, which must be the user's own. */
    private Store.Topic own(HttpCall call) {
        Store.User user = user(call);
        Store.Topic topic = topic(call);
        if (topic.poster != user) {
            throw fail("只能管理自己的帖子");
        }
        return topic;
    }

    static Store.Reply reply(Store.Topic topic, int postId) {
        for (Store.Reply reply : topic.replies) {
            if (reply.id == postId) {
                return reply;
            }
        }
        return null;
    }

    /** Story paragraphs are the replies with a part title. */
    private static int paragraphs(Store.Topic topic) {
        int count = 0;
        for (Store.Reply reply : topic.replies) {
            count += reply.title.isEmpty() ? 0 : 1;
        }
        return count;
    }

    /** picUrl: a JSON array of uploaded image URLs, at most 5 kept. */
    private static void pics(HttpCall call, List<String> into) {
        if (!call.param("picUrl").isEmpty()) {
            for (Object url : (List<?>) Json.parse(call.param("picUrl"))) {
                if (into.size() < 5 && !String.valueOf(url).isEmpty()) {
                    into.add(String.valueOf(url));
                }
            }
        }
    }
}
