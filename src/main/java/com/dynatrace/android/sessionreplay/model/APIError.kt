/*
 * Six failure kinds: only GenericServerError and InvalidParameter carry data, the other four are
 * singletons, and an exhaustive when needs all six.
 */
package com.dynatrace.android.sessionreplay.model

/**
 * Why a request to the collecting server failed.
 */
sealed class APIError {
    data class GenericServerError(val statusCode: Int) : APIError()

    data object NetworkError : APIError()

    data class InvalidParameter(val message: String) : APIError()

    data object EmergencyStop : APIError()

    data object InvalidResponseFormat : APIError()

    data object ResponseStatusError : APIError()
}
