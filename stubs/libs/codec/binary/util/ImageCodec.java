/*
 * Stand-in for the legacy image codec (no public library has it): turns downloaded image bytes
 * into text for local storage, as plain Base64 (util.codec.binary.ImageCodec reads it back).
 */
package codec.binary.util;

import android.util.Base64;

public class ImageCodec {

    public static byte[] encode(byte[] data) {
        return Base64.encode(data, Base64.NO_WRAP);
    }
}
