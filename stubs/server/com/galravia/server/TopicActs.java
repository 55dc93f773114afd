/*
 * Backend stand-in (test code): stands in for the app's backend server. Reading topics (api/topics.md): topic and comment info, collect, bookmark, share, report.
 */
package com.galravia.server;

public final class TopicActs extends ActGroup {

    public TopicActs(Store store) {
        super(store);
    }
}
