/*
 * Routes WebView chrome events to the host: file-chooser requests go to a listener's goToPhotos,
 * and HTML5 fullscreen video is shown by swapping the WebView for a container frame.
 * onShowCustomView and onHideCustomView share customView and customViewCallback, so a shown view
 * must be hidden before another can be shown. If no listener has been set, chooser requests are
 * not forwarded anywhere. Each method first asks Robust's PatchProxy whether a patch replaces it,
 * and returns early if so.
 */
package com.galravia.android.widget.custom_webview;

import android.net.Uri;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.meituan.robust.ChangeQuickRedirect;
import com.meituan.robust.PatchProxy;
import com.meituan.robust.PatchProxyResult;

public class CustomWebChromeClient extends WebChromeClient {

    /**
     * Passed to every PatchProxy.proxy call; when the proxy reports isSupported, the method
     * returns the proxy's result and skips its own body.
     */
    public static ChangeQuickRedirect changeQuickRedirect;
    private WebView mWebView;
    /**
     * Container that receives the fullscreen view; its visibility is toggled opposite to mWebView.
     */
    private FrameLayout videoFullView;//视频播放全屏
    /**
     * Non-null only while a fullscreen view is showing; it doubles as the "already showing" flag.
     */
    private View customView;
    private CustomViewCallback customViewCallback;
    private CustomWebChromeClientListener customWebChromeClientListener;

    public CustomWebChromeClient(WebView WebView, FrameLayout videoFullView) {
        super();
        this.mWebView = WebView;
        this.videoFullView = videoFullView;
    }

    public void setCustomWebChromeClientListener(CustomWebChromeClientListener customWebChromeClientListener) {
        this.customWebChromeClientListener = customWebChromeClientListener;
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        PatchProxyResult proxyResult = PatchProxy.proxy(new Object[]{webView, filePathCallback, fileChooserParams}, this, changeQuickRedirect, false, 2281, new Class[]{WebView.class, ValueCallback.class, FileChooserParams.class}, Boolean.TYPE);
        if (proxyResult.isSupported) {
            return ((Boolean) proxyResult.result).booleanValue();
        }
        // Returning true tells WebView the chooser is handled, so the listener is expected to call
        // onReceiveValue on filePathCallback later.
        boolean result = true;
        if (customWebChromeClientListener != null) {
            // Null for the single-Uri callback and non-null for the array one lets the listener
            // tell this path from the legacy openFileChooser path.
            customWebChromeClientListener.goToPhotos(null, filePathCallback);
        }
        return result;
    }

    /**
     * 打开图片目录
     */
    public void openFileChooser(ValueCallback uploadMsg, String acceptType, String capture) {
        if (PatchProxy.proxy(new Object[]{uploadMsg, acceptType, capture}, this, changeQuickRedirect, false, 2282, new Class[]{ValueCallback.class, String.class, String.class}, Void.TYPE).isSupported) {
            return;
        }
        // acceptType and capture are ignored; all variants end in the one-argument form.
        openFileChooser(uploadMsg);
    }

    /**
     * 打开图片目录
     */
    public void openFileChooser(ValueCallback uploadMsg) {
        if (PatchProxy.proxy(new Object[]{uploadMsg}, this, changeQuickRedirect, false, 2283, new Class[]{ValueCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        if (customWebChromeClientListener != null) {
            customWebChromeClientListener.goToPhotos(uploadMsg, null);
        }
    }

    @Override
    public void onShowCustomView(View view, CustomViewCallback callback) {
        if (PatchProxy.proxy(new Object[]{view, callback}, this, changeQuickRedirect, false, 2284, new Class[]{View.class, CustomViewCallback.class}, Void.TYPE).isSupported) {
            return;
        }
        // Only one fullscreen view at a time; a second request is declined by telling its callback
        // it is hidden at once.
        if (customView != null) {
            callback.onCustomViewHidden();
            return;
        }
        videoFullView.addView(view);
        customView = view;
        customViewCallback = callback;
        videoFullView.setVisibility(View.VISIBLE);
        mWebView.setVisibility(View.GONE);
    }

    @Override
    public void onHideCustomView() {
        if (PatchProxy.proxy(new Object[0], this, changeQuickRedirect, false, 2285, new Class[0], Void.TYPE).isSupported) {
            return;
        }
        if (customView == null) {
            return;
        }
        // State is cleared before the callback runs, so a re-entrant onShowCustomView from the
        // callback is accepted.
        customView.setVisibility(View.GONE);
        videoFullView.removeView(customView);
        customView = null;
        videoFullView.setVisibility(View.GONE);
        customViewCallback.onCustomViewHidden();
        mWebView.setVisibility(View.VISIBLE);

    }

    /**
     * Exactly one of the two callbacks is non-null per call.
     */
    public interface CustomWebChromeClientListener {
        void goToPhotos(ValueCallback<Uri> valueCallback, ValueCallback<Uri[]> valueCallbacks);
    }
}
