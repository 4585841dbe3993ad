package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

/**
 * Passes when the app tagged the view with the mask tag.
 */
class MaskTagRule : Validation<View> {
    /**
     * Compared by equals, so only a tag equal to the mask string passes; any other tag or none
     * fails.
     */
    override fun validate(subject: View): Boolean = subject.tag == MASK_TAG

    private companion object {
        const val MASK_TAG = "masked"
    }
}
