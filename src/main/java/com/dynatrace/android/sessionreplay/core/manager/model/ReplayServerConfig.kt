package com.dynatrace.android.sessionreplay.core.manager.model

/**
 * The replay settings the collecting server hands to the agent.
 */
data class ReplayServerConfig(
    val serverId: Int,
    val retentionTimeInMinutes: Int,
    val maxBeaconSizeKb: Int,
    val dataProtocolVersion: Int,
    val selfMonitoring: SelfMonitoring,
    val pixelCopyEnabled: Boolean,
) {
    /**
     * Self-monitoring flags; 0 means off.
     */
    data class SelfMonitoring(val selfmonitoring: Int)
}
