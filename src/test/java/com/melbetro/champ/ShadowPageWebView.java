/*
 * A Robolectric shadow for WebView that records what the app sends to its page. Script passed
 * through a javascript: URL or evaluateJavascript goes into the static calls list. Any other URL
 * goes into pages, becomes what getUrl returns, and gets an onPageFinished posted to the main
 * looper. Both lists are static, so they gather entries from every WebView in the process until
 * something clears them.
 */
package com.melbetro.champ;

import android.os.Handler;
import android.os.Looper;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

import java.util.ArrayList;
import java.util.List;

/** Plays the WebView: records each call into the page, in order, and finishes each navigation with onPageFinished. */
@Implements(WebView.class)
public class ShadowPageWebView extends ShadowWebView {
    public static final List<String> calls = new ArrayList<>();
    public static final List<String> pages = new ArrayList<>();

    @RealObject private WebView real;
    private String url;

    @Implementation
    protected void loadUrl(String url) {
        if (url.startsWith("javascript:")) {
            calls.add(url.substring("javascript:".length()));
            return;
        }
        this.url = url;
        pages.add(url);
        // The finish is posted, not called at once, so the page counts as loaded only after the
        // main looper runs.
        new Handler(Looper.getMainLooper()).post(() -> getWebViewClient().onPageFinished(real, url));
    }

    @Implementation
    protected void evaluateJavascript(String script, ValueCallback<String> callback) {
        calls.add(script);
    }

    @Implementation
    protected String getUrl() {
        return url;
    }
}
