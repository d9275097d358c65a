// Stand-in for the Tencent X5/TBS WebView (not served): the platform chrome client, calling the X5-typed callbacks.
package com.tencent.smtt.sdk;

public class WebChromeClient extends android.webkit.WebChromeClient {
    public void onProgressChanged(WebView view, int progress) {
    }

    public void onCloseWindow(WebView window) {
    }

    @Override
    public void onProgressChanged(android.webkit.WebView view, int progress) {
        if (view instanceof WebView) {
            onProgressChanged((WebView) view, progress);
        }
    }

    @Override
    public void onCloseWindow(android.webkit.WebView window) {
        if (window instanceof WebView) {
            onCloseWindow((WebView) window);
        }
    }
}
