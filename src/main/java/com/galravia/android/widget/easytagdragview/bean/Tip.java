package com.galravia.android.widget.easytagdragview.bean;

/**
 * An entry of the tag drag editor.
 */
public interface Tip {
    /**
     * The id of the tag, the one thing every entry must give.
     */
    int getId();
}
