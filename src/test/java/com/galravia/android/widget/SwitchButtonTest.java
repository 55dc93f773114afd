/*
 * Drives one SwitchButton, built on the Robolectric application, through a tap, a silent set, a
 * silent immediate set and a second tap. It checks the state after each step and the listener's
 * log at the end.
 */
package com.galravia.android.widget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The settings switch: a tap toggles and reports; the *NoEvent setters show a state silently. */
@RunWith(RobolectricTestRunner.class)
public class SwitchButtonTest {

    @Test
    public void aTapTogglesAndReportsWhileTheNoEventSettersStaySilent() {
        SwitchButton button = new SwitchButton(RuntimeEnvironment.getApplication(), null);
        List<Boolean> reported = new ArrayList<>();
        button.setOnCheckedChangeListener((view, checked) -> reported.add(checked));

        button.performClick();
        assertTrue(button.isChecked());
        button.setCheckedNoEvent(false);
        assertFalse(button.isChecked());
        button.setCheckedImmediatelyNoEvent(true);
        assertTrue(button.isChecked());
        button.performClick();
        assertFalse(button.isChecked());
        // Only the two taps reach the listener, reporting true and then false. The silent calls to
        // false and back to true would otherwise have added two more entries.
        assertEquals(Arrays.asList(true, false), reported);
    }
}
