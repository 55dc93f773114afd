package com.galravia.android.model;

import java.io.Serializable;
import java.util.List;

/**
 * Answer of the old API as the old screens read it; com.galravia.android.b.ApiResponse fills it.
 */
public class ApiResponse implements Serializable {
    /**
     * Protected so the subclass that fills them can set them.
     */
    protected int code;
    protected String message;
    /** A list of beans, or the logged-in user for a login answer. */
    protected Object data;

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public Object getData() {
        return data;
    }

    public List getItems() {
        // Throws ClassCastException when data is a UserInfo; returns null when data is null.
        return (List) data;
    }
}
