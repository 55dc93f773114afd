package com.galravia.android.widget.custom_webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Page→app side of the app's web pages: every link the page leads to goes to the screen's
 * enterLinkView, which reacts to its marker URLs and hands the rest to StartActivity's router;
 * returning true keeps the WebView from navigating. Page start, finish and load errors are
 * reported too.
 */
public class CustomWebViewClient extends WebViewClient {

    private CustomWebViewClientListener listener;

    public CustomWebViewClient(CustomWebViewClientListener listener) {
        this.listener = listener;
    }

    /**
     * The flag is accepted for the callers that pass it; links are reported the same way either
     * way.
     */
    public CustomWebViewClient(boolean flag, CustomWebViewClientListener listener) {
        this(listener);
    }

    /**
     * A navigation started by the page (a tap or its script) is reported with true, a server
     * redirect with false; screens honour their markers only for true.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        // A server redirect counts as not clicked.
        return listener.enterLinkView(!request.isRedirect(), request.getUrl().toString());
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Older platforms call this overload. It carries no redirect flag, so every link counts as
        // a click.
        return listener.enterLinkView(true, url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        listener.webStart(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        listener.webViewDidFinish(url, view.getTitle());
    }

    /**
     * Only the page itself counts, not its images or scripts. No text is passed, so the screen
     * shows its own message: type 1 (no network) when the server cannot be reached, else 2
     * (service error).
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of images, scripts and frames are ignored.
        if (request.isForMainFrame()) {
            int code = error.getErrorCode();
            // These three codes mean the server was never reached.
            boolean offline = code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT;
            listener.webViewDidError(null, offline ? 1 : 2);
        }
    }

    public interface CustomWebViewClientListener {
        /**
         * @return true if the link was handled (the WebView does not navigate), false to let the
         * WebView load it
         */
        boolean enterLinkView(boolean isClick, String url);

        void webStart(String url);

        void webViewDidFinish(String url, String title);

        /**
         * @param description text to show, or null for the screen's message for type
         * @param type        1 no network, 3 session expired, other values service error
         */
        void webViewDidError(String description, int type);
    }
}
