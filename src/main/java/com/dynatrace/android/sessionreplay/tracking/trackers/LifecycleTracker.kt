package com.dynatrace.android.sessionreplay.tracking.trackers

import android.app.Activity
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

/**
 * Counts started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background.
 */
internal class LifecycleTracker(
    private val observer: TrackingObserver,
    private val uiState: UIState,
) {
    private var startedActivities = 0

    fun onActivityStarted(activity: Activity) {
        if (startedActivities++ == 0) {
            observer.onForeground(Date())
        }
    }

    /**
     * A paused activity may still be visible (e.g. under a dialog), so only stops count.
     */
    fun onActivityPaused(activity: Activity) {
    }

    /**
     * A stop without a counted start (the observer came after the activity started) is ignored.
     */
    fun onActivityStopped(activity: Activity) {
        if (startedActivities == 0) return
        if (--startedActivities == 0) {
            observer.onBackground(Date())
        }
    }
}
