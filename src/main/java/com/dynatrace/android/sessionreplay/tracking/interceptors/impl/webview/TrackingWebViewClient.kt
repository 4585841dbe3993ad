/*
 * Wraps the app's web view client. Each override forwards its arguments to appClient and returns
 * its result unchanged, so the app sees every callback as if its client were set directly. Only
 * onPageFinished adds work, reporting the view and URL before the app's handler runs. appClient is
 * public so that WebViewInterceptor can unwrap an existing tracking client instead of nesting a
 * second one.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.webview

import android.graphics.Bitmap
import android.net.http.SslError
import android.os.Message
import android.view.KeyEvent
import android.view.View
import android.webkit.ClientCertRequest
import android.webkit.HttpAuthHandler
import android.webkit.RenderProcessGoneDetail
import android.webkit.SafeBrowsingResponse
import android.webkit.SslErrorHandler
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebResourceResponse
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Hands every callback to the app's client and reports each finished page load.
 */
@Suppress("DEPRECATION", "OVERRIDE_DEPRECATION")
internal class TrackingWebViewClient(
    val appClient: WebViewClient,
    private val onPageLoaded: (view: View, url: String) -> Unit,
) : WebViewClient() {
    /**
     * Reporting comes first, so a finished load is recorded even if the app's handler throws.
     */
    override fun onPageFinished(view: WebView, url: String) {
        onPageLoaded(view, url)
        appClient.onPageFinished(view, url)
    }

    /**
     * Both overloads are forwarded, so whichever one the platform calls reaches the app's client,
     * and the app's choice to take over the load is kept.
     */
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean = appClient.shouldOverrideUrlLoading(view, url)

    override fun shouldOverrideUrlLoading(view: WebView, request: WebResourceRequest): Boolean =
        appClient.shouldOverrideUrlLoading(view, request)

    /**
     * This is forwarded unchanged; only the end of a load is reported, not its start.
     */
    override fun onPageStarted(view: WebView, url: String, favicon: Bitmap?) = appClient.onPageStarted(view, url, favicon)

    override fun onLoadResource(view: WebView, url: String) = appClient.onLoadResource(view, url)

    override fun onPageCommitVisible(view: WebView, url: String) = appClient.onPageCommitVisible(view, url)

    /**
     * Returning appClient's response unchanged keeps null meaning that the web view loads the
     * resource itself.
     */
    override fun shouldInterceptRequest(view: WebView, url: String): WebResourceResponse? = appClient.shouldInterceptRequest(view, url)

    override fun shouldInterceptRequest(view: WebView, request: WebResourceRequest): WebResourceResponse? =
        appClient.shouldInterceptRequest(view, request)

    override fun onTooManyRedirects(view: WebView, cancelMsg: Message, continueMsg: Message) =
        appClient.onTooManyRedirects(view, cancelMsg, continueMsg)

    /**
     * Both error overloads are forwarded separately, so an app that overrides either one still
     * receives the error.
     */
    override fun onReceivedError(view: WebView, errorCode: Int, description: String, failingUrl: String) =
        appClient.onReceivedError(view, errorCode, description, failingUrl)

    override fun onReceivedError(view: WebView, request: WebResourceRequest, error: WebResourceError) =
        appClient.onReceivedError(view, request, error)

    override fun onReceivedHttpError(view: WebView, request: WebResourceRequest, errorResponse: WebResourceResponse) =
        appClient.onReceivedHttpError(view, request, errorResponse)

    override fun onFormResubmission(view: WebView, dontResend: Message, resend: Message) =
        appClient.onFormResubmission(view, dontResend, resend)

    override fun doUpdateVisitedHistory(view: WebView, url: String, isReload: Boolean) =
        appClient.doUpdateVisitedHistory(view, url, isReload)

    /**
     * The SSL error decision stays with the app's client; the wrapper never calls proceed or
     * cancel on the handler itself.
     */
    override fun onReceivedSslError(view: WebView, handler: SslErrorHandler, error: SslError) =
        appClient.onReceivedSslError(view, handler, error)

    override fun onReceivedClientCertRequest(view: WebView, request: ClientCertRequest) =
        appClient.onReceivedClientCertRequest(view, request)

    override fun onReceivedHttpAuthRequest(view: WebView, handler: HttpAuthHandler, host: String, realm: String) =
        appClient.onReceivedHttpAuthRequest(view, handler, host, realm)

    override fun shouldOverrideKeyEvent(view: WebView, event: KeyEvent): Boolean = appClient.shouldOverrideKeyEvent(view, event)

    override fun onUnhandledKeyEvent(view: WebView, event: KeyEvent) = appClient.onUnhandledKeyEvent(view, event)

    override fun onScaleChanged(view: WebView, oldScale: Float, newScale: Float) = appClient.onScaleChanged(view, oldScale, newScale)

    override fun onReceivedLoginRequest(view: WebView, realm: String, account: String?, args: String) =
        appClient.onReceivedLoginRequest(view, realm, account, args)

    /**
     * Forwarding the boolean leaves the app in charge of whether the lost render process counts as
     * handled.
     */
    override fun onRenderProcessGone(view: WebView, detail: RenderProcessGoneDetail): Boolean = appClient.onRenderProcessGone(view, detail)

    /**
     * The app's client must answer the callback; the wrapper neither shows nor skips the warning
     * itself.
     */
    override fun onSafeBrowsingHit(view: WebView, request: WebResourceRequest, threatType: Int, callback: SafeBrowsingResponse) =
        appClient.onSafeBrowsingHit(view, request, threatType, callback)
}
