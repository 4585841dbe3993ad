/*
 * Static entry points (`@JvmStatic`) that pass UI events from fragments, list views, web views,
 * radio groups, compound buttons and navigation drawers to the session replay tracking layer. Most
 * calls drop null arguments and then forward to `TrackingManager.interceptionApi`, which
 * instruments the object. The navigation drawer calls go to `TrackingManager.trackingApi` instead,
 * which records the event. `startReplayProcess` starts the replay service, but only when the agent
 * and session replay versions match and the current process is the internal one.
 */
package com.dynatrace.android.internal.api

import android.animation.Animator
import android.app.Application
import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.view.animation.Animation
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.AbsListView
import android.widget.CompoundButton
import android.widget.ListAdapter
import android.widget.RadioGroup

import com.dynatrace.android.agent.Version
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayServiceManager
import com.dynatrace.android.sessionreplay.tracking.TrackingManager

import kotlin.jvm.JvmStatic

@Suppress("UNUSED")
object InstrumentorApi {

    @JvmStatic
    fun startReplayProcess(application: Application) {
        // Both full version strings must be equal; on a mismatch the method logs both under the
        // `dtxSessionReplay` tag and returns without starting anything.
        if (Version.getFullVersion() != SessionReplayVersion.getFullVersion()) {
            Log.d(
                "dtxSessionReplay",
                "Versions incompatible: Agent version ${Version.getFullVersion()} with SessionReplay version ${SessionReplayVersion.getFullVersion()}"
            )
            return
        }
        // In any process that `ProcessAnalyzer` does not report as internal, the method returns
        // without starting the service manager.
        if (ProcessAnalyzer().isInternalProcess()) {
            SessionReplayServiceManager.start(application)
        }
    }

    @JvmStatic
    fun fragmentViewCreated(fragment: Any, view: View?, savedInstanceState: Bundle?) {
        // Nothing is instrumented without a view; `savedInstanceState` is not forwarded.
        if (view == null) return
        TrackingManager.interceptionApi.instrumentFragmentView(fragment, view)
    }

    @JvmStatic
    fun onCreateFragmentAnimation(
        fragment: Any,
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
        context: Context?,
    ): Animation? {
        // Without a context this returns null, so the caller gets no replacement animation from
        // this path.
        if (context == null) return null
        return TrackingManager.interceptionApi.instrumentFragmentAnimation(
            fragment,
            transit,
            enter,
            nextAnim,
            context
        )
    }

    @JvmStatic
    fun onCreateFragmentAnimator(
        fragment: Any,
        transit: Int,
        enter: Boolean,
        nextAnim: Int,
        context: Context?,
    ): Animator? {
        // This is the `Animator` counterpart of `onCreateFragmentAnimation`: the same null-context
        // early return, then the same arguments are forwarded.
        if (context == null) return null
        return TrackingManager.interceptionApi.instrumentFragmentAnimator(
            fragment,
            transit,
            enter,
            nextAnim,
            context
        )
    }

    @JvmStatic
    fun setOnScrollListener(
        absListView: AbsListView?,
        onScrollListener: AbsListView.OnScrollListener?,
    ) {
        // Both nullable arguments are passed through unchecked, so the interception API decides
        // what a null list view or listener means.
        TrackingManager.interceptionApi.instrumentScrollListener(absListView, onScrollListener)
    }

    @JvmStatic
    fun trackWebView(webView: WebView?) {
        // A null web view is ignored here.
        if (webView != null) {
            TrackingManager.interceptionApi.instrumentWebView(webView)
        }
    }

    @JvmStatic
    fun setWebViewClient(webView: WebView?, webViewClient: WebViewClient) {
        // Only the web view is null-checked; the client parameter is declared non-null.
        if (webView != null) {
            TrackingManager.interceptionApi.instrumentWebView(webView, webViewClient)
        }
    }

    @JvmStatic
    fun setAdapter(view: View?, adapter: ListAdapter?) {
        // Instrumentation happens only when both the view and the adapter are present.
        if (view != null && adapter != null) {
            TrackingManager.interceptionApi.instrumentTableReload(view, adapter)
        }
    }

    /**
     * Two overloads share this name; Kotlin or Java chooses between them by the static type of the
     * first argument (radio group or compound button).
     */
    @JvmStatic
    fun setOnCheckedChangedListener(
        radioGroup: RadioGroup?,
        onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?,
    ) {
        TrackingManager.interceptionApi.instrumentRadioGroupListener(radioGroup, onCheckedChangeListener)
    }

    @JvmStatic
    fun setOnCheckedChangedListener(
        compoundButton: CompoundButton?,
        onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?,
    ) {
        TrackingManager.interceptionApi.instrumentCompoundButtonListener(compoundButton, onCheckedChangeListener)
    }

    @JvmStatic
    fun onNavigationDrawerOpened(view: View?) {
        if (view != null) {
            // This records the drawer state directly through `trackingApi`, rather than wrapping a
            // listener.
            TrackingManager.trackingApi.trackNavigationDrawerOpened(view)
        }
    }

    @JvmStatic
    fun onNavigationDrawerClosed(view: View?) {
        if (view != null) {
            TrackingManager.trackingApi.trackNavigationDrawerClosed(view)
        }
    }
}
