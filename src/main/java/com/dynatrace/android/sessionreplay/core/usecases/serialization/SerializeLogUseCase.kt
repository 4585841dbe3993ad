package com.dynatrace.android.sessionreplay.core.usecases.serialization

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result
import org.json.JSONObject

internal class SerializeLogUseCase :
    UseCase<SerializeLogUseCase.Params, Result<JSONObject, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val log: Log) : UseCase.Params()

    override fun start(params: Params): Result<JSONObject, BeaconSerializationError.BeaconSerialization> = TODO("area E")
}
