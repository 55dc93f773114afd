/*
 * Shows a bottom-anchored reading-settings sheet with a night-mode switch and a three-way
 * font-size radio group. It reads their starting values from ConfigurationManager and writes each
 * change straight back to it. onCreate inflates the layout, attaches both listeners, colors the
 * views for the current night mode, then loads the stored values. readSetNightModel and
 * initReadSetBtnValue use view fields that only onCreate assigns, so they can run only after it.
 * Font sizes are stored as 1 (small), 2 (middle) and 3 (big), and toggling the switch only stores
 * the flag without recoloring the open dialog.
 */
package com.galravia.android.widget.custom_dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.galravia.android.R;
import com.galravia.android.utils.ConfigurationManager;
import com.galravia.android.utils.NightModelUtil;
import com.galravia.android.widget.SwitchButton;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

//阅读设置
public class ReadSetDialog extends Dialog implements CompoundButton.OnCheckedChangeListener, RadioGroup.OnCheckedChangeListener {
    /**
     * Every method here first asks PatchProxy with this field and returns at once when the result
     * reports isSupported, skipping its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;

    /**
     * Inflated in onCreate; readSetNightModel looks up the background, divider line and labels
     * through it.
     */
    private View rootView;

    private Context mContext;

    private SwitchButton switchBtn;
    private RadioButton radioSmall;
    private RadioButton radioMiddle;
    private RadioButton radioBig;

    public ReadSetDialog(Context context) {
        super(context, R.style.dialog_float_up);
        mContext = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        if (PatchProxy.proxy(new Object[]{savedInstanceState}, this, changeQuickRedirect, false, 2231, new Class[]{Bundle.class}, Void.TYPE).isSupported) {
            return;
        }
        super.onCreate(savedInstanceState);
        rootView = LayoutInflater.from(mContext).inflate(R.layout.dialog_readset, null, false);
        switchBtn = (SwitchButton) rootView.findViewById(R.id.dialog_readSet_switch);
        switchBtn.setOnCheckedChangeListener(this);
        RadioGroup mGroup = (RadioGroup) rootView.findViewById(R.id.dialog_readSet_radioGroup);
        mGroup.setOnCheckedChangeListener(this);
        radioSmall = (RadioButton) rootView.findViewById(R.id.dialog_readSet_radio_small);
        radioMiddle = (RadioButton) rootView.findViewById(R.id.dialog_readSet_radio_middle);
        radioBig = (RadioButton) rootView.findViewById(R.id.dialog_readSet_radio_big);
        // Must follow the radio button lookups above, because it sets their text colors.
        readSetNightModel(NightModelUtil.getInstance().isNightModel());
        // Runs after the group listener is attached, so checking a radio button here fires
        // onCheckedChanged(RadioGroup, int) and writes the size back; a stored 1 is stored again
        // as 1, while any value other than 1 or 3, say 0, checks middle and is stored as 2.
        initReadSetBtnValue();
        setContentView(rootView);
        WindowManager.LayoutParams mParams = getWindow().getAttributes();
        mParams.gravity = Gravity.BOTTOM;
        mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
        setCanceledOnTouchOutside(true);
    }

    public void readSetNightModel(boolean isNightMode) {
        if (PatchProxy.proxy(new Object[]{isNightMode ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 2232, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        Resources mResources = mContext.getResources();
        int textColorId;
        int radioFontId;
        View mLine = rootView.findViewById(R.id.dialog_readSet_line);
        // Night uses the dark resource set plus a fixed dark gray (50, 50, 50) divider; day takes
        // all colors from resources.
        if (isNightMode) {
            rootView.setBackgroundColor(mResources.getColor(R.color.nav_bg_n));
            textColorId = R.color.word_color_n;
            mLine.setBackgroundColor(Color.rgb(50, 50, 50));
            radioFontId = R.color.radio_font_n;
        } else {
            rootView.setBackgroundColor(mResources.getColor(R.color.item_press_d));
            textColorId = R.color.word_color_d;
            mLine.setBackgroundColor(mResources.getColor(R.color.color_d));
            radioFontId = R.color.radio_font_d;
        }
        int textColor = mResources.getColor(textColorId);
        TextView nightTv = (TextView) rootView.findViewById(R.id.dialog_readSet_nightTv);
        nightTv.setTextColor(textColor);
        TextView fontTv = (TextView) rootView.findViewById(R.id.dialog_readSet_fontTv);
        fontTv.setTextColor(textColor);
        // A ColorStateList rather than a single color, so the radio labels can change with their
        // checked state as the resource defines.
        ColorStateList radioFontColor = mResources.getColorStateList(radioFontId);
        radioSmall.setTextColor(radioFontColor);
        radioMiddle.setTextColor(radioFontColor);
        radioBig.setTextColor(radioFontColor);
    }

    public void initReadSetBtnValue() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2233, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        ConfigurationManager cManager = new ConfigurationManager(mContext);
        switchBtn.setCheckedImmediatelyNoEvent(cManager.nightModel());
        int fontSize = cManager.fontSize();
        // Only 1 and 3 map to small and big; every other stored value falls back to middle.
        if (fontSize == 1) {
            radioSmall.setChecked(true);
        } else if (fontSize == 3) {
            radioBig.setChecked(true);
        } else {
            radioMiddle.setChecked(true);
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
        if (PatchProxy.proxy(new Object[]{compoundButton, isChecked ? (byte) 1 : (byte) 0}, this, changeQuickRedirect, false, 2234, new Class[]{CompoundButton.class, Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        ConfigurationManager cManager = new ConfigurationManager(mContext);
        // Writes only when the stored flag differs from the switch state, so repeating the current
        // value makes no store call.
        if (cManager.nightModel() != isChecked) {
            cManager.setNightModel(isChecked);
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        if (PatchProxy.proxy(new Object[]{group, Integer.valueOf(checkedId)}, this, changeQuickRedirect, false, 2235, new Class[]{RadioGroup.class, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // Middle (2) is the default, so any id matching neither small nor big, including -1 when
        // the group is cleared, stores 2; checking radioBig stores 3.
        int fontSize = 2;
        if (checkedId == radioSmall.getId()) {
            fontSize = 1;
        } else if (checkedId == radioBig.getId()) {
            fontSize = 3;
        }
        ConfigurationManager cManager = new ConfigurationManager(mContext);
        cManager.setFontSize(fontSize);
    }
}
