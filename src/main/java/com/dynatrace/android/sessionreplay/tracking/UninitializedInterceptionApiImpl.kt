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
 * Used before init: nothing is tracked, and the app's listeners are still set.
 */
internal class UninitializedInterceptionApiImpl : InterceptionApi {
    override fun instrumentFragmentView(fragment: Any, view: View) {
        TODO("area B")
    }

    override fun instrumentFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation? =
        TODO("area B")

    override fun instrumentFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator? =
        TODO("area B")

    override fun instrumentScrollListener(absListView: AbsListView?, onScrollListener: AbsListView.OnScrollListener?) {
        TODO("area B")
    }

    override fun instrumentWebView(webView: WebView) {
        TODO("area B")
    }

    override fun instrumentWebView(webView: WebView, webViewClient: WebViewClient) {
        TODO("area B")
    }

    override fun instrumentTableReload(view: View, adapter: ListAdapter) {
        TODO("area B")
    }

    override fun instrumentRadioGroupListener(radioGroup: RadioGroup?, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?) {
        TODO("area B")
    }

    override fun instrumentCompoundButtonListener(
        compoundButton: CompoundButton?,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?,
    ) {
        TODO("area B")
    }
}
