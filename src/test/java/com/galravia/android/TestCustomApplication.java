package com.galravia.android;

import com.facebook.soloader.SoLoader;

/**
 * Robolectric runs "Test" + the manifest's application class when it exists. Fresco's SoLoader
 * finds no native library folder under Robolectric; test mode skips native loading.
 */
public class TestCustomApplication extends CustomApplication {
    @Override
    public void onCreate() {
        SoLoader.setInTestMode();
        super.onCreate();
    }
}
