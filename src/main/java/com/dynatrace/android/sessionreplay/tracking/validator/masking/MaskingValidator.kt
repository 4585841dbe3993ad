package com.dynatrace.android.sessionreplay.tracking.validator.masking

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.validator.CompoundValidation
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.MaskTagRule
import com.dynatrace.android.sessionreplay.tracking.validator.masking.rules.SecuredViewValidator

/**
 * This is the main entry point for the masking configuration.
 *
 * A view is masked if any of the following validations passes:
 * 1. [ClientMaskingValidator] configuration says to mask this view
 * 2. [SecuredViewValidator] says to mask this view
 * 3. [MaskTagRule] says to mask this view
 */
class MaskingValidator(
    configProvider: TrackingConfigurationProvider,
    securedViewValidator: SecuredViewValidator
) :
    CompoundValidation<View>(
        anyOf = listOf(
            ClientMaskingValidator(configProvider),
            securedViewValidator,
            MaskTagRule()
        )
    )
