// Stand-in for the monitoring agent's configuration, which the agent hands in; only the members
// this library reads.
package com.dynatrace.android.agent.conf

class Configuration(
    val appIdEncoded: String,
    val beaconUrl: String,
    val debugLogLevel: Boolean,
    val certificateValidation: Boolean,
)
