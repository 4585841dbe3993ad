package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Posts a beacon of a visit to the collecting server.
 */
internal class SendBeaconUseCase : UseCase<SendBeaconUseCase.Params, Result<String, APIError>> {
    class Params(val visitId: String, val beacon: ByteArray) : UseCase.Params()

    override fun start(params: Params): Result<String, APIError> = TODO("area E")
}
