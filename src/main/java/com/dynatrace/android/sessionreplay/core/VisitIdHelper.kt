package com.dynatrace.android.sessionreplay.core

/**
 * Builds the replay's ids from the agent's visitor id, session id and sequence number.
 */
internal class VisitIdHelper(
    private val visitorId: Long,
    private val sessionId: Long,
    private val sequenceNumber: Int?,
) {
    val strVisitorId: String
        get() = TODO("area D")

    val visitId: String
        get() = TODO("area D")
}
