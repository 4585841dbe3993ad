package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.SessionChunk

/**
 * Serializes a chunk into one or more data beacons, each within the configured beacon size.
 */
internal class BuildDataBeaconsUseCase :
    UseCase<BuildDataBeaconsUseCase.Params, Result<MutableList<ByteArray>, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val sessionChunk: SessionChunk) : UseCase.Params()

    override fun start(params: Params): Result<MutableList<ByteArray>, BeaconSerializationError.BeaconSerialization> =
        TODO("area E")
}
