/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry): an error with its code.
 */
package com.iflytek.cloud;

public class SpeechError {

    private final int errorCode;

    public SpeechError(int errorCode) {
        this.errorCode = errorCode;
    }

    public int getErrorCode() {
        return errorCode;
    }
}
