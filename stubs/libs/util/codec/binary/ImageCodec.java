/*
 * Stand-in for the legacy image codec (no public library has it): turns a stored avatar text
 * back into image bytes, as plain Base64 (codec.binary.util.ImageCodec writes it).
 */
package util.codec.binary;

import android.util.Base64;

public class ImageCodec {

    public static byte[] decode(byte[] data) {
        return Base64.decode(data, Base64.DEFAULT);
    }
}
