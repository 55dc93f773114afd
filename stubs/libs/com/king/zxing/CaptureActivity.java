// Stand-in for zxing-lite 1.x (com.king.zxing.CaptureActivity): shows the layout of getLayoutId(). The camera
// is a device this stand-in does not drive, so no live scan reaches onResultCallback; pictures are decoded
// with util.CodeUtils.
package com.king.zxing;

import android.app.Activity;
import android.os.Bundle;

public class CaptureActivity extends Activity {
    private final CaptureHelper captureHelper = new CaptureHelper();

    public int getLayoutId() {
        return 0;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int layoutId = getLayoutId();
        // Unlike the library, there is no default layout: zero shows nothing.
        if (layoutId != 0) {
            setContentView(layoutId);
        }
    }

    public CaptureHelper getCaptureHelper() {
        return captureHelper;
    }

    /** Called with a scanned text; returning true means the subclass handled it. */
    public boolean onResultCallback(String result) {
        return false;
    }
}
