/*
 * Writes a fixed set of configuration values into the shared ConfigurationController, one setter
 * per field of Params. Along the way, start converts the retention time from minutes to Millis and
 * the beacon size from kilobytes to bytes; the other values pass through unchanged. Nothing is
 * returned, so the controller's state is the only result.
 */
package com.dynatrace.android.sessionreplay.core.usecases.configuration

import com.dynatrace.android.sessionreplay.core.configuration.ConfigurationController
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.utils.kilobytesToBytes
import com.dynatrace.android.sessionreplay.core.utils.minutesToMillis
import com.dynatrace.android.sessionreplay.model.Millis
import com.dynatrace.android.sessionreplay.model.asMillis

internal class SaveServerConfigurationUseCase(
    private val configurationController: ConfigurationController
) : UseCase<SaveServerConfigurationUseCase.Params, Unit> {
    data class Params(
        val serverId: Int,
        val retentionTimeInMinutes: Int,
        val maxBeaconSizeKb: Int,
        val dataProtocolVersion: Int,
        val selfMonitoring: Int,
        val pixelCopyEnabled: Boolean
    ) : UseCase.Params()

    /**
     * Each setter is called exactly once, in field order, and no value is validated here, so the
     * stored values are only as sound as the Params passed in.
     */
    override fun start(params: Params) {
        configurationController.setServerId(params.serverId)

        configurationController.setLongRetentionTime(
            retentionTimeToMillis(params.retentionTimeInMinutes))

        configurationController.setMaxBeaconSizeInBytes(kilobytesToBytes(params.maxBeaconSizeKb))

        configurationController.setDataProtocolVersion(params.dataProtocolVersion)

        configurationController.setSelfMonitoring(params.selfMonitoring)

        configurationController.setPixelCopyEnabled(params.pixelCopyEnabled)
    }

    // A non-positive retention time means no limit.
    private fun retentionTimeToMillis(retentionTimeInMinutes: Int): Millis {
        // Zero and negative inputs, for example 0 or -1, both skip the conversion and yield
        // Long.MAX_VALUE.
        val longRetentionTime = if (retentionTimeInMinutes > 0) {
            minutesToMillis(retentionTimeInMinutes)
        } else {
            Long.MAX_VALUE
        }

        return asMillis(longRetentionTime)
    }
}
