package com.galravia.android.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.widget.EditText;

/**
 * Reply input that passes the Back key to its screen even while the soft keyboard is up, so one
 * press closes the reply panel instead of only hiding the keyboard.
 */
public class KeyBackEditText extends EditText {

    public KeyBackEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme runs before the keyboard sees the key. If the context is not an Activity,
        // Back keeps its normal behaviour.
        if (keyCode == KeyEvent.KEYCODE_BACK && getContext() instanceof Activity) {
            // Only the release is forwarded, so a single press reaches the screen once.
            if (event.getAction() == KeyEvent.ACTION_UP) {
                ((Activity) getContext()).onBackPressed();
            }
            // Down and up are both consumed, so the keyboard never handles Back here.
            return true;
        }
        return super.onKeyPreIme(keyCode, event);
    }
}
