/*
 * Declares the entry points the instrumented app calls for fragments, list scrolls, web views,
 * adapter reloads and checked-state listeners. InterceptionApiImpl passes each call to an
 * interceptor. UninitializedInterceptionApiImpl does only the app's own work, such as setting its
 * listener or loading its animation.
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

/**
 * The instrumented app's calls. A listener setter sets the app's listener, wrapped while tracking
 * is on.
 */
interface InterceptionApi {
    fun instrumentFragmentView(fragment: Any, view: View)

    /**
     * Both implementations return the fragment's own animation for nextAnim, loaded the same way,
     * so the app's transition is kept.
     */
    fun instrumentFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation?

    fun instrumentFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator?

    fun instrumentScrollListener(absListView: AbsListView?, onScrollListener: AbsListView.OnScrollListener?)

    /**
     * Without a client argument, the current client must be read from the web view, and
     * InterceptionApiImpl only does that on API 26 and above.
     */
    fun instrumentWebView(webView: WebView)

    fun instrumentWebView(webView: WebView, webViewClient: WebViewClient)

    fun instrumentTableReload(view: View, adapter: ListAdapter)

    fun instrumentRadioGroupListener(radioGroup: RadioGroup?, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?)

    fun instrumentCompoundButtonListener(
        compoundButton: CompoundButton?,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?,
    )
}
