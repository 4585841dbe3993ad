/*
 * Records a named custom event with a screenshot of the given view. If no view is given, it uses
 * the decor view of the current activity held in the shared UIState. If neither exists, it logs an
 * error and records nothing.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import android.view.View
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.model.CustomMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

internal class CustomEventTracker(
    private val trackingObserver: TrackingObserver,
    private val uiState: UIState,
    private val screenshotHandler: ScreenshotHandler
) {
    fun trackCustomEvent(name: String, view: View? = null) {
        if (view != null) {
            trackView(name, view)
        } else {
            val decorView = uiState.currentView?.view
            if (decorView == null) {
                DTLogger.error("Error trying to get custom event with full screenshot -> no activity found")
            } else {
                trackView(name, decorView)
            }
        }
    }

    private fun trackView(name: String, view: View) {
        // Metadata is read before the screenshot request, so it reflects the view at call time.
        // Events are always reported as unmasked.
        val metadata = view.getMetadata()
        screenshotHandler.takeScreenshot(UIView(view)) {
            trackingObserver.onCustom(
                date = Date(),
                viewMetadata = metadata,
                isMasked = false,
                metadata = CustomMetadata(name),
                screenshot = it
            )
        }
    }
}
