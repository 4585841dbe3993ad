package com.dynatrace.android.sessionreplay.core.usecases.beacon.model

import com.dynatrace.android.sessionreplay.model.SessionChunk
import com.dynatrace.protocols.mobile.sessionreplay.ReasonTag

/**
 * Copies the chunk's identity and time span into beacon data, tagged with the reason it is being
 * reported.
 */
fun SessionChunk.toReasonBeaconData(reason: ReasonTag) = ReasonBeaconData(
    visitorId = visitorId,
    visitId = visitId,
    sessionReplayStartTime = startTime,
    sessionReplayEndTime = endTime,
    reason = reason
)

/**
 * What a reason beacon carries: the session's identity and time span, and why it is reported.
 */
data class ReasonBeaconData(
    val visitorId: String,
    val visitId: String,
    val sessionReplayStartTime: Long,
    val sessionReplayEndTime: Long,
    val reason: ReasonTag,
)
