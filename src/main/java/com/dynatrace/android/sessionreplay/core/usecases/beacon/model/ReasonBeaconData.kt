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
