package com.galravia.android.widget.easytagdragview.bean;

/**
 * A tag with an id and the title shown on its tile.
 */
public class SimpleTitleTip implements Tip {

    /**
     * Fields are 0 and null until set; BLANK_ENTRY keeps that unset state.
     */
    private int id;
    private String tip;

    @Override
    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTip() {
        return tip;
    }

    public void setTip(String tip) {
        this.tip = tip;
    }
}
