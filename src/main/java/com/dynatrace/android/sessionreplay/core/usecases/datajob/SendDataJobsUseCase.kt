package com.dynatrace.android.sessionreplay.core.usecases.datajob

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.manager.SessionErrorHandler
import com.dynatrace.android.sessionreplay.core.usecases.beacon.SendBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Resends the saved data jobs in the order they were saved and deletes each one that arrives. The
 * first failure goes to the error handler and leaves that job and the later ones for the next sync.
 */
internal class SendDataJobsUseCase(
    private val database: SessionReplayDatabase,
    private val sendBeaconUseCase: SendBeaconUseCase,
    private val sessionErrorHandler: SessionErrorHandler,
    private val saveLogUseCase: SaveLogUseCase,
) {
    fun start() {
        // When the jobs cannot be read, nothing is sent this time and the error is only logged.
        val jobs = when (val result = storageResult { database.getDataJobs() }) {
            is Result.Success -> result.data
            is Result.Error -> {
                DTLogger.error("Error reading data jobs: ${result.error}")
                return
            }
        }
        for (job in jobs) {
            when (val result = sendBeaconUseCase.start(SendBeaconUseCase.Params(job.visitId, job.beacon))) {
                is Result.Success -> saveLogUseCase.storing(job.visitId, "Error deleting data job ${job.id}") {
                    database.deleteDataJob(job.id)
                }
                is Result.Error -> {
                    // Returning here leaves this job and every later one stored, so the next sync
                    // retries them in the same order.
                    sessionErrorHandler.handleBeaconError("Resending data job ${job.id} of visit ${job.visitId}", result.error)
                    return
                }
            }
        }
    }
}
