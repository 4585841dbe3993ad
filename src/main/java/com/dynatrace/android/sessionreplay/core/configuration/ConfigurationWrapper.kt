/*
 * Immutable snapshot of the replay settings taken from the agent's `Configuration` and
 * `ReplayConfiguration`. The secondary constructor copies the app id, beacon URL, debug logging
 * flag and certificate validation from the first, and the pixel copy flag from the second.
 */
package com.dynatrace.android.sessionreplay.core.configuration

import com.dynatrace.android.agent.conf.Configuration
import com.dynatrace.android.agent.conf.ReplayConfiguration

internal data class ConfigurationWrapper(
    val appId: String,
    val beaconUrl: String,
    val loggingEnabled: Boolean,
    val certificateValidation: Boolean,
    val pixelCopyEnabled: Boolean,
) {
    /**
     * The primary constructor takes a non-null `String` for `appId` and `beaconUrl`.
     */
    constructor(
        configuration: Configuration,
        replayConfiguration: ReplayConfiguration,
    ) : this(
        appId = configuration.appIdEncoded,
        beaconUrl = configuration.beaconUrl,
        loggingEnabled = configuration.debugLogLevel,
        certificateValidation = configuration.certificateValidation,
        pixelCopyEnabled = replayConfiguration.isPixelCopyEnabled(),
    )
}
