package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.model.UIKeyEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver

/**
 * Reports the touches and keys that reach the app's windows.
 */
internal class WindowActionTracker(private val observer: TrackingObserver) {
    fun trackTouch(motionEvent: UIMotionEvent) {
        TODO("area B")
    }

    fun trackKey(keyEvent: UIKeyEvent) {
        TODO("area B")
    }
}
