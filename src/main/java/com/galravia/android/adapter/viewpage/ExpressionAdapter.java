package com.galravia.android.adapter.viewpage;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/*
 * 表情分页：每页是调用方建好的一个 View（表情网格）
 */
public class ExpressionAdapter extends PagerAdapter {
    /**
     * Shared with the caller, so getCount and instantiateItem always see the list's current
     * contents.
     */
    private List<View> views;

    /**
     * The list is kept by reference; the caller refills it and notifies.
     */
    public ExpressionAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public int getItemPosition(Object object) {
        // The pages are replaced whenever the list changes, so every page is rebuilt.
        return POSITION_NONE;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The page object is the View itself, so identity is the whole test.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View mView = views.get(position);
        // A View can have only one parent, so destroyItem must remove a page before the pager adds
        // it again.
        container.addView(mView);
        return mView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
