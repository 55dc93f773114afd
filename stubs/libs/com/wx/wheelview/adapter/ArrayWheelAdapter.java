// Stand-in for WheelView (com.wx.wheelview.adapter.ArrayWheelAdapter): the wheel shows each item's text,
// which is all this adapter stood for.
package com.wx.wheelview.adapter;

import android.content.Context;

public class ArrayWheelAdapter<T> {

    public ArrayWheelAdapter(Context context) {
    }
}
