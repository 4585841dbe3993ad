package com.dynatrace.android.sessionreplay.tracking.trackers

import android.app.Activity
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

/**
 * Counts started activities: the first start brings the app to the foreground, the last stop
 * sends it to the background. A stop for a configuration change (rotation) and the start of the
 * recreated activity report neither.
 */
internal class LifecycleTracker(
    private val observer: TrackingObserver,
    private val uiState: UIState,
) {
    private var startedActivities = 0
    private var changingConfigurations = false

    fun onActivityStarted(activity: Activity) {
        // The count rises even when no foreground is reported. Example: rotating the only activity
        // stops it with the flag set (1 to 0, no background), then the recreated start goes 0 to 1
        // with the flag still set, so no foreground either.
        if (startedActivities++ == 0 && !changingConfigurations) {
            observer.onForeground(Date())
        }
        changingConfigurations = false
    }

    /**
     * A pause with nothing counted comes from an activity started before this tracker (the
     * observer came later); it is counted now, so its stop still sends the app to the background.
     */
    fun onActivityPaused(activity: Activity) {
        if (startedActivities == 0) {
            startedActivities = 1
        }
    }

    /**
     * A stop without a counted start (the observer came between its pause and stop) is ignored.
     */
    fun onActivityStopped(activity: Activity) {
        if (startedActivities == 0) return
        // Kept for the next start, which decides from it whether this stop was a recreate.
        changingConfigurations = activity.isChangingConfigurations
        if (--startedActivities == 0 && !changingConfigurations) {
            observer.onBackground(Date())
        }
    }
}
