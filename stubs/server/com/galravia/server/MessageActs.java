/*
 * Backend stand-in (test code): stands in for the app's backend server. Private messages and reminders (api/users.md).
 */
package com.galravia.server;

public final class MessageActs extends ActGroup {

    public MessageActs(Store store) {
        super(store);
        on("sendMessage", this::sendMessage);
        on("remindSwitch", this::remindSwitch);
    }

    /** A text or an image (pic) to targetUid; data content = the message as the conversation page shows it. */
    private Object sendMessage(HttpCall call) {
        Store.User user = user(call);
        Store.User to = store.users.get(call.intParam("targetUid"));
        if (to == null || to == user) {
            throw fail("收信人不存在");
        }
        Store.Message message = new Store.Message();
        message.content = call.param("content").trim();
        message.pic = call.param("pic");
        if (message.content.isEmpty() && message.pic.isEmpty()) {
            throw fail("消息内容不能为空");
        }
        message.id = store.nextId();
        message.from = user;
        message.to = to;
        message.time = Store.now();
        store.messages.add(message);
        return Json.obj("content", MessagePages.message(message, user));
    }

    /** Switches reminder type 1-7 on (status 1) or off; data num = its unread reminders. */
    private Object remindSwitch(HttpCall call) {
        Store.User user = user(call);
        int type = call.intParam("type");
        if (type < 1 || type > 7) {
            throw fail("提醒类型错误");
        }
        user.reminds.put(MessagePages.REMIND_KEYS[type], call.intParam("status") == 1 ? 1 : 0);
        return Json.obj("num", MessagePages.unread(store, user, type));
    }
}
