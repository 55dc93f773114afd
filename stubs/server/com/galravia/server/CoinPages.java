/*
 * Backend stand-in (test code): stands in for the app's backend server. Coin and wish pages (api/web.md): coins, history, rules, rewards, wishes.
 */
package com.galravia.server;

public final class CoinPages {

    private final Store store;

    public CoinPages(Store store, WebPages web) {
        this.store = store;
    }
}
