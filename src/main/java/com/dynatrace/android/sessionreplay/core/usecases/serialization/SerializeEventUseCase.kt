package com.dynatrace.android.sessionreplay.core.usecases.serialization

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result
import org.json.JSONObject

/**
 * Turns an event into one view of a data beacon.
 */
internal class SerializeEventUseCase : UseCase<Event, Result<JSONObject, BeaconSerializationError.BeaconSerialization>> {
    override fun start(params: Event): Result<JSONObject, BeaconSerializationError.BeaconSerialization> = TODO("area E")
}
