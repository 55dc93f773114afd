package com.galravia.android.model;

import java.io.Serializable;
import java.util.Map;

/**
 * A string map that can be put in an Intent as one Serializable extra.
 */
public class SerializableMap implements Serializable {
    /**
     * The assigned map must itself be Serializable, as HashMap is.
     */
    private Map<String, String> map;

    public Map<String, String> getMap() {
        return map;
    }
}
