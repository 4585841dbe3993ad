package com.dynatrace.android.sessionreplay.model

/**
 * One replay session as stored on the device, keyed by its visit id.
 */
data class Session(
    val visitorId: String,
    val visitId: String,
    val height: Int,
    val width: Int,
    val partiallySent: Boolean,
    val expired: Boolean,
    val lastEventTime: Long?,
    val sessionState: SessionState,
)
