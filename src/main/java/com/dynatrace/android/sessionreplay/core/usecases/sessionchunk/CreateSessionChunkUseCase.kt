/*
 * Builds one SessionChunk from everything recorded for a session's visitId, or returns null when
 * there are no events. Each event is serialized into a views array under a single window in a JSON
 * root, while the loop also tracks the earliest start time, the latest end time and the distinct
 * screenshot ids. Logs for the same visit go under "debug", and device info goes under "metadata".
 * The protocol version comes from TenantConfiguration and is capped at 1.
 */
package com.dynatrace.android.sessionreplay.core.usecases.sessionchunk

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.GetAllEventsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.GetLogsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeDeviceInfoUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeLogUseCase
import com.dynatrace.android.sessionreplay.model.Durable
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionChunk

import org.json.JSONArray
import org.json.JSONObject

import kotlin.math.max
import kotlin.math.min

internal class CreateSessionChunkUseCase(
    private val getEventsUseCase: GetAllEventsByVisitIdUseCase,
    private val serializeEventUseCase: SerializeEventUseCase,
    private val serializeLogUseCase: SerializeLogUseCase,
    private val getLogsByVisitIdUseCase: GetLogsByVisitIdUseCase,
    private val serializeDeviceInfoUseCase: SerializeDeviceInfoUseCase,
    private val tenantConfiguration: TenantConfiguration
) : UseCase<Session, SessionChunk?> {

    override fun start(session: Session): SessionChunk? {
        val events = getEventsUseCase.start(session.visitId)
        // Returning null instead of an empty chunk means callers must handle the no-events case.
        if (events.isEmpty()) {
            DTLogger.info("Session chunk not created due to lack of events")
            return null
        }
        // Converting to a Set drops events that are equal to each other, so duplicates are neither
        // serialized nor counted twice.
        return createSessionChunk(session, events.toSet())
    }

    private fun createSessionChunk(session: Session, events: Set<Event>): SessionChunk {
        val root = JSONObject()
        val windowsArray = JSONArray()
        root.put("windows", windowsArray)

        val windowObject = JSONObject()
        val viewsArray = JSONArray()
        val screenshotsInfo = HashSet<SessionChunk.ScreenshotInfo>()
        // Starting at the opposite extremes lets the first event set both bounds. For example,
        // events starting at 100 and 250, where the second is Durable and ends at 400, give 100
        // and 400.
        var minStartTime = Long.MAX_VALUE
        var maxEndTime = Long.MIN_VALUE

        events.forEach { event ->
            minStartTime = min(minStartTime, event.startTime.time)
            maxEndTime = max(
                maxEndTime,
                (if (event is Durable) event.endTime else event.startTime).time
            )
            // A failed serialization is skipped silently. The event still widens the time bounds
            // and stays in the chunk's event set.
            when (val result = serializeEventUseCase.start(event)) {
                is Result.Success -> {
                    viewsArray.put(result.data)
                }
                else -> Unit
            }
            // Screenshots are de-duplicated by md5, and only the start time of the first event
            // seen with that md5 is kept.
            event.screenshotId?.let { md5 ->
                if (!screenshotsInfo.any { info -> info.md5 == md5 }) {
                    screenshotsInfo.add(SessionChunk.ScreenshotInfo(md5, event.startTime))
                }
            }
        }

        windowObject.put("views", viewsArray)
        windowsArray.put(windowObject)

        val logs = getLogs(session.visitId)

        val debugObj = JSONObject()
        debugObj.put(
            "logs",
            serializeLogs(logs)
        )

        val deviceInfoMap: Map<String, Any> = serializeDeviceInfoUseCase.start(
            SerializeDeviceInfoUseCase.Params(session)
        )

        root.put("debug", debugObj)
        root.put("metadata", getJsonFromMap(deviceInfoMap))

        DTLogger.info("Creating session chunk metadata for visitId ${session.visitId}: $root")

        return SessionChunk(
            session.visitorId,
            session.visitId,
            events,
            screenshotsInfo,
            logs,
            root,
            minStartTime,
            maxEndTime,
            whichSerialVersionShouldUse()
        )
    }

    private fun getLogs(visitId: String): Set<Log> =
        when (val result = getLogsByVisitIdUseCase.start(GetLogsByVisitIdUseCase.Params(visitId))) {
            is Result.Success -> {
                result.data.toSet()
            }
            is Result.Error -> {
                val message = "Error retrieving logs: ${result.error}"
                val errorLog = Log(visitId, message, 0)
                setOf(errorLog)
            }
        }

    /**
     * Caps the version at 1: a tenant version of 2 gives 1, and 0 gives 0.
     */
    private fun whichSerialVersionShouldUse(): Int = min(
        1,
        tenantConfiguration.dataProtocolVersion
    )

    private fun serializeLogs(logs: Set<Log>): JSONArray =
        if (logs.isNotEmpty()) {
            // A log that fails to serialize becomes a null entry in the list handed to JSONArray,
            // rather than being removed.
            val serializedLogs = logs.map {
                serializeLogUseCase.start(SerializeLogUseCase.Params(it)).getOrNull()
            }
            JSONArray(serializedLogs)
        } else {
            JSONArray()
        }

    /**
     * Nested maps are converted recursively into nested JSONObjects, and every other value is put
     * as it is.
     */
    private fun getJsonFromMap(map: Map<String, Any>): JSONObject {
        val jsonData = JSONObject()
        for (key in map.keys) {
            var value = map[key]
            if (value is Map<*, *>) {
                value = getJsonFromMap(value as Map<String, Any>)
            }
            jsonData.put(key, value)
        }
        return jsonData
    }
}
