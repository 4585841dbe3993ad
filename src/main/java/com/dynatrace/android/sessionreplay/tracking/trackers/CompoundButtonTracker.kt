/*
 * Reports a change in a compound button's checked state to the tracking observer. A masked view is
 * reported at once with no screenshot and an UNDEFINED action, so its checked value is not sent.
 * An unmasked view is reported only from the screenshot handler's callback, with ON or OFF. The
 * view metadata is read once before the screenshot and reused in the callback.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata
import com.dynatrace.android.sessionreplay.tracking.model.CompoundButtonMetadata.Action
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class CompoundButtonTracker(
    private val observer: TrackingObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {
    fun trackCompoundButtonStateChanged(checked: Boolean, viewHolder: UIView) {
        // If the view has been collected, nothing is reported.
        val compound = viewHolder.view ?: return

        val metadata = compound.getMetadata()
        val isMasked = maskingValidator.validate(compound)

        DTLogger.tracking("trackCompoundButtonStateChanged with value: $checked and the view is: ${if (isMasked) "masked" else "not masked"}")

        val compoundButtonMetadata = CompoundButtonMetadata(getAction(isMasked, checked))
        if (isMasked) {
            observer.onCompoundStateChanged(
                date = Date(),
                viewMetadata = metadata,
                isMasked = maskingValidator.validate(compound),
                metadata = compoundButtonMetadata,
                screenshot = null
            )
        } else {
            // The event date is taken inside the callback, so it marks when the screenshot
            // arrives, not when the state changed.
            screenshotHandler.takeScreenshot(viewHolder) {
                observer.onCompoundStateChanged(
                    date = Date(),
                    viewMetadata = metadata,
                    isMasked = maskingValidator.validate(compound),
                    metadata = compoundButtonMetadata,
                    screenshot = it
                )
            }
        }
    }

    /**
     * Masking takes priority: masked and checked gives UNDEFINED, unmasked and checked gives ON,
     * and unmasked and unchecked gives OFF.
     */
    private fun getAction(masked: Boolean, checked: Boolean) = when {
        masked -> Action.UNDEFINED
        checked -> Action.ON
        else -> Action.OFF
    }
}
