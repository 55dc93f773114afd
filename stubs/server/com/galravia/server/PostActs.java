/*
 * Backend stand-in (test code): stands in for the app's backend server. Posting (api/topics.md): topics, questions, debates, stories, replies, edits, deleting.
 */
package com.galravia.server;

public final class PostActs extends ActGroup {

    public PostActs(Store store) {
        super(store);
        // Only dissolving a group so far (topic_id 0, reason = its token_id): what it costs.
        on("deleteCost", call -> {
            user(call);
            if (call.intParam("topic_id") != 0 || store.group(call.param("reason")) == null) {
                throw fail("解散失败");
            }
            return DiscussActs.DISMISS_COST;
        });
    }
}
