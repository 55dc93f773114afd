package com.galravia.android.adapter.viewpage;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.galravia.android.ui.fragment.MainListFragment;

import java.util.List;

/*
 * 首页版块分页：每页一个 MainListFragment（android.app.Fragment），标题为版块名。
 * Pages are added to the pager through the given FragmentManager and removed when the pager
 * drops them; the lists are kept by reference and may be refilled by the caller.
 */
public class MainAdapter extends PagerAdapter {
    private FragmentManager fragmentManager;
    private List<String> titleList;
    private List<MainListFragment> fragmentList;
    /**
     * Collects every add and remove of one pager update; finishUpdate commits it and clears it, so
     * the next update starts a fresh transaction.
     */
    private FragmentTransaction mTransaction;

    public MainAdapter(FragmentManager fragmentManager, List<String> titleList, List<MainListFragment> fragmentList) {
        this.fragmentManager = fragmentManager;
        this.titleList = titleList;
        this.fragmentList = fragmentList;
    }

    @Override
    public int getCount() {
        return fragmentList.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titleList.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // A fragment no longer in the list (after the caller cleared it) is dropped.
        int position = fragmentList.indexOf(object);
        // Returning the current index keeps a fragment that only moved instead of rebuilding it.
        return position < 0 ? POSITION_NONE : position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mTransaction == null) {
            mTransaction = fragmentManager.beginTransaction();
        }
        MainListFragment mFragment = fragmentList.get(position);
        // The pager's own id is the container, so the fragment's view becomes a child of the
        // pager.
        mTransaction.add(container.getId(), mFragment);
        return mFragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mTransaction == null) {
            mTransaction = fragmentManager.beginTransaction();
        }
        mTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            // commitAllowingStateLoss still commits after the activity has saved its state;
            // executing at once creates the fragment views before the pager matches them in
            // isViewFromObject.
            mTransaction.commitAllowingStateLoss();
            fragmentManager.executePendingTransactions();
            mTransaction = null;
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Until the transaction has run, getView is null and no view matches.
        return ((Fragment) object).getView() == view;
    }
}
