/*
 * Backend stand-in (test code): stands in for the app's backend server. Users and messages
 * (api/users.md): own account info, unread message count, push binding.
 */
package com.galravia.server;

import java.util.Map;

public final class UserActs extends ActGroup {

    public UserActs(Store store) {
        super(store);
        on("selfInfo", this::selfInfo);
        on("msgCount", this::msgCount);
        on("pushBinding", this::pushBinding);
    }

    private Object selfInfo(HttpCall call) {
        Store.User user = user(call);
        // attention_num is shown as the user's fans (粉丝): the users who follow this one.
        int fans = 0;
        for (Store.User other : store.users.values()) {
            if (other.following.contains(user.id)) {
                fans++;
            }
        }
        Map<String, Object> info = Json.obj("avatar_path", user.avatar, "gender", user.gender,
                "attention_num", fans, "score", user.score,
                "hasPassword", user.hasPassword ? "1" : "0", "mobileAuthed", user.mobileAuthed ? "1" : "0");
        info.putAll(user.reminds);
        return info;
    }

    /** Unread private messages sent to the user, plus unseen notices and reminders (MessagePages). */
    private Object msgCount(HttpCall call) {
        Store.User user = user(call);
        int total = MessagePages.unreadReminds(store, user);
        for (Store.Message message : store.messages) {
            if (message.to == user && !message.read) {
                total++;
            }
        }
        return Json.obj("total", total);
    }

    /** Binds the cloud-push device id to the logged-in user; needs no session (api/users.md). */
    private Object pushBinding(HttpCall call) {
        Store.User user = userOrNull(call);
        if (user != null) {
            user.deviceId = call.param("deviceId");
        }
        return "";
    }
}
