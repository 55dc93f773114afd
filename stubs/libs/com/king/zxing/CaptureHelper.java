// Stand-in for zxing-lite 1.x (com.king.zxing.CaptureHelper): the scan settings of CaptureActivity.
package com.king.zxing;

public class CaptureHelper {
    /** Accepted only: the stand-in has no camera scan, so there is no scan to beep for. */
    public CaptureHelper playBeep(boolean playBeep) {
        return this;
    }
}
