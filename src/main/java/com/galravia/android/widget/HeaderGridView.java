/*
 * Inserts full-width header rows above a GridView's items by wrapping the adapter given to
 * setAdapter in HeaderAdapter whenever headers exist at that moment. Each header takes numColumns
 * cells: its container in the first cell, measured to the grid's whole inner width, and zero-width
 * spacers of the header's height in the rest. Every adapter position is shifted by headers.size()
 * * numColumns, so numColumns must match the grid before the adapter is read.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView whose header views each take a full row above the adapter's items. Headers must be
 * added before setAdapter.
 */
public class HeaderGridView extends GridView {

    private final List<View> headers = new ArrayList<>();
    /**
     * Holds the value last passed to setNumColumns, 1 until then; headerCells and getView's row
     * math depend on it.
     */
    private int numColumns = 1;

    public HeaderGridView(Context context) {
        super(context);
    }

    public void addHeaderView(View view) {
        // The container takes the grid's whole inner width, not one column's.
        FrameLayout container = new FrameLayout(getContext()) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                // Ignores the column-sized width spec the grid passes: a grid 1080 px wide with 16
                // px padding on each side gives an exact width of 1048.
                int width = HeaderGridView.this.getMeasuredWidth() - HeaderGridView.this.getPaddingLeft()
                        - HeaderGridView.this.getPaddingRight();
                super.onMeasure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), heightMeasureSpec);
            }
        };
        container.addView(view);
        headers.add(container);
    }

    @Override
    public void setNumColumns(int numColumns) {
        this.numColumns = numColumns;
        super.setNumColumns(numColumns);
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The choice is made only here, so headers added after this call do not appear until
        // setAdapter is called again.
        super.setAdapter(headers.isEmpty() ? adapter : new HeaderAdapter(adapter));
    }

    /**
     * Each header fills one row: the header in the first column, then empty cells of the same
     * height (the grid takes a row's height from its last cell).
     */
    private class HeaderAdapter implements WrapperListAdapter {
        private final ListAdapter adapter;

        HeaderAdapter(ListAdapter adapter) {
            this.adapter = adapter;
        }

        private int headerCells() {
            // With 2 headers and 3 columns this is 6, so grid position 6 maps to adapter item 0.
            return headers.size() * numColumns;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return adapter;
        }

        @Override
        public int getCount() {
            return headerCells() + adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return position < headerCells() ? null : adapter.getItem(position - headerCells());
        }

        @Override
        public long getItemId(int position) {
            return position < headerCells() ? -1 : adapter.getItemId(position - headerCells());
        }

        @Override
        public boolean hasStableIds() {
            return adapter.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position >= headerCells()) {
                return adapter.getView(position - headerCells(), convertView, parent);
            }
            // Position 4 with 3 columns gives header 1 at column 1, so a spacer is returned;
            // position 3 is column 0 and returns that header's container.
            final View header = headers.get(position / numColumns);
            if (position % numColumns == 0) {
                return header;
            }
            // A new spacer is made on every call and convertView is not reused for header cells.
            return new View(parent.getContext()) {
                @Override
                protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                    setMeasuredDimension(0, header.getMeasuredHeight());
                }
            };
        }

        @Override
        public int getItemViewType(int position) {
            // The header type keeps header cells out of the recycling used for the adapter's own
            // views.
            return position < headerCells() ? AdapterView.ITEM_VIEW_TYPE_HEADER_OR_FOOTER
                    : adapter.getItemViewType(position - headerCells());
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            return getCount() == 0;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Header cells are never enabled, so not every item is.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            return position >= headerCells() && adapter.isEnabled(position - headerCells());
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers are registered on the wrapped adapter, so its data changes refresh the
            // grid.
            adapter.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            adapter.unregisterDataSetObserver(observer);
        }
    }
}
