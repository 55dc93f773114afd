/*
 * A WebView that takes part in nested scrolling: onTouchEvent turns vertical drags into pre-scroll
 * and scroll dispatches through NestedScrollingChildHelper, and the NestedScrollingChild methods
 * forward to that helper. initView, run by each constructor, makes the background transparent,
 * appends " liba/1.0" to the user agent, enables JavaScript and DOM storage, and switches on
 * nested scrolling. onScrollChanged reports "moving" (false) and restarts a 200 ms timer whose
 * message reports "stopped" (true), so the listener sees true only after 200 ms without scroll
 * changes. Each method first consults PatchProxy and returns early if a patch handles it.
 */
package com.galravia.android.widget.custom_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {

    public static ChangeQuickRedirect changeQuickRedirect;
    private OnScrollStatusListener onScrollStatusListener;

    private NestedScrollingChildHelper mChildHelper;
    /**
     * Y of the previous touch event in view coordinates, corrected for any movement of this view
     * caused by the parent.
     */
    private int mLastMotionY;

    /**
     * Filled by the helper with how far this view moved in its window during a dispatch; index 1
     * is the vertical part.
     */
    private final int[] mScrollOffset = new int[2];
    private final int[] mScrollConsumed = new int[2];
    /**
     * Total vertical shift of this view during the current gesture; it is added to each event so
     * the WebView sees coordinates that stay consistent while the parent moves it. It is reset on
     * each down event.
     */
    private int mNestedYOffset;
    /**
     * Bound to the looper of the thread that constructs the view; it only carries the delayed
     * "scroll stopped" message.
     */
    private Handler mHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{msg}, this, changeQuickRedirect, false, 2313, new Class[]{Message.class}, Boolean.TYPE);
            if (proxyResult.isSupported) {
                return ((Boolean) proxyResult.result).booleanValue();
            }
            // 1 is the message posted by onScrollChanged, and it arrives only if 200 ms pass with
            // no newer scroll change.
            switch (msg.what) {
                case 1:
                    if (onScrollStatusListener != null) {
                        onScrollStatusListener.onScrollState(true);
                    }
                    break;
            }
            return false;
        }
    });

    public NestedScrollWebView(Context context) {
        super(context);
        initView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public NestedScrollWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2298, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        // A fully transparent colour lets whatever is behind the view show through wherever the
        // page paints nothing.
        setBackgroundColor(Color.argb(0, 0, 0, 0));
        WebSettings webSettings = getSettings();//获取设置
        String oldUserAgent = webSettings.getUserAgentString();
        // The marker is appended to the platform string rather than replacing it, so the default
        // user-agent parts are kept.
        String newUserAgent = oldUserAgent + " liba/1.0";
        webSettings.setUserAgentString(newUserAgent);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setLoadWithOverviewMode(true);   //调整为适合屏幕
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setSupportZoom(false); //不支持缩放
        webSettings.setSaveFormData(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Compatibility mode lets an HTTPS page load some HTTP subresources, such as images, while
        // blocking others.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        webSettings.setMediaPlaybackRequiresUserGesture(false);            // 播放音频，多媒体需要用户手动？设置为false为可自动播放
        // 支持嵌套滚动
        mChildHelper = new NestedScrollingChildHelper(this);
        // This must come after the helper is created, because the override below forwards to
        // mChildHelper.
        setNestedScrollingEnabled(true);
    }

    public void setOnScrollStatusListener(OnScrollStatusListener onScrollStatusListener) {
        this.onScrollStatusListener = onScrollStatusListener;
    }

    /**
     * 黑夜模式
     *
     * @param nowModel true: 夜间  false: 非夜间
     */
    public void nestedScrollWebViewNightModel(boolean nowModel) {
        if (PatchProxy.proxy(new Object[]{new Byte(nowModel ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2299, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        // The page must define a global "change" object with these functions, so this has effect
        // only once such a page has loaded; the result is discarded.
        String cssClassName = nowModel ? "change.modNight()" : "change.modDay()";
        evaluateJavascript(cssClassName, null);
    }

    @Override
    public boolean performClick() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2300, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        return super.performClick();
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{ev}, this, changeQuickRedirect, false, 2301, new Class[]{MotionEvent.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        boolean result = false;
        // A copy that receives parent-caused offsets during a move, separately from ev, which only
        // carries the shift accumulated before this event.
        final MotionEvent trackedEvent = MotionEvent.obtain(ev);
        final int action = MotionEventCompat.getActionMasked(ev);

        // Action 0 is ACTION_DOWN; resetting here makes each new gesture start unshifted.
        if (action == 0)
            mNestedYOffset = 0;

        // Read before offsetLocation, so mLastMotionY tracks untranslated coordinates.
        final int y = (int) ev.getY();
        ev.offsetLocation(0, mNestedYOffset);

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                mLastMotionY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up; for example, last 500 and now 470 gives 30.
                int yDiff = mLastMotionY - y;

                // The parent gets first claim on the drag; whatever it consumes is removed from
                // yDiff, and if it moved this view, the copy and the running offset follow.
                if (dispatchNestedPreScroll(0, yDiff, mScrollConsumed, mScrollOffset)) {
                    yDiff -= mScrollConsumed[1];
                    trackedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }

                int oldY = getScrollY();
                // Subtracting the view's own movement keeps the next delta to finger travel only.
                mLastMotionY = y - mScrollOffset[1];

                // The local scroll is clamped at the top only. For example, with oldY 10 and yDiff
                // -30, newScrollY is 0 and yDiff becomes -30 - (0 - 10) = -20, the part this view
                // cannot use.
                final int newScrollY = Math.max(0, oldY + yDiff);
                yDiff -= newScrollY - oldY;

                // The leftover yDiff is offered to the parent as unconsumed scroll; any resulting
                // movement of this view is folded into the tracking state as in the pre-scroll
                // step.
                if (dispatchNestedScroll(0, newScrollY - yDiff, 0, yDiff, mScrollOffset)) {
                    mLastMotionY -= mScrollOffset[1];
                    trackedEvent.offsetLocation(0, mScrollOffset[1]);
                    mNestedYOffset += mScrollOffset[1];
                }

                // If the parent consumed part of the drag or moved the view, the WebView does not
                // see this move, so the page does not scroll by the same distance as well.
                if (mScrollConsumed[1] != 0 || mScrollOffset[1] != 0) {
                    break;
                }

                result = super.onTouchEvent(trackedEvent);

                trackedEvent.recycle();
                break;
            // A second finger ends the nested scroll as well as up or cancel; the WebView still
            // receives the event.
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                result = super.onTouchEvent(ev);
                break;
        }
        return result;
    }

    @Override
    public void onScrollChanged(int l, int t, int oldl, int oldt) {
        if (PatchProxy.proxy(new Object[]{new Integer(l), new Integer(t), new Integer(oldl), new Integer(oldt)}, this, changeQuickRedirect, false, 2302, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE}, Void.TYPE).isSupported) {
            return;
        }
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollStatusListener != null) {
            onScrollStatusListener.onScrollState(false);
            // Clearing pending messages restarts the 200 ms wait. For example, changes at 0, 100
            // and 250 ms give a single "stopped" call at about 450 ms. Without a listener, nothing
            // is posted.
            mHandler.removeCallbacksAndMessages(null);
            mHandler.sendEmptyMessageDelayed(1, 200);
        }
    }

    @Override
    public void onDetachedFromWindow() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2303, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        super.onDetachedFromWindow();
        // Dropping the pending message keeps the listener from being called after the view leaves
        // the window.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * This and the methods below forward unchanged to mChildHelper unless patched; onTouchEvent is
     * their main caller.
     */
    @Override
    public void setNestedScrollingEnabled(boolean enabled) {
        if (!PatchProxy.proxy(new Object[]{new Byte(enabled ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2304, new Class[]{Boolean.TYPE}, Void.TYPE).isSupported) {
            mChildHelper.setNestedScrollingEnabled(enabled);
        }
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2305, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.isNestedScrollingEnabled();
        }
    }

    @Override
    public boolean startNestedScroll(int axes) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(axes)}, this, changeQuickRedirect, false, 2306, new Class[]{Integer.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.startNestedScroll(axes);
        }
    }

    @Override
    public void stopNestedScroll() {
        if (!PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2307, new Class[0], Void.TYPE).isSupported) {
            mChildHelper.stopNestedScroll();
        }
    }

    @Override
    public boolean hasNestedScrollingParent() {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2308, new Class[0], Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.hasNestedScrollingParent();
        }
    }

    @Override
    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(dxConsumed), new Integer(dyConsumed), new Integer(dxUnconsumed), new Integer(dyUnconsumed), offsetInWindow}, this, changeQuickRedirect, false, 2309, new Class[]{Integer.TYPE, Integer.TYPE, Integer.TYPE, Integer.TYPE, int[].class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed,
                    offsetInWindow);
        }
    }

    @Override
    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Integer(dx), new Integer(dy), consumed, offsetInWindow}, this, changeQuickRedirect, false, 2310, new Class[]{Integer.TYPE, Integer.TYPE, int[].class, int[].class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
        }
    }

    @Override
    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Float(velocityX), new Float(velocityY), new Byte(consumed ? (byte) 1 : (byte) 0)}, this, changeQuickRedirect, false, 2311, new Class[]{Float.TYPE, Float.TYPE, Boolean.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.dispatchNestedFling(velocityX, velocityY, consumed);
        }
    }

    @Override
    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{new Float(velocityX), new Float(velocityY)}, this, changeQuickRedirect, false, 2312, new Class[]{Float.TYPE, Float.TYPE}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        } else {
            return mChildHelper.dispatchNestedPreFling(velocityX, velocityY);
        }
    }

    /**
     * stop is false on each scroll change and true once scrolling has been quiet for 200 ms.
     */
    public interface OnScrollStatusListener {
        void onScrollState(boolean stop);
    }
}
