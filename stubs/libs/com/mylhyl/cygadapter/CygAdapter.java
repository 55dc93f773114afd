// Stand-in for CygAdapter (com.mylhyl.cygadapter.CygAdapter): a list adapter inflating one row layout and
// binding each item in onBindData.
package com.mylhyl.cygadapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class CygAdapter<T> extends BaseAdapter {
    protected Context mContext;
    private final int layoutId;
    private final List<T> data;

    public CygAdapter(Context context, int layoutId, List<T> data) {
        this.mContext = context;
        this.layoutId = layoutId;
        this.data = data;
    }

    public abstract void onBindData(CygViewHolder viewHolder, T item, int position);

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(layoutId, parent, false);
            convertView.setTag(new CygViewHolder(convertView));
        }
        onBindData((CygViewHolder) convertView.getTag(), getItem(position), position);
        return convertView;
    }
}
