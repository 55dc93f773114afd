// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.KeyboardPatch): keeps the layout above the soft keyboard
// through the served ImmersionBar 3.x keyboardEnable.
package com.gyf.barlibrary;

import android.app.Activity;
import android.view.View;

public class KeyboardPatch {
    private final Activity activity;

    private KeyboardPatch(Activity activity) {
        this.activity = activity;
    }

    /** 3.x fits the activity's content view, so the given layout is not needed. */
    public static KeyboardPatch patch(Activity activity, View layout) {
        return new KeyboardPatch(activity);
    }

    public void enable() {
        com.gyf.immersionbar.ImmersionBar.with(activity).keyboardEnable(true).init();
    }
}
