/*
 * Stand-in for ParcelableGenerator (not served by any registry): the app's model classes
 * implement Parcelable themselves, so the object is handed back unchanged.
 */
package com.baoyz.pg;

import android.os.Parcelable;

public class PG {

    public static Parcelable convertParcelable(Object object) {
        return (Parcelable) object;
    }
}
