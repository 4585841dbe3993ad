package com.dynatrace.android.sessionreplay.tracking.configuration

import android.view.View

/**
 * The app's masking rules: views with these ids or of these classes are masked, unless their id
 * is one of the non-masked ids.
 */
data class MaskingConfiguration(
    val maskedIds: List<Int> = emptyList(),
    val maskedViews: List<Class<out View>> = emptyList(),
    val nonMaskedIds: List<Int> = emptyList(),
)
