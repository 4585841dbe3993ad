/*
 * Records a named generic event against whatever view the UI state currently holds, with a
 * screenshot only when one is requested. Both paths end in one private helper that stamps the
 * current time and forwards the event to the tracking observer. When there is no current view, the
 * event is dropped and an error is logged.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import android.graphics.Bitmap
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

internal class GenericEventTracker(
    private val trackingObserver: TrackingObserver,
    private val uiState: UIState,
    private val screenshotHandler: ScreenshotHandler
) {

    fun trackGenericEvent(name: String, withScreenshot: Boolean = false) {
        val currentView = uiState.currentView
        currentView?.view?.let { decorView ->
            val metadata = decorView.getMetadata()
            if (withScreenshot) {
                // The view is wrapped in a new UIView for the screenshot request, and the event is
                // sent only once the callback delivers the bitmap.
                screenshotHandler.takeScreenshot(
                    UIView(decorView)
                ) { bitmap ->
                    trackEvent(name, metadata, bitmap)
                }
            } else {
                // Without a screenshot, the event is sent at once with a null bitmap.
                trackEvent(name, metadata, null)
            }
        } ?: run {
            // Reached when either the current UIView or its view is null.
            DTLogger.error("Error trying to get generic event -> no activity found")
        }
    }

    private fun trackEvent(
        name: String,
        viewMetadata: ViewMetadata,
        bitmap: Bitmap?
    ) {
        // Every generic event passes false as the fourth argument, whichever path reached this
        // helper.
        trackingObserver.onGenericEvent(
            Date(),
            name,
            viewMetadata,
            false,
            bitmap
        )
    }
}
