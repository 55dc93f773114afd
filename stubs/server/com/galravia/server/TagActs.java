/*
 * Backend stand-in (test code): stands in for the app's backend server. Tags and search (api/boards.md, api/topics.md).
 */
package com.galravia.server;

import java.util.ArrayList;
import java.util.List;

public final class TagActs extends ActGroup {

    public TagActs(Store store) {
        super(store);
        on("tagsOfBoard", this::tagsOfBoard);
        on("tagFollow", this::tagFollow);
    }

    /** The board's tag groups; status tells whether the user follows the tag. */
    private Object tagsOfBoard(HttpCall call) {
        Store.Board board = store.boards.get(call.intParam("forum_id"));
        if (board == null) {
            throw fail("版块不存在");
        }
        Store.User user = userOrNull(call);
        List<Object> groups = new ArrayList<>();
        for (Store.TagGroup group : board.tagGroups) {
            List<Object> tags = new ArrayList<>();
            for (Store.Tag tag : group.tags) {
                tags.add(Json.obj("tag_id", tag.id, "name", tag.name, "status", user != null && user.followedTags.contains(tag.id)));
            }
            groups.add(Json.obj("forum_id", board.id, "forum_name", board.name, "name", group.name, "tagInfo", tags));
        }
        return Json.obj("data", groups);
    }

    /** type 0: whether the user follows the tag; 1 follow; 2 unfollow. */
    private Object tagFollow(HttpCall call) {
        Store.User user = user(call);
        int tagId = call.intParam("tag_id");
        if (tag(tagId) == null) {
            throw fail("标签不存在");
        }
        int type = call.intParam("type");
        if (type == 1) {
            user.followedTags.add(tagId);
        } else if (type == 2) {
            user.followedTags.remove(tagId);
        }
        return type == 0 ? user.followedTags.contains(tagId) : "";
    }

    /** The tag with this id, of any board; null when there is none. */
    private Store.Tag tag(int id) {
        for (Store.Board board : store.boards.values()) {
            for (Store.TagGroup group : board.tagGroups) {
                for (Store.Tag tag : group.tags) {
                    if (tag.id == id) {
                        return tag;
                    }
                }
            }
        }
        return null;
    }
}
