package com.dynatrace.android.sessionreplay.tracking.validator.masking

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.validator.CompoundValidation
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.MaskMaskedIdRule
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.MaskMaskedViewRule
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.MaskNotNonMaskedIdRule

/**
 * The Client Validator combines the configured rules for masking.
 *
 * Rules:
 * 1. The view id must not be one of the non-masked ids
 * 2. The view class matches one of the masked views, or
 *    the view id matches one of the masked ids
 */
internal class ClientMaskingValidator(configProvider: TrackingConfigurationProvider) :
    CompoundValidation<View>(
        allOf = listOf(
            MaskNotNonMaskedIdRule(configProvider),
        ),
        anyOf = listOf(
            MaskMaskedViewRule(configProvider),
            MaskMaskedIdRule(configProvider),
        ),
    )
