/*
 * Backend stand-in (test code): stands in for the app's backend server. Private messages and reminders (api/users.md).
 */
package com.galravia.server;

public final class MessageActs extends ActGroup {

    public MessageActs(Store store) {
        super(store);
    }
}
