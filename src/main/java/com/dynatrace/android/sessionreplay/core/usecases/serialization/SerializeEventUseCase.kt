/*
 * Converts one Event into a JSONObject using org.json, returning a serialization error instead of
 * throwing when a put fails.
 */
package com.dynatrace.android.sessionreplay.core.usecases.serialization

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Durable
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result
import org.json.JSONException
import org.json.JSONObject

/**
 * Turns an event into one view of a data beacon: its type, times, screenshot md5 and the event's
 * own data.
 */
internal class SerializeEventUseCase : UseCase<Event, Result<JSONObject, BeaconSerializationError.BeaconSerialization>> {
    override fun start(params: Event): Result<JSONObject, BeaconSerializationError.BeaconSerialization> =
        try {
            // putOpt skips null values, so endTime appears only for Durable events and screenshot
            // only when an id is set; for example, a plain TOUCH event with no screenshot yields
            // just type, startTime and data. Times are epoch milliseconds taken from Date.time.
            Result.Success(
                JSONObject()
                    .put("type", params.type.name)
                    .put("startTime", params.startTime.time)
                    .putOpt("endTime", (params as? Durable)?.endTime?.time)
                    .putOpt("screenshot", params.screenshotId)
                    .put("data", params.data),
            )
        } catch (e: JSONException) {
            Result.Error(BeaconSerializationError.BeaconSerialization(e.message))
        }
}
