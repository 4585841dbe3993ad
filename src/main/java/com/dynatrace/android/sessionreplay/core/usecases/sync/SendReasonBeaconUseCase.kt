/*
 * Sends one reason beacon for a visit by loading its session, cutting a session chunk from it,
 * serializing that chunk together with the given reason tag and posting the bytes. Each step runs
 * only if the one before it succeeded. A failed session load or a failed build is only logged, and
 * a null chunk ends the call silently. A failed send goes to the session error handler. The class
 * keeps no state between calls apart from its injected use cases.
 */
package com.dynatrace.android.sessionreplay.core.usecases.sync

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.manager.SessionErrorHandler
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.UseCaseNoResult
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildReasonBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.SendBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.model.toReasonBeaconData
import com.dynatrace.android.sessionreplay.core.usecases.session.GetSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sessionchunk.CreateSessionChunkUseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Result.Error
import com.dynatrace.android.sessionreplay.model.Result.Success
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionChunk
import com.dynatrace.protocols.mobile.sessionreplay.ReasonTag

internal class SendReasonBeaconUseCase(
    private val getSessionUseCase: GetSessionUseCase,
    private val createSessionChunkUseCase: CreateSessionChunkUseCase,
    private val buildReasonBeaconUseCase: BuildReasonBeaconUseCase,
    private val sendBeaconUseCase: SendBeaconUseCase,
    private val sessionErrorHandler: SessionErrorHandler,
) : UseCaseNoResult<SendReasonBeaconUseCase.Params> {
    /**
     * visitId selects the session to load, and reason is the tag written into the beacon built
     * from that session's chunk.
     */
    internal data class Params(val visitId: String, val reason: ReasonTag) : UseCase.Params()

    /**
     * Returns nothing, so callers learn the outcome only through logs or the session error
     * handler.
     */
    override fun start(params: Params) {
        when (
            val result: Result<Session, DataError> = getSessionUseCase.start(params.visitId)
        ) {
            is Success -> onGetSession(result.data, params.reason)
            is Error -> DTLogger.error(
                "Error getting session ${params.visitId}: ${result.error}",
            )
        }
    }

    private fun onGetSession(
        session: Session,
        reason: ReasonTag,
    ) {
        // A null chunk stops the flow here with no beacon and no log entry.
        val sessionChunk: SessionChunk = createSessionChunkUseCase.start(session) ?: return
        // The reason tag is merged into the chunk's beacon data before serialization, and only the
        // serialized bytes of a successful build move on to sending.
        when (
            val result: Result<ByteArray, BeaconSerializationError.BeaconSerialization> =
                buildReasonBeaconUseCase.start(
                    BuildReasonBeaconUseCase.Params(
                        sessionChunk.toReasonBeaconData(reason),
                    ),
                )
        ) {
            is Success -> sendReasonBeacon(result.data, sessionChunk)
            is Error -> DTLogger.error("Error building beacon for sessionChunk ${sessionChunk.visitId}: ${result.error}")
        }
    }

    private fun sendReasonBeacon(
        reasonBeacon: ByteArray,
        sessionChunk: SessionChunk,
    ) {
        // The beacon is addressed by the chunk's visitId. The success payload is not read, so a
        // successful send ends the flow with no further work.
        val sendResult: Result<String, APIError> =
            sendBeaconUseCase.start(
                SendBeaconUseCase.Params(sessionChunk.visitId, reasonBeacon),
            )
        // Reason beacons pass retryEnabled = false, unlike data beacon sends, which leave that
        // argument at its default.
        when (sendResult) {
            is Success -> {}
            is Error -> sessionErrorHandler.handleBeaconError(
                sendDescriptor = "Sending reason beacon from session with visitId ${sessionChunk.visitId}",
                apiError = sendResult.error,
                retryEnabled = false,
            )
        }
    }
}
