package com.dynatrace.android.sessionreplay.core.usecases.beacon

import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.SessionChunk
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

/**
 * Serializes a chunk into one or more data beacons, each within the configured beacon size. Every
 * beacon is UTF-8 JSON of the chunk's ids, times and serial version, its debug and metadata, and a
 * share of its views in order; a view too large for any beacon is left out and reported.
 */
internal class BuildDataBeaconsUseCase(
    private val tenantConfiguration: TenantConfiguration,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<BuildDataBeaconsUseCase.Params, Result<MutableList<ByteArray>, BeaconSerializationError.BeaconSerialization>> {
    data class Params(val sessionChunk: SessionChunk) : UseCase.Params()

    override fun start(params: Params): Result<MutableList<ByteArray>, BeaconSerializationError.BeaconSerialization> =
        try {
            val chunk = params.sessionChunk
            val maxSize = tenantConfiguration.maxBeaconSizeInBytes
            val emptySize = beacon(chunk, JSONArray()).size
            if (emptySize > maxSize) {
                Result.Error(BeaconSerializationError.BeaconSerialization("A beacon without views exceeds $maxSize bytes"))
            } else {
                Result.Success(split(chunk, emptySize, maxSize))
            }
        } catch (e: JSONException) {
            Result.Error(BeaconSerializationError.BeaconSerialization(e.message))
        }

    /**
     * A beacon's size is its size without views plus each view's size and a comma between two
     * views, as the JSON text puts them.
     */
    private fun split(chunk: SessionChunk, emptySize: Int, maxSize: Int): MutableList<ByteArray> {
        val views = chunk.root.getJSONArray(WINDOWS).getJSONObject(0).getJSONArray(VIEWS)
        val beacons = mutableListOf<ByteArray>()
        var share = JSONArray()
        var size = emptySize
        for (index in 0 until views.length()) {
            val view = views.getJSONObject(index)
            val viewSize = view.toString().toByteArray(Charsets.UTF_8).size
            if (emptySize + viewSize > maxSize) {
                saveLogUseCase.start(SaveLogUseCase.Params(chunk.visitId, "View of $viewSize bytes exceeds the beacon size $maxSize"))
                continue
            }
            if (share.length() > 0 && size + 1 + viewSize > maxSize) {
                beacons += beacon(chunk, share)
                share = JSONArray()
                size = emptySize
            }
            size += viewSize + if (share.length() > 0) 1 else 0
            share.put(view)
        }
        if (share.length() > 0 || beacons.isEmpty()) beacons += beacon(chunk, share)
        return beacons
    }

    private fun beacon(chunk: SessionChunk, views: JSONArray): ByteArray =
        JSONObject()
            .put("visitorId", chunk.visitorId)
            .put("visitId", chunk.visitId)
            .put("startTime", chunk.startTime)
            .put("endTime", chunk.endTime)
            .put("serialVersion", chunk.serialVersion)
            .put(WINDOWS, JSONArray().put(JSONObject().put(VIEWS, views)))
            .put(DEBUG, chunk.root.getJSONObject(DEBUG))
            .put(METADATA, chunk.root.getJSONObject(METADATA))
            .toString()
            .toByteArray(Charsets.UTF_8)

    private companion object {
        const val WINDOWS = "windows"
        const val VIEWS = "views"
        const val DEBUG = "debug"
        const val METADATA = "metadata"
    }
}
