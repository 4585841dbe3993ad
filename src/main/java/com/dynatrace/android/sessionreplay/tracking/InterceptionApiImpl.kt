/*
 * Routes each instrumented call to the interceptor the factory hands out for it, asking the
 * factory on every call. A null view passed to a listener setter ends the call at once, so no
 * listener is set on it. The fragment animation methods return whatever the fragment interceptor
 * loaded.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.animation.Animator
import android.content.Context
import android.os.Build
import android.view.View
import android.view.animation.Animation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ListAdapter
import android.widget.RadioGroup
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory

/**
 * Hands the instrumented calls to the interceptors.
 */
internal class InterceptionApiImpl(private val interceptorFactory: InterceptorFactory) : InterceptionApi {
    override fun instrumentFragmentView(fragment: Any, view: View) {
        interceptorFactory.getFragmentInterceptor().interceptFragmentView(fragment, view)
    }

    override fun instrumentFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation? =
        interceptorFactory.getFragmentInterceptor().interceptFragmentAnimation(fragment, transit, enter, nextAnim, context)

    override fun instrumentFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator? =
        interceptorFactory.getFragmentInterceptor().interceptFragmentAnimator(fragment, transit, enter, nextAnim, context)

    override fun instrumentScrollListener(absListView: AbsListView?, onScrollListener: AbsListView.OnScrollListener?) {
        // A null list has nothing to listen on, so the call is dropped and the app's listener is
        // not set anywhere.
        absListView ?: return
        interceptorFactory.getListViewScrollInterceptor().intercept(absListView, onScrollListener)
    }

    /**
     * The web view's client can be read from API 26 on; before that the web view is left as it is.
     */
    override fun instrumentWebView(webView: WebView) {
        // WebView.webViewClient maps to getWebViewClient, which the platform only has from Oreo
        // on; calling it earlier would fail at run time.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            interceptorFactory.getWebLoadInterceptor().intercept(webView, webView.webViewClient)
        }
    }

    /**
     * Here the client the app is setting is passed in, so no API check is needed, and the
     * interceptor sets it, wrapped, on the view.
     */
    override fun instrumentWebView(webView: WebView, webViewClient: WebViewClient) {
        interceptorFactory.getWebLoadInterceptor().intercept(webView, webViewClient)
    }

    override fun instrumentTableReload(view: View, adapter: ListAdapter) {
        interceptorFactory.getTableReloadInterceptor().intercept(view, adapter)
    }

    override fun instrumentRadioGroupListener(radioGroup: RadioGroup?, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?) {
        // As with scroll listeners, a null group drops the call before any listener is built.
        radioGroup ?: return
        interceptorFactory.getRadioGroupInterceptor().intercept(radioGroup, onCheckedChangeListener)
    }

    override fun instrumentCompoundButtonListener(
        compoundButton: CompoundButton?,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?,
    ) {
        // A null button likewise drops the call, and the app's listener is not set.
        compoundButton ?: return
        interceptorFactory.getCompoundButtonInterceptor().intercept(compoundButton, onCheckedChangeListener)
    }
}
