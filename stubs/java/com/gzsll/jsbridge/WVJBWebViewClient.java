// Stand-in for the JavaScript bridge library's WebViewClient (com.gzsll.jsbridge): it handles the
// page's wvjbscheme:// URLs for its WVJBWebView (__BRIDGE_LOADED__ sends the held messages,
// __WVJB_QUEUE_MESSAGE__ fetches the page's message queue) and leaves every other URL to the
// WebView.
package com.gzsll.jsbridge;

import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class WVJBWebViewClient extends WebViewClient {

    private final WVJBWebView webView;

    public WVJBWebViewClient(WVJBWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url == null || !url.startsWith(WVJBWebView.SCHEME + "://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        if (url.contains(WVJBWebView.BRIDGE_LOADED)) {
            webView.injectJavascriptBridge();
        } else if (url.contains(WVJBWebView.QUEUE_HAS_MESSAGE)) {
            webView.fetchPageQueue();
        }
        return true;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
        return shouldOverrideUrlLoading(view, request.getUrl().toString());
    }
}
