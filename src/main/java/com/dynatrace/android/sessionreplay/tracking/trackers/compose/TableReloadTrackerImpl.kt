/*
 * Reports that a Compose view's content was reloaded. It requests a screenshot of the view, and
 * when the ScreenshotHandler calls back it forwards the view metadata and the bitmap, which may be
 * null, to the TrackingObserver.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

internal class TableReloadTrackerImpl(
    private val tableReloadObserver: TrackingObserver,
    private val screenshotHandler: ScreenshotHandler
) : TableReloadTracker {
    override fun trackTableReload(uiComposeView: UIComposeView) {
        // No event metadata is sent, and the sensitive flag is always false.
        screenshotHandler.takeScreenshot(uiComposeView) { screenshot: Bitmap? ->
            tableReloadObserver.onTableReload(
                Date(),
                viewMetadata = uiComposeView.metadata,
                sensitiveElementVisible = false,
                screenshot
            )
        }
    }
}
