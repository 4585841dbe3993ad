/*
 * Defines how a failed beacon send is mapped to a BeaconResult and how an expired session is
 * handled; retries default to enabled.
 */
package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.usecases.beacon.model.BeaconResult
import com.dynatrace.android.sessionreplay.model.APIError

internal interface SessionErrorHandler {
    fun handleBeaconError(sendDescriptor: String, apiError: APIError, retryEnabled: Boolean = true): BeaconResult
    fun handleExpiredError()
}
