/*
 * Backend stand-in (test code): stands in for the app's backend server. Discussion groups (api/discuss.md).
 */
package com.galravia.server;

import java.util.List;

public final class DiscussActs extends ActGroup {

    /** Coins it costs the owner to dissolve a group (deleteCost with topic_id 0 quotes it). */
    public static final int DISMISS_COST = 10;
    /** Floors per cliqueDetail page. */
    static final int PER_PAGE = 20;

    public DiscussActs(Store store) {
        super(store);
        on("discussInfo", this::info);
        on("discussInviteUrl", call -> WebPages.SITE + "/group-invite_" + group(call).inviteCode + ".htm");
        on("discussDismiss", this::dismiss);
        on("discussQuit", this::quit);
        on("discussEditInfo", this::editInfo);
        on("discussPost", this::post);
        on("discussEdit", this::edit);
        on("joinByInvite", this::join);
        on("kickMembers", this::kick);
    }

    static boolean isMember(Store.Group group, Store.User user) {
        return group.owner == user || group.members.contains(user);
    }

    static int pages(Store.Group group) {
        return Math.max(1, (group.posts.size() + PER_PAGE - 1) / PER_PAGE);
    }

    /** The group of token_id that the caller may use; fails CLOSED_CLIQUE or NOT_IN_CLIQUE otherwise. */
    private Store.Group group(HttpCall call) {
        Store.User user = user(call);
        Store.Group group = store.group(call.param("token_id"));
        if (group == null) {
            throw fail("讨论组不存在");
        }
        if (group.closed) {
            throw fail("CLOSED_CLIQUE");
        }
        if (!isMember(group, user)) {
            throw fail("NOT_IN_CLIQUE");
        }
        return group;
    }

    /** The caller's own floor post_id of the group. */
    private Store.Reply ownPost(HttpCall call, Store.Group group) {
        for (Store.Reply post : group.posts) {
            if (post.id == call.intParam("post_id")) {
                if (post.poster != user(call)) {
                    throw fail("只能编辑自己的发言");
                }
                return post;
            }
        }
        throw fail("发言不存在");
    }

    private Object info(HttpCall call) {
        Store.Group group = group(call);
        Store.Reply first = group.posts.isEmpty() ? null : group.posts.get(0);
        return Json.obj("topic_id", group.topic.id, "title", group.name, "forum_id", group.topic.board.id,
                "poster_id", group.owner.id, "page_total", pages(group), "post_id", first == null ? 0 : first.id,
                "content", first == null ? "" : first.content);
    }

    private Object dismiss(HttpCall call) {
        Store.Group group = group(call);
        Store.User user = user(call);
        if (group.owner != user) {
            throw fail("只有组长可以解散讨论组");
        }
        spend(user, DISMISS_COST, "解散讨论组「" + group.name + "」");
        group.closed = true;
        return "";
    }

    private Object quit(HttpCall call) {
        Store.Group group = group(call);
        if (group.owner == user(call)) {
            throw fail("组长不能退出讨论组");
        }
        group.members.remove(user(call));
        return "";
    }

    /** A floor to edit: the first floor comes with the group's name as its title (the topic-style editor). */
    private Object editInfo(HttpCall call) {
        Store.Group group = group(call);
        Store.Reply post = ownPost(call, group);
        return Json.obj("title", post == group.posts.get(0) ? group.name : "", "content", post.content,
                "picUrl", post.pics, "videoId", List.of());
    }

    /** A new floor; post_id names the quoted floor (0 for none). */
    private Object post(HttpCall call) {
        Store.Group group = group(call);
        Store.Reply post = new Store.Reply();
        content(call, post);
        for (Store.Reply quoted : group.posts) {
            if (quoted.id == call.intParam("post_id")) {
                post.quoteId = quoted.id;
            }
        }
        post.id = store.nextId();
        post.poster = user(call);
        post.time = Store.now();
        group.posts.add(post);
        return Json.obj("post_id", post.id);
    }

    private Object edit(HttpCall call) {
        Store.Group group = group(call);
        Store.Reply post = ownPost(call, group);
        content(call, post);
        if (!call.param("title").trim().isEmpty() && post == group.posts.get(0)) {
            group.name = call.param("title").trim();
        }
        return Json.obj("post_id", post.id);
    }

    /** Sets a floor's content and pictures (picUrl, a JSON array); fails when both are empty. */
    @SuppressWarnings("unchecked")
    private void content(HttpCall call, Store.Reply post) {
        String content = call.param("content").trim();
        List<Object> pics = call.param("picUrl").isEmpty() ? List.of() : (List<Object>) Json.parse(call.param("picUrl"));
        if (content.isEmpty() && pics.isEmpty()) {
            throw fail("内容不能为空");
        }
        post.content = content;
        post.pics.clear();
        pics.forEach(pic -> post.pics.add(String.valueOf(pic)));
    }

    private Object join(HttpCall call) {
        Store.User user = user(call);
        for (Store.Group group : store.groups) {
            if (!group.closed && group.inviteCode.equals(call.param("inviteCode"))) {
                if (!isMember(group, user)) {
                    group.members.add(user);
                }
                return "";
            }
        }
        throw fail("邀请码无效或讨论组已解散");
    }

    /** The owner removes the members of userIds (comma-separated). */
    private Object kick(HttpCall call) {
        Store.Group group = group(call);
        if (group.owner != user(call)) {
            throw fail("只有组长可以踢出成员");
        }
        boolean removed = false;
        for (String id : call.param("userIds").split(",")) {
            Store.User member = id.trim().matches("\\d+") ? store.users.get(Integer.parseInt(id.trim())) : null;
            removed |= member != group.owner && group.members.remove(member);
        }
        if (!removed) {
            throw fail("请选择要踢出的成员");
        }
        return "";
    }
}
