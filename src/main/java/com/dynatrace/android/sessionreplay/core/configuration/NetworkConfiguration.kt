package com.dynatrace.android.sessionreplay.core.configuration

/**
 * How and where beacons are sent.
 */
internal interface NetworkConfiguration {
    val serverId: Int
    /**
     * This can only be ALWAYS, the single TransmissionMode value.
     */
    val transmissionMode: TransmissionMode
    val isCertificateValidationEnabled: Boolean
}
