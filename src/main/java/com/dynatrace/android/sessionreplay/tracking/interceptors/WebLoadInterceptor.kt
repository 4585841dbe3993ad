package com.dynatrace.android.sessionreplay.tracking.interceptors

import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Sets the web view's client so finished page loads are reported; the given client still gets
 * every callback.
 */
interface WebLoadInterceptor {
    /**
     * A null client means there is no app client to keep.
     */
    fun intercept(webView: WebView, webViewClient: WebViewClient?)
}
