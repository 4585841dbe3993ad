package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.model.ReasonBeaconData
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Result
import org.json.JSONException
import org.json.JSONObject

/**
 * Serializes the reason a session ends into a beacon: UTF-8 JSON of the [ReasonBeaconData] fields.
 */
internal class BuildReasonBeaconUseCase :
    UseCase<BuildReasonBeaconUseCase.Params, Result<ByteArray, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val reasonBeaconData: ReasonBeaconData) : UseCase.Params()

    override fun start(params: Params): Result<ByteArray, BeaconSerializationError.BeaconSerialization> =
        try {
            val data = params.reasonBeaconData
            Result.Success(
                JSONObject()
                    .put("visitorId", data.visitorId)
                    .put("visitId", data.visitId)
                    .put("sessionReplayStartTime", data.sessionReplayStartTime)
                    .put("sessionReplayEndTime", data.sessionReplayEndTime)
                    .put("reason", data.reason.name)
                    .toString()
                    .toByteArray(Charsets.UTF_8),
            )
        } catch (e: JSONException) {
            Result.Error(BeaconSerializationError.BeaconSerialization(e.message))
        }
}
