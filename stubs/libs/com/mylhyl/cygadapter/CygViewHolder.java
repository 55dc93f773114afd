// Stand-in for CygAdapter (com.mylhyl.cygadapter.CygViewHolder): the row view of a CygAdapter.
package com.mylhyl.cygadapter;

import android.view.View;

public class CygViewHolder {
    private final View itemView;

    CygViewHolder(View itemView) {
        this.itemView = itemView;
    }

    @SuppressWarnings("unchecked")
    public <T extends View> T findViewById(int id) {
        return (T) itemView.findViewById(id);
    }
}
