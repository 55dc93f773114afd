/*
 * Backend stand-in (test code): stands in for the app's backend server. Discussion groups (api/discuss.md).
 */
package com.galravia.server;

public final class DiscussActs extends ActGroup {

    public DiscussActs(Store store) {
        super(store);
    }
}
