/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): result codes.
 */
package com.iflytek.cloud;

public class ErrorCode {

    public static final int SUCCESS = 0;
}
