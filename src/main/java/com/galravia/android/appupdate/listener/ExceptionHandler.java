/*
 * Callback that receives an Exception to be handled.
 */
package com.galravia.android.appupdate.listener;

public interface ExceptionHandler {
    void onException(Exception exception);
}
