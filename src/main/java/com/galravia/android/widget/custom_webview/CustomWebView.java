package com.galravia.android.widget.custom_webview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.galravia.android.utils.NightModelUtil;

/**
 * The app's WebView for its backend pages: scripts and DOM storage on, transparent until the page
 * draws, night mode passed to the page's change object, scroll changes reported to a callback.
 */
public class CustomWebView extends WebView {

    private OnScrollChangedCallback onScrollChangedCallback;

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void initView() {
        // Transparent so the screen's background shows until the page paints.
        setBackgroundColor(Color.TRANSPARENT);
        WebSettings webSettings = getSettings();
        // The appended token lets pages tell they are running inside this app.
        webSettings.setUserAgentString(webSettings.getUserAgentString() + " liba/1.0");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // Pages cannot be zoomed.
        webSettings.setSupportZoom(false);
        // An https page may still load some http content.
        webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Media may start playing without a tap.
        webSettings.setMediaPlaybackRequiresUserGesture(false);
    }

    public void customWebViewNightModel(NightModelUtil nightModelUtil) {
        setCustomWebNightModel(nightModelUtil.isNightModel());
    }

    /**
     * Calls the page's change.modNight() or change.modDay(); a page without them is left as it is.
     */
    public void setCustomWebNightModel(boolean nightModel) {
        // No result is read back. Like any WebView call, this has to run on the UI thread.
        evaluateJavascript(nightModel ? "change.modNight()" : "change.modDay()", null);
    }

    public void setOnScrollChangedCallback(OnScrollChangedCallback onScrollChangedCallback) {
        this.onScrollChangedCallback = onScrollChangedCallback;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedCallback != null) {
            // Reported for every scroll change, including scrolls made by the page's script.
            onScrollChangedCallback.onScroll(l, t, oldl, oldt);
        }
    }

    public interface OnScrollChangedCallback {
        void onScroll(int l, int t, int oldl, int oldt);
    }
}
