/*
 * An inline value class that wraps a Long count of milliseconds.
 */
package com.dynatrace.android.sessionreplay.model

@JvmInline
value class Millis(val value: Long)

fun asMillis(value: Long): Millis = Millis(value)
