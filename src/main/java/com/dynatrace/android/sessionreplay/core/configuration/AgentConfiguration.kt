package com.dynatrace.android.sessionreplay.core.configuration

/**
 * Values handed in by the agent's configuration.
 */
internal interface AgentConfiguration {
    /**
     * Both may be null, so readers must handle a missing app id or URL.
     */
    val appId: String?
    val serverUrl: String?
}
