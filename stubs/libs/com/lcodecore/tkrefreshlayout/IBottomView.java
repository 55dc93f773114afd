// Stand-in for TwinklingRefreshLayout (com.lcodecore.tkrefreshlayout.IBottomView): the footer shown while
// pulling up to load more.
package com.lcodecore.tkrefreshlayout;

import android.view.View;

public interface IBottomView {
    View getView();

    /** fraction is negative while pulling up: minus the pulled distance in footer heights. */
    void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight);

    void startAnim(float maxBottomHeight, float bottomHeight);

    void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight);

    void onFinish();

    void reset();
}
