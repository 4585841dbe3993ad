package com.dynatrace.android.sessionreplay.model

import java.util.Date

/**
 * A screenshot of a visit waiting to be uploaded, named by the md5 of its PNG bytes.
 */
data class ScreenshotJob(
    val visitId: String,
    val visitorId: String,
    val md5: String,
    val timestamp: Date,
)
