/*
 * Maps a stored Log to a JSON object of its time and message, turning a JSONException into a
 * serialization error result.
 */
package com.dynatrace.android.sessionreplay.core.usecases.serialization

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns a self-monitoring log into an entry of a beacon's debug logs.
 */
internal class SerializeLogUseCase :
    UseCase<SerializeLogUseCase.Params, Result<JSONObject, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val log: Log) : UseCase.Params()

    override fun start(params: Params): Result<JSONObject, BeaconSerializationError.BeaconSerialization> =
        try {
            /**
             * The log's visitId is not written, and time goes out as the stored Long without
             * conversion.
             */
            Result.Success(JSONObject().put("time", params.log.time).put("message", params.log.message))
        } catch (e: JSONException) {
            // The exception message may be null and is kept as it is.
            Result.Error(BeaconSerializationError.BeaconSerialization(e.message))
        }
}
