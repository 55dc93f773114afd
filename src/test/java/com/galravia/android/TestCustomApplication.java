package com.galravia.android;

import com.facebook.soloader.SoLoader;
import com.galravia.android.service.DatabaseHelper;

import java.lang.reflect.Field;

/**
 * Robolectric runs "Test" + the manifest's application class when it exists. Fresco's SoLoader
 * finds no native library folder under Robolectric; test mode skips native loading. Each test
 * starts the app as a new process does: the database helper, one per process, starts afresh.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate, so any native loading that onCreate starts is already
        // skipped.
        SoLoader.setInTestMode();
        try {
            // Clears the static singleton, so getInstance builds a new helper for this test's
            // application. If the field is renamed, setup fails with an AssertionError.
            Field helper = DatabaseHelper.class.getDeclaredField("mInstance");
            helper.setAccessible(true);
            helper.set(null, null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        super.onCreate();
    }
}
