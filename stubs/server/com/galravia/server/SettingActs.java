/*
 * Backend stand-in (test code): stands in for the app's backend server. Settings and feedback (api/users.md).
 */
package com.galravia.server;

public final class SettingActs extends ActGroup {

    public SettingActs(Store store) {
        super(store);
    }
}
