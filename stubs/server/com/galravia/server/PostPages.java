/*
 * Backend stand-in (test code): stands in for the app's backend server. Posting pages (api/web.md): own topics and stories, contacts to invite.
 */
package com.galravia.server;

public final class PostPages {

    private final Store store;

    public PostPages(Store store, WebPages web) {
        this.store = store;
    }
}
