/*
 * Backend stand-in (test code): stands in for the app's backend server. Account pages (api/web.md): register, recover, account security, a user's page, follows, blacklist.
 */
package com.galravia.server;

public final class AccountPages {

    private final Store store;

    public AccountPages(Store store, WebPages web) {
        this.store = store;
    }
}
