/*
 * Backend stand-in (test code): stands in for the app's backend server. Discussion group pages (api/web.md): a group, its members, invitations, my groups.
 */
package com.galravia.server;

public final class DiscussPages {

    private final Store store;

    public DiscussPages(Store store, WebPages web) {
        this.store = store;
    }
}
