/*
 * Plain holder for an emoji's code and name strings, both null until their setters are called.
 */
package com.galravia.android.model;

public class EmojiModel {
    private String emoJiCode;
    private String emoJiName;

    public String getCode() {
        return emoJiCode;
    }

    public void setCode(String code) {
        this.emoJiCode = code;
    }

    public String getName() {
        return emoJiName;
    }

    public void setName(String name) {
        this.emoJiName = name;
    }
}
