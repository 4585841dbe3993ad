package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.configuration.ConfigurationWrapper
import com.dynatrace.android.sessionreplay.tracking.configuration.MaskingConfiguration
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider

/**
 * The library's face to its hosts: the app sets its masking configuration here, and the agent
 * hands in its configuration and uses the configuration handler, which is null until replay has
 * started.
 */
object SessionReplayManager : TrackingConfigurationProvider {
    @Volatile
    override var maskingConfiguration: MaskingConfiguration? = null

    @Volatile
    private var pixelCopyEnabled = false

    override val isPixelCopyEnabled: Boolean
        get() = pixelCopyEnabled

    @Volatile
    var configurationHandler: ConfigurationHandler? = null
        internal set

    /**
     * Applies at once to the screenshots that follow; storing it is left to the caller.
     */
    fun setPixelCopyEnabled(pixelCopyEnabled: Boolean) {
        this.pixelCopyEnabled = pixelCopyEnabled
    }

    /**
     * Stores the agent's app id, beacon URL, certificate validation and the replay's pixel copy
     * flag, and follows the agent's debug logging. Does nothing before replay has started.
     */
    fun updateConfiguration(configuration: Configuration, replayConfiguration: ReplayConfiguration) {
        val controller = SessionReplayServiceManager.component?.configurationController ?: return
        val wrapper = ConfigurationWrapper(configuration, replayConfiguration)
        DTLogger.debugLogging = wrapper.loggingEnabled
        controller.setAppId(wrapper.appId)
        controller.setServerUrl(wrapper.beaconUrl)
        controller.setCertificateValidation(wrapper.certificateValidation)
        controller.setPixelCopyEnabled(wrapper.pixelCopyEnabled)
        setPixelCopyEnabled(wrapper.pixelCopyEnabled)
    }
}
