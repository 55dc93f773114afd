/*
 * Backend stand-in (test code): stands in for the app's backend server. Posting (api/topics.md): topics, questions, debates, stories, replies, edits, deleting.
 */
package com.galravia.server;

public final class PostActs extends ActGroup {

    public PostActs(Store store) {
        super(store);
    }
}
