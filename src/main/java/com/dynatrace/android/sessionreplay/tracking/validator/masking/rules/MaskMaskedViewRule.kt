/*
 * Passes a view for masking when it is an instance of any configured masked view class, subclasses
 * included.
 */
package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

class MaskMaskedViewRule(
    private val configProvider: TrackingConfigurationProvider
) :
    Validation<View> {
    /**
     * A missing configuration gives an empty list, so no view matches.
     */
    override fun validate(subject: View): Boolean = configProvider.maskingConfiguration?.maskedViews.orEmpty().any {
        it.isInstance(subject)
    }
}
