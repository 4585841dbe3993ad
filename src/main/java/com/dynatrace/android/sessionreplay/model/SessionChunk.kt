package com.dynatrace.android.sessionreplay.model

import org.json.JSONObject
import java.util.Date

/**
 * The events of one visit gathered for sending, with their screenshots, logs and the beacon's
 * windows, debug and metadata in root.
 */
class SessionChunk(
    val visitorId: String,
    val visitId: String,
    val events: Set<Event>,
    val screenshots: Set<ScreenshotInfo>,
    val logs: Set<Log>,
    val root: JSONObject,
    val startTime: Long,
    val endTime: Long,
    val serialVersion: Int,
) {
    /**
     * A data class, so screenshots with the same md5 and timestamp count once in the set.
     */
    data class ScreenshotInfo(val md5: String, val timestamp: Date)
}
