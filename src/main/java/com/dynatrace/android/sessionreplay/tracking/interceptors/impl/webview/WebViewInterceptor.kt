package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.webview

import android.view.View
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dynatrace.android.sessionreplay.tracking.interceptors.WebLoadInterceptor

internal class WebViewInterceptor(private val onPageLoaded: (view: View, url: String) -> Unit) : WebLoadInterceptor {
    override fun intercept(webView: WebView, webViewClient: WebViewClient?) {
        TODO("area B")
    }
}
