/*
 * Turns beacon send errors into BeaconResult values and stop actions. Each call resets the shared
 * result field to NETWORK_ERROR. The retry callbacks and the emergency-stop branch overwrite it
 * with STOP_ERROR, and whatever the field holds at return is what the caller gets. Server,
 * response-format and status errors go through the retry manager when retries are enabled, while
 * network and invalid-parameter errors are only logged.
 */
package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.usecases.beacon.model.BeaconResult
import com.dynatrace.android.sessionreplay.core.usecases.sync.DeleteAllSyncDataUseCase
import com.dynatrace.android.sessionreplay.model.APIError

internal class SessionErrorHandlerImpl(
    private val deleteAllSyncDataUseCase: DeleteAllSyncDataUseCase,
    private val sessionStopper: SessionStopper,
    private val retryManager: RetryManager
) : SessionErrorHandler {

    private var result: BeaconResult = BeaconResult.NETWORK_ERROR

    /**
     * Passed to the retry manager as its first callback. It deletes all sync data before the
     * emergency stop and marks the send as STOP_ERROR.
     */
    private val onMaxRetries: () -> Unit = {
        deleteAllSyncDataUseCase.start()
        sessionStopper.run(isEmergency = true)
        result = BeaconResult.STOP_ERROR
    }

    private val onRetry: () -> Unit = {
        result = BeaconResult.STOP_ERROR
    }

    override fun handleBeaconError(sendDescriptor: String, apiError: APIError, retryEnabled: Boolean): BeaconResult {
        // Reset on every call so that a STOP_ERROR from an earlier call does not leak into this
        // one. For example, a NetworkError arriving after an emergency stop still returns
        // NETWORK_ERROR.
        result = BeaconResult.NETWORK_ERROR
        when (apiError) {
            is APIError.GenericServerError -> {
                DTLogger.error("Server error $sendDescriptor: ${apiError.statusCode}")
                if (retryEnabled) {
                    retryManager.manageRetry(onMaxRetries, onRetry)
                }
            }

            is APIError.NetworkError -> DTLogger.error("Network error $sendDescriptor")

            is APIError.InvalidParameter -> DTLogger.error("Invalid parameter $sendDescriptor: ${apiError.message}")

            is APIError.EmergencyStop -> {
                DTLogger.error("Emergency stop $sendDescriptor")
                // A server emergency stop halts the session directly, bypassing the retry manager
                // and leaving sync data in place.
                sessionStopper.run(true)
                result = BeaconResult.STOP_ERROR
            }

            is APIError.InvalidResponseFormat -> {
                DTLogger.error("Invalid response format $sendDescriptor")
                if (retryEnabled) {
                    retryManager.manageRetry(onMaxRetries, onRetry)
                }
            }

            is APIError.ResponseStatusError -> {
                DTLogger.error("Response 200 with status ERROR $sendDescriptor")
                if (retryEnabled) {
                    retryManager.manageRetry(onMaxRetries, onRetry)
                }
            }
        }
        return result
    }

    override fun handleExpiredError() {
        // An expired session is stopped as non-emergency, sync data is left in place, and no
        // result is returned.
        sessionStopper.run(false)
    }
}
