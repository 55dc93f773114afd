// Stand-in for WheelView (com.wx.wheelview.widget.WheelView): a platform NumberPicker showing the items'
// text. A joined wheel is refilled from joinDatas, keyed by this wheel's selected item, when the user turns it.
package com.wx.wheelview.widget;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.NumberPicker;

import com.wx.wheelview.adapter.ArrayWheelAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class WheelView<T> extends NumberPicker {
    private List<T> data = new ArrayList<>();
    private boolean loop;
    private WheelView<T> joinedWheel;
    private Map<String, List<T>> joinedData;

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Rows are chosen by turning or tapping; the value is not typed in.
        setDescendantFocusability(FOCUS_BLOCK_DESCENDANTS);
        setOnValueChangedListener(new OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (joinedWheel != null && joinedData != null) {
                    joinedWheel.setWheelData(joinedData.get(String.valueOf(data.get(newVal))));
                    joinedWheel.setSelection(0);
                }
            }
        });
    }

    public void setWheelAdapter(ArrayWheelAdapter<T> adapter) {
    }

    /** NumberPicker draws its own holo-like dividers. */
    public void setSkin(Skin skin) {
    }

    public void setLoop(boolean loop) {
        this.loop = loop;
        setWrapSelectorWheel(loop);
    }

    /** NumberPicker always shows three rows. */
    public void setWheelSize(int wheelSize) {
    }

    public void setWheelData(List<T> list) {
        data = new ArrayList<>(list);
        String[] names = new String[data.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = String.valueOf(data.get(i));
        }
        // The old names must go before the range shrinks or grows.
        setDisplayedValues(null);
        setMinValue(0);
        setMaxValue(names.length - 1);
        setDisplayedValues(names);
        setWrapSelectorWheel(loop);
    }

    public void setSelection(int selection) {
        setValue(selection);
    }

    public int getCurrentPosition() {
        return getValue();
    }

    public T getSelectionItem() {
        return data.get(getValue());
    }

    public void join(WheelView<T> wheelView) {
        joinedWheel = wheelView;
    }

    public void joinDatas(Map<String, List<T>> map) {
        joinedData = map;
    }

    /** Background always; text colour and size (in sp) where NumberPicker allows them (Android 10+). */
    public void setStyle(WheelViewStyle style) {
        setBackgroundColor(style.backgroundColor);
        if (Build.VERSION.SDK_INT >= 29) {
            setTextColor(style.textColor);
            setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, style.textSize, getResources().getDisplayMetrics()));
        }
    }

    public enum Skin {
        Common, Holo, None
    }

    public static class WheelViewStyle {
        public int backgroundColor;
        public int textColor;
        public int selectedTextColor;
        public int holoBorderColor;
        public int textSize;
        public int selectedTextSize;
    }
}
