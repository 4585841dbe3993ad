/*
 * Turns a Compose toggle change into an ON or OFF event and sends it to the observer along with a
 * screenshot of the composable.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata.Action
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import java.util.Date

internal class CompoundButtonTrackerImpl(private val compoundButtonObserver: TrackingObserver, private val screenshotHandler: ScreenshotHandler) : CompoundButtonTracker {
    /**
     * Metadata and the action are fixed before the screenshot is requested; the timestamp is taken
     * when the callback runs. A constant false is passed in the third position, where the
     * view-based trackers pass a masking validation result.
     */
    override fun trackCompoundButtonChange(value: Boolean, uiComposeView: UIComposeView) {
        val viewMetadata = uiComposeView.metadata
        val eventMetadata = CompoundButtonMetadata(getAction(value))
        screenshotHandler.takeScreenshot(uiComposeView) { image ->
            compoundButtonObserver.onCompoundStateChanged(Date(), viewMetadata, false, eventMetadata, image)
        }
    }

    /**
     * Maps true to ON and false to OFF; the when covers both Boolean values, so no else branch is
     * needed.
     */
    private fun getAction(value: Boolean): Action {
        return when (value) {
            true -> Action.ON
            false -> Action.OFF
        }
    }
}
