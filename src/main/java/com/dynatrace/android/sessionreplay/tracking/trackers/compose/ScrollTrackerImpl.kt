/*
 * Reports a scroll on a Compose view to a TrackingObserver. It asks the ScreenshotHandler for a
 * screenshot of the view, and in the callback it passes the view metadata and the bitmap, which
 * may be null.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.ScrollMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

internal class ScrollTrackerImpl(
    private val scrollObserver: TrackingObserver,
    private val screenshotHandler: ScreenshotHandler
) : ScrollTracker {
    override fun trackScroll(uiComposeView: UIComposeView) {
        // Scroll offsets are always sent as zero and the sensitive flag as false, and the date is
        // taken when the callback runs.
        screenshotHandler.takeScreenshot(uiComposeView) { screenshot: Bitmap? ->
            scrollObserver.onScroll(
                Date(),
                viewMetadata = uiComposeView.metadata,
                sensitiveElementVisible = false,
                eventMetadata = ScrollMetadata(0, 0),
                screenshot
            )
        }
    }
}
