// Stand-in for Android-PickerView (com.bigkoo.pickerview.view.OptionsPickerView): a dialog with two
// NumberPickers (the second list follows the first); OK hands the chosen indices to the listener.
package com.bigkoo.pickerview.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.bigkoo.pickerview.listener.OnOptionsSelectListener;

import java.util.List;

public class OptionsPickerView<T> {
    private final Context context;
    private final OnOptionsSelectListener listener;
    private final int bgColor, submitColor, cancelColor, subCalSize;
    private List<T> options1Items;
    private List<List<T>> options2Items;
    private int option1, option2;

    public OptionsPickerView(Context context, OnOptionsSelectListener listener, int bgColor, int submitColor, int cancelColor, int subCalSize) {
        this.context = context;
        this.listener = listener;
        this.bgColor = bgColor;
        this.submitColor = submitColor;
        this.cancelColor = cancelColor;
        this.subCalSize = subCalSize;
    }

    public void setPicker(List<T> options1Items, List<List<T>> options2Items) {
        this.options1Items = options1Items;
        this.options2Items = options2Items;
    }

    public void setSelectOptions(int option1, int option2) {
        this.option1 = option1;
        this.option2 = option2;
    }

    public void show() {
        final NumberPicker picker1 = new NumberPicker(context);
        final NumberPicker picker2 = new NumberPicker(context);
        fill(picker1, options1Items, option1);
        fill(picker2, options2Items.get(picker1.getValue()), option2);
        picker1.setOnValueChangedListener(new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                fill(picker2, options2Items.get(newVal), picker2.getValue());
            }
        });
        final LinearLayout layout = new LinearLayout(context);
        if (bgColor != 0) {
            layout.setBackgroundColor(bgColor);
        }
        layout.addView(picker1, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        layout.addView(picker2, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        AlertDialog dialog = new AlertDialog.Builder(context).setView(layout)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        option1 = picker1.getValue();
                        option2 = picker2.getValue();
                        listener.onOptionsSelect(option1, option2, 0, layout);
                    }
                }).show();
        if (submitColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(submitColor);
        }
        if (cancelColor != 0) {
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextColor(cancelColor);
        }
        if (subCalSize != 0) {
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextSize(subCalSize);
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).setTextSize(subCalSize);
        }
    }

    private void fill(NumberPicker picker, List<T> items, int value) {
        String[] names = new String[items.size()];
        for (int i = 0; i < names.length; i++) {
            // Labels come only from String.valueOf. The library instead shows getPickerViewText()
            // for items that implement its IPickerViewData.
            names[i] = String.valueOf(items.get(i));
        }
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        // The old names must go before the range changes.
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        picker.setMaxValue(names.length - 1);
        picker.setDisplayedValues(names);
        picker.setValue(value);
        picker.setWrapSelectorWheel(false);
    }
}
