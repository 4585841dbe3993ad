/*
 * A log message of one visit; SaveLogUseCase sets its time from System.currentTimeMillis.
 */
package com.dynatrace.android.sessionreplay.model

data class Log(val visitId: String, val message: String, val time: Long)
