/*
 * Passes a view unless its id is among the configured non-masked ids.
 */
package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

class MaskNotNonMaskedIdRule(
    private val configProvider: TrackingConfigurationProvider
) :
    Validation<View> {
    /**
     * Comparing with != true lets a missing configuration or id set pass.
     */
    override fun validate(subject: View): Boolean = configProvider.maskingConfiguration?.nonMaskedIds?.contains(subject.id) != true
}
