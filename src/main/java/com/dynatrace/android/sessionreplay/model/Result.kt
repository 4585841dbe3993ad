/*
 * Success or Error outcome; getOrNull gives the data, or null for an Error.
 */
package com.dynatrace.android.sessionreplay.model

sealed class Result<out T, out E> {
    data class Success<out T>(val data: T) : Result<T, Nothing>()

    data class Error<out E>(val error: E) : Result<Nothing, E>()

    fun getOrNull(): T? = (this as? Success)?.data
}
