// Stand-in for ImmersionBar 2.x (com.gyf.barlibrary.ImmersionBar): hands on to the served ImmersionBar 3.x
// (com.gyf.immersionbar).
package com.gyf.barlibrary;

import android.app.Activity;

public class ImmersionBar {
    private final com.gyf.immersionbar.ImmersionBar bar;

    private ImmersionBar(com.gyf.immersionbar.ImmersionBar bar) {
        this.bar = bar;
    }

    public static ImmersionBar with(Activity activity) {
        return new ImmersionBar(com.gyf.immersionbar.ImmersionBar.with(activity));
    }

    public ImmersionBar statusBarDarkFont(boolean isDarkFont) {
        bar.statusBarDarkFont(isDarkFont);
        return this;
    }

    public void init() {
        bar.init();
    }

    /** 3.x keeps one bar per activity and releases it with the activity; a later init() re-applies it. */
    public void destroy() {
    }
}
