/*
 * Backend stand-in (test code): stands in for the app's backend server. Settings and feedback (api/users.md).
 */
package com.galravia.server;

public final class SettingActs extends ActGroup {

    public SettingActs(Store store) {
        super(store);
        on("feedback", this::feedback);
    }

    /** Keeps the logged-in user's feedback with its picture URL and the User-Agent the app sends. */
    private Object feedback(HttpCall call) {
        Store.User user = user(call);
        String content = call.param("content").trim();
        if (content.isEmpty()) {
            throw fail("请填写反馈内容");
        }
        Store.Feedback feedback = new Store.Feedback();
        feedback.user = user;
        feedback.content = content;
        feedback.pic = call.param("pic");
        feedback.agent = String.valueOf(call.exchange.getRequestHeaders().getFirst("User-Agent"));
        feedback.time = Store.now();
        store.feedbacks.add(feedback);
        return "";
    }
}
