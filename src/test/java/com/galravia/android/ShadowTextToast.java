package com.galravia.android;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/**
 * Robolectric's toasts have no view; on a device an app that targets SDK 28 gets a text toast whose
 * view is a LinearLayout holding its TextView, which Tools.showSystemToast styles. This gives
 * Robolectric's text toasts that view (robolectric.properties applies it to every test).
 */
@Implements(Toast.class)
public class ShadowTextToast extends ShadowToast {

    @Implementation
    protected static Toast makeText(Context context, CharSequence text, int duration) {
        // Starts from Robolectric's own toast, so its shadow still records the text and duration.
        // Only a view is added.
        Toast toast = ShadowToast.makeText(context, text, duration);
        LinearLayout layout = new LinearLayout(context);
        TextView message = new TextView(context);
        message.setText(text);
        // The TextView is the layout's only child, the same shape as a device text toast.
        layout.addView(message);
        // Without a view, Tools.showSystemToast has nothing to style.
        toast.setView(layout);
        return toast;
    }
}
