/*
 * Stand-in for the iFlytek MSC speech SDK (not served by any registry). There is no speech
 * engine here: starting it reports ENGINE_ERROR to the InitListener, and a request to speak
 * reports the same code through SynthesizerListener.onCompleted instead of speaking.
 */
package com.iflytek.cloud;

import android.content.Context;

public class SpeechSynthesizer {

    private static final int ENGINE_ERROR = 21001;

    public static SpeechSynthesizer createSynthesizer(Context context, InitListener listener) {
        listener.onInit(ENGINE_ERROR);
        return new SpeechSynthesizer();
    }

    public void setParameter(String key, String value) {
    }

    public void startSpeaking(String text, SynthesizerListener listener) {
        listener.onCompleted(new SpeechError(ENGINE_ERROR));
    }

    public void stopSpeaking() {
    }

    public void pauseSpeaking() {
    }

    public void resumeSpeaking() {
    }

    /**
     * Always false here; the SDK reports its actual playback.
     */
    public boolean isSpeaking() {
        return false;
    }

    public void destroy() {
    }
}
