package com.galravia.android.widget;

import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;

/**
 * The home screen's board tabs, declared in its layout; everything the screen uses comes from the
 * support TabLayout.
 */
public class CustomTabLayout extends TabLayout {

    /**
     * Layout inflation calls this two-argument constructor.
     */
    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
