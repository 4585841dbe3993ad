package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

/**
 * Passes for password inputs.
 */
class SecuredViewValidator : Validation<View> {
    override fun validate(subject: View): Boolean = TODO("area B")
}
