// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.RefreshListenerAdapter): the load-more
// callbacks of the layout.
package com.lcodecore.tkrefreshlayout;

public abstract class RefreshListenerAdapter {

    /** The footer was released far enough; call refreshLayout.finishLoadmore() when done. */
    public void onLoadMore(TwinklingRefreshLayout refreshLayout) {
    }

    /** The footer is hidden again after finishLoadmore(). */
    public void onFinishLoadMore() {
    }
}
