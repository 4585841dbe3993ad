/*
 * Passes a view for masking only when its id is listed among the configured masked ids.
 */
package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

class MaskMaskedIdRule(
    private val configProvider: TrackingConfigurationProvider
) :
    Validation<View> {
    /**
     * A missing configuration or id set makes the comparison false.
     */
    override fun validate(subject: View): Boolean = configProvider.maskingConfiguration?.maskedIds?.contains(subject.id) == true
}
