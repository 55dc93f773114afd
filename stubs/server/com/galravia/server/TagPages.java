/*
 * Backend stand-in (test code): stands in for the app's backend server. Tag and search pages (api/web.md).
 */
package com.galravia.server;

public final class TagPages {

    private final Store store;

    public TagPages(Store store, WebPages web) {
        this.store = store;
    }
}
