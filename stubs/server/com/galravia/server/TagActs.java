/*
 * Backend stand-in (test code): stands in for the app's backend server. Tags and search (api/boards.md, api/topics.md).
 */
package com.galravia.server;

public final class TagActs extends ActGroup {

    public TagActs(Store store) {
        super(store);
    }
}
