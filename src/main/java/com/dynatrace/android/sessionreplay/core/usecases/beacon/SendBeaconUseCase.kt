package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.configuration.NetworkConfiguration
import com.dynatrace.android.sessionreplay.core.manager.RetryManager
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Posts a beacon of a visit to the collecting server, at `beacon?app=..&visit=..&server=..`. A
 * beacon that arrives ends the run of failures the retry manager counts.
 */
internal class SendBeaconUseCase(
    private val collectorClient: CollectorClient,
    private val networkConfiguration: NetworkConfiguration,
    private val retryManager: RetryManager,
) : UseCase<SendBeaconUseCase.Params, Result<String, APIError>> {
    class Params(val visitId: String, val beacon: ByteArray) : UseCase.Params()

    /**
     * Only a success resets the retry manager; an error is returned unchanged for the caller to
     * handle. The visit and server id go as parameters, the beacon as the JSON body.
     */
    override fun start(params: Params): Result<String, APIError> =
        collectorClient.post(
            "beacon",
            listOf("visit" to params.visitId, "server" to networkConfiguration.serverId.toString()),
            params.beacon,
            "application/json; charset=utf-8",
        ).also { if (it is Result.Success) retryManager.reset() }
}
