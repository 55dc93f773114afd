/*
 * Backend stand-in (test code): stands in for the app's backend server. Accounts (api/users.md): bindings, logout, privacy, blacklist, other users, follows.
 */
package com.galravia.server;

public final class AccountActs extends ActGroup {

    public AccountActs(Store store) {
        super(store);
    }
}
