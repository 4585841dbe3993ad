/*
 * Handles a sync request for the current session by checking the session's state and expiry, then
 * sending its chunk's data beacons in order. On success it registers screenshot jobs and clears
 * the chunk's events and logs. Control passes from start through expiry checking to beacon
 * building. The beacons are then sent by a mutual recursion between handleDataBeacons and
 * onSendBeaconSuccess, with one level per sent beacon. After the first beacon is sent, each later
 * send either continues the chain or ends it in finishSyncSession. A later failure also turns
 * every remaining beacon into a data job.
 */
package com.dynatrace.android.sessionreplay.core.usecases.sync

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.manager.SessionErrorHandler
import com.dynatrace.android.sessionreplay.core.usecases.UseCaseNoResult
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildDataBeaconsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.SendBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.datajob.SaveDataJobUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.DeleteEventsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.DeleteLogsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.screenshotjob.StoreScreenshotJobUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.CheckSessionExpiredUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.GetSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.SetSessionPartiallySentUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionLastEventTimeUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sessionchunk.CreateSessionChunkUseCase
import com.dynatrace.android.sessionreplay.model.APIError
import com.dynatrace.android.sessionreplay.model.BeaconSerializationError
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.DataJob
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Result.Error
import com.dynatrace.android.sessionreplay.model.Result.Success
import com.dynatrace.android.sessionreplay.model.ScreenshotJob
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionChunk
import com.dynatrace.android.sessionreplay.model.SessionState

/**
 * Syncs the current session only when its state is FULL. It sends the chunk's data beacons one by
 * one, saves any unsent beacons as data jobs, stores screenshot jobs and deletes the chunk's
 * events and logs.
 */
internal class SyncCurrentSessionUseCase(
    private val getSessionUseCase: GetSessionUseCase,
    private val updateSessionLastEventTimeUseCase: UpdateSessionLastEventTimeUseCase,
    private val checkSessionExpiredUseCase: CheckSessionExpiredUseCase,
    private val setSessionPartiallySentUseCase: SetSessionPartiallySentUseCase,
    private val buildDataBeaconsUseCase: BuildDataBeaconsUseCase,
    private val createSessionChunkUseCase: CreateSessionChunkUseCase,
    private val sendBeaconUseCase: SendBeaconUseCase,
    private val deleteEventsUseCase: DeleteEventsUseCase,
    private val deleteLogsUseCase: DeleteLogsUseCase,
    private val storeScreenshotJobUseCase: StoreScreenshotJobUseCase,
    private val saveDataJobUseCase: SaveDataJobUseCase,
    private val syncSessionScreenshotJobsUseCase: SyncSessionScreenshotJobsUseCase,
    private val sessionErrorHandler: SessionErrorHandler,
) : UseCaseNoResult<String> {
    override fun start(visitId: String) {
        when (
            val result: Result<Session, DataError> = getSessionUseCase.start(visitId)
        ) {
            is Success -> {
                val session = result.data
                // Any state other than FULL, such as a session still filling up, makes this call a
                // logged no-op.
                if (session.sessionState == SessionState.FULL) {
                    onGetSession(result.data)
                } else {
                    DTLogger.info("Current session is not full, ignoring current sync")
                }
            }
            is Error -> DTLogger.error("Error getting current session $visitId: ${result.error}")
        }
    }

    private fun onGetSession(session: Session) {
        val sessionChunk: SessionChunk? = createSessionChunkUseCase.start(session)
        // The session's last event time is moved to the chunk's end before sending. A null chunk
        // skips sending and only runs the expiry check, whose callback is then the empty default.
        sessionChunk?.let {
            updateSessionLastEventTimeUseCase.start(
                UpdateSessionLastEventTimeUseCase.Params(it.visitId, it.endTime),
            )
            // Check expiry against the session as it looks after this chunk's events
            checkExpired(session.copy(lastEventTime = it.endTime)) {
                onNotExpiredSession(it)
            }
        } ?: checkExpired(session)
    }

    private fun checkExpired(
        session: Session,
        onNotExpired: () -> Unit = {},
    ) {
        // A null answer counts as not expired, so only an explicit true routes to
        // handleExpiredError and suppresses the callback.
        val isExpired: Boolean? = checkSessionExpiredUseCase.start(session)
        if (isExpired == true) {
            sessionErrorHandler.handleExpiredError()
        } else {
            onNotExpired.invoke()
        }
    }

    private fun onNotExpiredSession(sessionChunk: SessionChunk) {
        when (
            val result:
                Result<MutableList<ByteArray>, BeaconSerializationError.BeaconSerialization> =
                buildDataBeaconsUseCase.start(
                    BuildDataBeaconsUseCase.Params(
                        sessionChunk,
                    ),
                )
        ) {
            is Success -> {
                // An empty list is logged and skipped, because sendDataBeaconsFromSession calls
                // first(), which would throw on an empty list.
                if (result.data.isNotEmpty()) {
                    sendDataBeaconsFromSession(result.data, sessionChunk)
                } else {
                    DTLogger.info("Serialized beacons are empty for sessionChunk ${sessionChunk.visitId}")
                }
            }
            is Error -> DTLogger.error(
                "Error building beacon for sessionChunk ${sessionChunk.visitId}: ${result.error}",
            )
        }
    }

    private fun sendDataBeaconsFromSession(
        dataBeaconList: MutableList<ByteArray>,
        sessionChunk: SessionChunk,
    ) {
        // Sends only the head of the list. If this first send fails, only the error handler runs,
        // and events, logs, screenshots and the remaining beacons are not touched here.
        val sendBeaconResult: Result<String, APIError> =
            sendBeaconUseCase.start(
                SendBeaconUseCase.Params(sessionChunk.visitId, dataBeaconList.first()),
            )
        when (sendBeaconResult) {
            is Success -> onSendBeaconSuccess(dataBeaconList, sessionChunk)
            is Error -> sessionErrorHandler.handleBeaconError(
                sendDescriptor = "Sending data beacon from session with visitId ${sessionChunk.visitId}",
                apiError = sendBeaconResult.error,
            )
        }
    }

    private fun onSendBeaconSuccess(
        dataBeaconList: MutableList<ByteArray>,
        sessionChunk: SessionChunk,
    ) {
        // Runs after every successful send, so the session is marked partially sent even when more
        // beacons follow.
        setSessionPartiallySentUseCase.start(sessionChunk.visitId)

        // Example with beacons [b1, b2, b3]: after b1 is sent, [b2, b3] goes to handleDataBeacons.
        // After b2, [b3] goes there. After b3 the size is 1, so the finish runs with
        // sendBeaconSucceed = true.
        if (dataBeaconList.size > 1) {
            // The first beacon was just sent, so remove it
            val dataBeaconListWithoutFirstDataBeacon = dataBeaconList.toMutableList()
            // The copy keeps the caller's list unchanged. ByteArray equality is by reference, so
            // remove drops exactly the head element.
            dataBeaconListWithoutFirstDataBeacon.remove(dataBeaconList.first())
            handleDataBeacons(dataBeaconListWithoutFirstDataBeacon, sessionChunk)
        } else {
            // No more beacons to send
            finishSyncSession(sessionChunk, true)
        }
    }

    /**
     * Unlike the first send, a failure here finishes the sync, with cleanup, before reporting the
     * error and keeping the unsent beacons.
     */
    private fun handleDataBeacons(
        dataBeaconList: MutableList<ByteArray>,
        sessionChunk: SessionChunk,
    ) {
        val sendBeaconResult: Result<String, APIError> =
            sendBeaconUseCase.start(
                SendBeaconUseCase.Params(sessionChunk.visitId, dataBeaconList.first()),
            )
        when (sendBeaconResult) {
            is Success -> onSendBeaconSuccess(dataBeaconList, sessionChunk)
            is Error -> {
                finishSyncSession(sessionChunk, sendBeaconSucceed = false)
                sessionErrorHandler.handleBeaconError(
                    sendDescriptor = "Sending data beacon from session with visitId ${sessionChunk.visitId}",
                    apiError = sendBeaconResult.error,
                )
                // The list still starts with the beacon that just failed. With [b2, b3], a failed
                // b2 saves both b2 and b3 as data jobs.
                onSendDataBeaconError(dataBeaconList, sessionChunk)
            }
        }
    }

    private fun finishSyncSession(
        sessionChunk: SessionChunk,
        sendBeaconSucceed: Boolean,
    ) {
        // Screenshot jobs are handled first, and then the chunk's events and logs are deleted
        // whether or not the last send succeeded.
        handleSessionScreenshots(sessionChunk, sendBeaconSucceed)
        deleteEventsUseCase.start(sessionChunk.events.toMutableList())
        deleteLogsUseCase.start(sessionChunk.logs)
    }

    private fun handleSessionScreenshots(
        sessionChunk: SessionChunk,
        sendBeaconSucceed: Boolean,
    ) {
        // Every screenshot in the chunk gets a job regardless of the send result. Only the
        // follow-up sync in the next check depends on success.
        sessionChunk.screenshots.forEach {
            createScreenshotJob(
                sessionChunk.visitId,
                sessionChunk.visitorId,
                it,
            )
        }

        if (sendBeaconSucceed) {
            syncSessionScreenshotJobsUseCase.start(sessionChunk.visitId)
        }
    }

    private fun onSendDataBeaconError(
        dataBeaconList: MutableList<ByteArray>,
        sessionChunk: SessionChunk,
    ) {
        // Keep the unsent data beacons as data jobs
        dataBeaconList.forEach { dataBeacon ->
            val dataJob = DataJob(numRetries = 1, beacon = dataBeacon, visitId = sessionChunk.visitId)
            // A failed save is only logged and does not stop the remaining beacons from being
            // saved, so one bad save loses just that beacon.
            val result: Result<DataJob, DataError> =
                saveDataJobUseCase.start(
                    SaveDataJobUseCase.SaveDataJobParams(dataJob = dataJob),
                )
            when (result) {
                is Success -> {}
                is Error -> DTLogger.error(
                    "Error saving data job for beacon ${sessionChunk.visitId}: ${result.error}",
                )
            }
        }
    }

    private fun createScreenshotJob(
        visitId: String,
        visitorId: String,
        screenshot: SessionChunk.ScreenshotInfo,
    ) {
        // The job is keyed by the screenshot's md5 and timestamp under this visit and visitor. A
        // storage error is logged and then ignored.
        val screenshotJob = ScreenshotJob(visitId, visitorId, screenshot.md5, screenshot.timestamp)
        val createScreenshotJobResult: Result<ScreenshotJob, DataError> =
            storeScreenshotJobUseCase.start(screenshotJob)

        when (createScreenshotJobResult) {
            is Success -> {}
            is Error -> DTLogger.error(
                "Error storing screenshot job for screenshot ${screenshot.md5}: ${createScreenshotJobResult.error}",
            )
        }
    }
}
