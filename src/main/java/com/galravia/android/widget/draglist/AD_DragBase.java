package com.galravia.android.widget.draglist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Adapter base of DragListView: holds the rows in their current order (ts) and lets the list move
 * a row while it is dragged. Subclasses build each row in initItemView.
 */
public abstract class AD_DragBase<T> extends BaseAdapter {

    protected Context context;
    protected List<T> ts = new ArrayList<>();
    // The dragged row stays in place but invisible while its image follows the finger.
    private int hidePosition = -1;

    public AD_DragBase(Context context) {
        this.context = context;
    }

    /**
     * The list is kept, not copied: move reorders the caller's own list.
     */
    public void setDatas(List<T> ts) {
        this.ts = ts;
        notifyDataSetChanged();
    }

    public List<T> getTs() {
        return ts;
    }

    @Override
    public int getCount() {
        return ts.size();
    }

    @Override
    public Object getItem(int position) {
        return ts.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so after a move an id belongs to the slot, not to the row.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = initItemView(position, convertView, parent);
        view.setVisibility(position == hidePosition ? View.INVISIBLE : View.VISIBLE);
        return view;
    }

    public abstract View initItemView(int position, View convertView, ViewGroup parent);

    void setHidePosition(int position) {
        hidePosition = position;
        notifyDataSetChanged();
    }

    void move(int from, int to) {
        // The row is removed first, then inserted at to. For example, from 1 to 3 on [a,b,c,d]
        // gives [a,c,d,b].
        ts.add(to, ts.remove(from));
        // The hidden slot follows the dragged row to its new index.
        setHidePosition(to);
    }
}
