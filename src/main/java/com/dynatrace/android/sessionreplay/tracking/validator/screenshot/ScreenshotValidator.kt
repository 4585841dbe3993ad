package com.dynatrace.android.sessionreplay.tracking.validator.screenshot

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.helpers.OcclusionHandler
import com.dynatrace.android.sessionreplay.tracking.validator.Validation
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

/**
 * Allows a partial screenshot of a view that is not masked and has a visible frame.
 */
class ScreenshotValidator(
    private val maskingValidator: MaskingValidator,
    private val occlusionHandler: OcclusionHandler,
) : Validation<View> {
    /**
     * A masked view fails before its frames are computed; a view with no visible frame fails too.
     */
    override fun validate(subject: View): Boolean =
        !maskingValidator.validate(subject) && !occlusionHandler.getVisibleFrames(subject).isEmpty()
}
