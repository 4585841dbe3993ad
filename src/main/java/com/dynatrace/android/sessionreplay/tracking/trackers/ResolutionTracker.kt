/*
 * Reports a resolution or orientation change to a screen observer. The report carries a screenshot
 * of the given view, the view's metadata, the masking result and the orientation value.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.ResolutionMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class ResolutionTracker(
    private val screenObserver: ScreenObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    /**
     * The device changed in some way
     */
    fun trackResolutionChange(viewHolder: UIView, orientation: Int) {
        // A null view drops the event.
        viewHolder.view?.let { view ->

            val rootViewMetadata = view.getMetadata()

            screenshotHandler.takeScreenshot(viewHolder) { screenshot ->
                screenObserver.onResolutionChange(
                    Date(),
                    rootViewMetadata,
                    maskingValidator.validate(view),
                    ResolutionMetadata(orientation),
                    screenshot
                )
            }
        }
    }
}
