package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.model.ReasonBeaconData
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Serializes the reason a session ends into a beacon.
 */
internal class BuildReasonBeaconUseCase :
    UseCase<BuildReasonBeaconUseCase.Params, Result<ByteArray, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val reasonBeaconData: ReasonBeaconData) : UseCase.Params()

    override fun start(params: Params): Result<ByteArray, BeaconSerializationError.BeaconSerialization> =
        TODO("area E")
}
