package com.dynatrace.android.sessionreplay.tracking.trackers

import android.app.Activity
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver

/**
 * Counts started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background.
 */
internal class LifecycleTracker(
    private val observer: TrackingObserver,
    private val uiState: UIState,
) {
    fun onActivityStarted(activity: Activity) {
        TODO("area B")
    }

    fun onActivityPaused(activity: Activity) {
        TODO("area B")
    }

    fun onActivityStopped(activity: Activity) {
        TODO("area B")
    }
}
