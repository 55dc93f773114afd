/*
 * Stand-in for the OkGo HTTP client (not served by any registry): the app only cancels by tag,
 * and no OkGo request is ever made here, so there is nothing to cancel.
 */
package com.lzy.okgo;

public class OkGo {

    private static final OkGo INSTANCE = new OkGo();

    public static OkGo getInstance() {
        return INSTANCE;
    }

    public void cancelTag(Object tag) {
    }
}
