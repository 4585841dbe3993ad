// Stand-in for the monitoring agent's replay configuration, which the agent hands in; only the
// members this library reads.
package com.dynatrace.android.agent.conf

class ReplayConfiguration(
    val isCaptureOn: Boolean,
    val crashesEnabled: Boolean,
    val fullSessionConfigReceived: Boolean,
    val trafficControlPercentage: Int,
    private val pixelCopyEnabled: Boolean,
) {
    fun isPixelCopyEnabled(): Boolean = pixelCopyEnabled
}
