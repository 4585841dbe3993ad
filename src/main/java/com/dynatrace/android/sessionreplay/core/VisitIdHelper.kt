package com.dynatrace.android.sessionreplay.core

/**
 * Builds the replay's ids from the agent's visitor id, session id and sequence number.
 */
internal class VisitIdHelper(
    private val visitorId: Long,
    private val sessionId: Long,
    private val sequenceNumber: Int?,
) {
    /**
     * The visitor id as text: 42 gives "42".
     */
    val strVisitorId: String
        get() = visitorId.toString()

    /**
     * Visitor id, session id and, when there is one, sequence number, joined by '-'.
     */
    val visitId: String
        get() = listOfNotNull(visitorId, sessionId, sequenceNumber).joinToString(SEPARATOR)

    private companion object {
        // With 42, 7 and 1 the visit id is "42-7-1"; without a sequence number it is "42-7".
        const val SEPARATOR = "-"
    }
}
