/*
 * Backend stand-in (test code): stands in for the app's backend server. Topic pages (api/web.md): topic, question, debate and story pages, comments, collections.
 */
package com.galravia.server;

public final class TopicPages {

    private final Store store;

    public TopicPages(Store store, WebPages web) {
        this.store = store;
    }
}
