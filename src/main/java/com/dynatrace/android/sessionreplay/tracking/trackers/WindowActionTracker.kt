/*
 * Forwards each window touch or key to the observer, stamped with the time of this call rather
 * than the time stored in the platform event.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.model.UIKeyEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

/**
 * Reports the touches and keys that reach the app's windows.
 */
internal class WindowActionTracker(private val observer: TrackingObserver) {
    fun trackTouch(motionEvent: UIMotionEvent) {
        observer.onTouch(Date(), motionEvent)
    }

    fun trackKey(keyEvent: UIKeyEvent) {
        observer.onKey(Date(), keyEvent)
    }
}
