/*
 * Backend stand-in (test code): stands in for the app's backend server. Coins, payments and wishes (api/misc.md).
 */
package com.galravia.server;

public final class CoinActs extends ActGroup {

    public CoinActs(Store store) {
        super(store);
    }
}
