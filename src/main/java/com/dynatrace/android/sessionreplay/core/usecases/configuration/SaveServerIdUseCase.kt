/*
 * Passes a server id through to the configuration controller to keep; nothing is returned, so
 * callers get no outcome.
 */
package com.dynatrace.android.sessionreplay.core.usecases.configuration

import com.dynatrace.android.sessionreplay.core.configuration.ConfigurationController
import com.dynatrace.android.sessionreplay.core.usecases.UseCase

internal class SaveServerIdUseCase(
    private val configurationController: ConfigurationController,
) : UseCase<SaveServerIdUseCase.Params, Unit> {
    /**
     * A data class, so two params with the same id are equal.
     */
    data class Params(val serverId: Int) : UseCase.Params()

    override fun start(params: Params) {
        configurationController.setServerId(params.serverId)
    }
}
