/*
 * Stands in for the interception API while tracking is not set up, doing only what the app's own
 * call asked for. Listener and client setters pass the app's object straight to the view, and
 * fragment animations are loaded as the fragment would load them. The calls that exist only for
 * tracking do nothing.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ListAdapter
import android.widget.RadioGroup
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.fragments.loadFragmentAnimation
import com.dynatrace.android.sessionreplay.tracking.interceptors.impl.fragments.loadFragmentAnimator

/**
 * Used before init: nothing is tracked, and the app's listeners are still set.
 */
internal class UninitializedInterceptionApiImpl : InterceptionApi {
    /**
     * There is nothing to report before init, and the fragment's view needs no change.
     */
    override fun instrumentFragmentView(fragment: Any, view: View) {
    }

    override fun instrumentFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation? =
        loadFragmentAnimation(context, nextAnim)

    override fun instrumentFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator? =
        loadFragmentAnimator(context, nextAnim)

    override fun instrumentScrollListener(absListView: AbsListView?, onScrollListener: AbsListView.OnScrollListener?) {
        // A null list is skipped by the safe call; the app's listener is set as given, whether it
        // is null or not.
        absListView?.setOnScrollListener(onScrollListener)
    }

    /**
     * With no client argument there is nothing the app asked to set, so the view keeps its current
     * client.
     */
    override fun instrumentWebView(webView: WebView) {
    }

    override fun instrumentWebView(webView: WebView, webViewClient: WebViewClient) {
        webView.webViewClient = webViewClient
    }

    override fun instrumentTableReload(view: View, adapter: ListAdapter) {
    }

    override fun instrumentRadioGroupListener(radioGroup: RadioGroup?, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?) {
        radioGroup?.setOnCheckedChangeListener(onCheckedChangeListener)
    }

    override fun instrumentCompoundButtonListener(
        compoundButton: CompoundButton?,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?,
    ) {
        compoundButton?.setOnCheckedChangeListener(onCheckedChangeListener)
    }
}
