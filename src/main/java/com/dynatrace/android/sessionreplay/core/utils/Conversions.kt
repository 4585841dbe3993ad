/*
 * Unit conversions: minutesToMillis multiplies by a Long, so its result is a Long, while
 * kilobytesToBytes stays an Int.
 */
package com.dynatrace.android.sessionreplay.core.utils

private const val BYTES_PER_KILOBYTE = 1024
private const val MILLIS_PER_MINUTE = 60_000L

fun kilobytesToBytes(kilobytes: Int): Int = kilobytes * BYTES_PER_KILOBYTE

fun minutesToMillis(minutes: Int): Long = minutes * MILLIS_PER_MINUTE
