package com.dynatrace.android.sessionreplay.model

import org.json.JSONObject
import java.util.Date

/**
 * A recorded event of one visit; data holds the event's own values as JSON.
 */
open class Event(
    val id: Long,
    val visitId: String,
    val type: EventType,
    val startTime: Date,
    val screenshotId: String?,
    val data: JSONObject,
)

/**
 * An event that spans time, such as an input from its start to its end.
 */
interface Durable {
    /**
     * Serialized as epoch milliseconds under endTime; events without it send no endTime.
     */
    val endTime: Date
}

class DurableEvent(
    id: Long,
    visitId: String,
    type: EventType,
    startTime: Date,
    screenshotId: String?,
    data: JSONObject,
    override val endTime: Date,
) : Event(id, visitId, type, startTime, screenshotId, data), Durable
