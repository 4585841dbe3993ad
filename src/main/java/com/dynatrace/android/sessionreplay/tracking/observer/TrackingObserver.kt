/*
 * Extends the input callbacks with the remaining user-action callbacks. View-bound calls take the
 * time, the view metadata, a masking or sensitive-element flag and an optional screenshot. Touch
 * and key calls take only the time and a copied event. The foreground and background calls take
 * only the time.
 */
package com.dynatrace.android.sessionreplay.tracking.observer

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata
import com.dynatrace.android.sessionreplay.tracking.model.CustomMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ScrollMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIKeyEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import com.dynatrace.android.sessionreplay.tracking.model.WebViewMetadata
import java.util.Date

/**
 * Receives what the user does in the app. The masked flag tells whether the view is masked.
 */
interface TrackingObserver : InputObserver {
    fun onCompoundStateChanged(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: CompoundButtonMetadata,
        screenshot: Bitmap?,
    )

    fun onCustom(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: CustomMetadata,
        screenshot: Bitmap?,
    )

    /**
     * The event kind arrives as a plain string here, unlike the typed metadata objects of the
     * other view-bound calls.
     */
    fun onGenericEvent(
        date: Date,
        type: String,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        screenshot: Bitmap?,
    )

    /**
     * Scroll and table reload take a sensitiveElementVisible flag in place of isMasked, as
     * onInputEnd does.
     */
    fun onScroll(
        date: Date,
        viewMetadata: ViewMetadata,
        sensitiveElementVisible: Boolean,
        eventMetadata: ScrollMetadata,
        screenshot: Bitmap?,
    )

    fun onTableReload(
        date: Date,
        viewMetadata: ViewMetadata,
        sensitiveElementVisible: Boolean,
        screenshot: Bitmap?,
    )

    fun onWebViewLoad(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: WebViewMetadata,
        screenshot: Bitmap?,
    )

    /**
     * WindowActionTracker calls this with the current time for each touch. The event is a copy
     * whose values outlive the recycled MotionEvent, so it may be kept.
     */
    fun onTouch(date: Date, motionEvent: UIMotionEvent)

    fun onKey(date: Date, keyEvent: UIKeyEvent)

    /**
     * LifecycleTracker fires this when the first activity starts and fires onBackground when the
     * last one stops. A stop for a configuration change and the matching restart fire neither.
     */
    fun onForeground(date: Date)

    fun onBackground(date: Date)
}
