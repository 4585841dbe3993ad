/*
 * The subset of configuration values that concern data protocol, beacon size, self-monitoring and
 * pixel copy.
 */
package com.dynatrace.android.sessionreplay.core.configuration

internal interface TenantConfiguration {
    val dataProtocolVersion: Int
    val maxBeaconSizeInBytes: Int
    val selfMonitoringFlags: Int
    val isPixelCopyEnabled: Boolean
}
