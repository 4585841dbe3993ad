package com.dynatrace.android.sessionreplay.tracking.configuration

/**
 * TrackingConfigurationProvider
 * It provides the tracking configuration
 */
interface TrackingConfigurationProvider {
    /**
     * Null when no masking configuration is available.
     */
    val maskingConfiguration: MaskingConfiguration?
    val isPixelCopyEnabled: Boolean
}
