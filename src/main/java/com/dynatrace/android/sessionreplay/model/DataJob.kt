package com.dynatrace.android.sessionreplay.model

/**
 * A serialized beacon kept to be sent again at the next sync.
 */
class DataJob(
    val id: Long = 0,
    val visitId: String,
    val beacon: ByteArray,
    val numRetries: Int,
)
