package com.galravia.android.widget.custom_webview;

import android.graphics.Bitmap;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Client of the in-app browser, login and account pages: every link goes to the screen's
 * browserEnterLinkView (true = handled, false = the WebView loads it), and page start, finish and
 * load errors are reported.
 */
public class BrowserWebViewClient extends WebViewClient {

    private BrowserWebViewClientListener browserWebViewClientListener;
    private boolean needClearHistory;

    public void setBrowserWebViewClientListener(BrowserWebViewClientListener listener) {
        browserWebViewClientListener = listener;
    }

    /**
     * The history is cleared once the next page has finished, so Back cannot return past it.
     */
    public void setNeedClearHistory(boolean needClearHistory) {
        this.needClearHistory = needClearHistory;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // The listener has to be set before the WebView loads anything, because every callback
        // here calls it without a check.
        return browserWebViewClientListener.browserEnterLinkView(url);
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        super.onPageStarted(view, url, favicon);
        browserWebViewClientListener.browserWebViewStarted(url);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        // Cleared only after the page has finished, so the entries before it are dropped. The flag
        // is reset, so this happens once per setNeedClearHistory(true).
        if (needClearHistory) {
            needClearHistory = false;
            view.clearHistory();
        }
        browserWebViewClientListener.browserWebViewFinish(url, view.getTitle());
    }

    /**
     * Only errors of the page itself: type 1 (no network) when the server cannot be reached, else
     * 2 (service error).
     */
    @Override
    public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
        // Errors of images, scripts and frames are ignored.
        if (request.isForMainFrame()) {
            int code = error.getErrorCode();
            // These three codes mean the server was never reached.
            boolean offline = code == ERROR_HOST_LOOKUP || code == ERROR_CONNECT || code == ERROR_TIMEOUT;
            browserWebViewClientListener.browserWebViewError(offline ? 1 : 2);
        }
    }

    public interface BrowserWebViewClientListener {
        boolean browserEnterLinkView(String url);

        void browserWebViewStarted(String url);

        void browserWebViewFinish(String url, String title);

        void browserWebViewError(int errorType);
    }
}
