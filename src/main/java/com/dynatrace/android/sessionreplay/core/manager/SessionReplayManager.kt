package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.sessionreplay.tracking.configuration.MaskingConfiguration
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider

/**
 * The library's face to its hosts: the app sets its masking configuration here, and the agent
 * hands in its configuration and uses the configuration handler.
 */
object SessionReplayManager : TrackingConfigurationProvider {
    override var maskingConfiguration: MaskingConfiguration? = null

    override val isPixelCopyEnabled: Boolean
        get() = TODO("area D")

    var configurationHandler: ConfigurationHandler? = null
        internal set

    fun setPixelCopyEnabled(pixelCopyEnabled: Boolean) {
        TODO("area D")
    }

    fun updateConfiguration(configuration: Configuration, replayConfiguration: ReplayConfiguration) {
        TODO("area D")
    }
}
