package com.galravia.android.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Board of the old API as the old screens read it; com.galravia.android.b.Board fills it.
 * Serializable, because BoardListLoader keeps the board tree in a file.
 */
public class Board implements Serializable {
    protected int id;
    protected String name;
    /**
     * Starts empty, so a board with no sub boards gives an empty list rather than null.
     */
    protected List children = new ArrayList();

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List getChildren() {
        return children;
    }
}
