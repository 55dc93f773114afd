/*
 * Backend stand-in (test code): stands in for the app's backend server. Message pages (api/web.md): messages, a conversation, reminders, my replies and likes.
 */
package com.galravia.server;

public final class MessagePages {

    private final Store store;

    public MessagePages(Store store, WebPages web) {
        this.store = store;
    }
}
