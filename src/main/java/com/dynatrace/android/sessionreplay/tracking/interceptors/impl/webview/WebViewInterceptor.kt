/*
 * Sets a tracking client on the web view around the app's client, unwrapping any tracking client
 * that is already there.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.webview

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dynatrace.android.sessionreplay.tracking.interceptors.WebLoadInterceptor

internal class WebViewInterceptor(private val onPageLoaded: (view: View, url: String) -> Unit) : WebLoadInterceptor {
    /**
     * A web view tracked again keeps one tracking client around the app's own.
     */
    override fun intercept(webView: WebView, webViewClient: WebViewClient?) {
        // A null client gets a default WebViewClient, so the tracking wrapper always has a client
        // to forward to.
        val appClient = (webViewClient as? TrackingWebViewClient)?.appClient ?: webViewClient ?: WebViewClient()
        webView.webViewClient = TrackingWebViewClient(appClient, onPageLoaded)
    }
}
