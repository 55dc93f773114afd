/*
 * A footer view for a tkrefreshlayout pull-to-refresh layout that shows a prompt for loading
 * comments while the user pulls up. The TextView is itself the footer, so getView returns this.
 * initView styles it as small, grey, centred text on a transparent background. onPullingUp changes
 * the prompt as the pull deepens, reset clears it, and the animation, release and finish callbacks
 * do nothing.
 */
package com.galravia.android.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.lcodecore.tkrefreshlayout.IBottomView;
import com.galravia.android.R;
import com.galravia.android.utils.SystemConfiguration;
import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;

public class RefreshBottomView extends TextView implements IBottomView {
    public static ChangeQuickRedirect changeQuickRedirect;

    public RefreshBottomView(Context context) {
        super(context);
        initView(context);
    }

    public RefreshBottomView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public RefreshBottomView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context);
    }

    private void initView(Context context) {
        // When an installed Robust patch supports this call, the patch runs instead and the body
        // is skipped; each guarded method below works the same way.
        if (PatchProxy.proxy(new Object[]{context}, this, changeQuickRedirect, false, 1314,
                new Class[]{Context.class}, void.class).isSupported)
            return;
        setBackgroundColor(Color.TRANSPARENT);
        // getDimension returns pixels, so the size is converted to dip before it is passed to
        // setTextSize.
        int mSize = (int) context.getResources().getDimension(R.dimen.textSize_12);
        setTextSize(SystemConfiguration.px2dip(context, mSize));
        setTextColor(Color.rgb(153, 153, 153));
        setGravity(Gravity.CENTER_HORIZONTAL);
    }

    @Override
    public View getView() {
        return this;
    }

    @Override
    public void onPullingUp(float fraction, float maxBottomHeight, float bottomHeight) {
        if (PatchProxy.proxy(new Object[]{fraction, maxBottomHeight, bottomHeight}, this, changeQuickRedirect,
                false, 1315, new Class[]{float.class, float.class, float.class}, void.class).isSupported)
            return;
        // A fraction below -1.35 asks the user to release, and anything else asks them to keep
        // pulling up. For example, -1.5 shows the release text, while -1.0 or any positive value
        // shows the pull text.
        setText(fraction < -1.35 ? "释放加载评论" : "上拉加载评论");
    }

    @Override
    public void startAnim(float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onPullReleasing(float fraction, float maxBottomHeight, float bottomHeight) {

    }

    @Override
    public void onFinish() {

    }

    @Override
    public void reset() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 1316,
                new Class[0], void.class).isSupported)
            return;
        // Clearing the text leaves the footer blank until the next pull sets a prompt again.
        setText(null);
    }
}
