package com.dynatrace.android.sessionreplay.core.usecases.sync

import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCaseNoResult
import com.dynatrace.android.sessionreplay.core.usecases.beacon.CollectorClient
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.ScreenshotJob
import java.io.IOException

/**
 * Uploads the screenshots waiting for a visit, at `screenshot?app=..&visit=..&md5=..`, then drops
 * each uploaded job, and its file once no job of any visit holds it. A failed upload keeps its job
 * for the next sync; a job whose file is gone is dropped.
 */
internal class SyncSessionScreenshotJobsUseCase(
    private val database: SessionReplayDatabase,
    private val screenshotStore: ScreenshotStore,
    private val collectorClient: CollectorClient,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCaseNoResult<String> {
    override fun start(params: String) {
        // Jobs sharing an md5 are uploaded once. drop removes only the uploaded job, so the others
        // stay stored and are uploaded again at a later sync.
        when (val result = storageResult { database.getScreenshotJobs(params) }) {
            is Result.Success -> result.data.distinctBy { it.md5 }.forEach(::upload)
            is Result.Error -> log(params, "Error reading screenshot jobs of $params: ${result.error}")
        }
    }

    /**
     * Uploads the waiting screenshots of each visit other than [currentVisitId] that has no data
     * job left.
     */
    fun startWaiting(currentVisitId: String) =
        storageResult { database.getScreenshotJobVisitsWithoutDataJobs() }.getOrNull().orEmpty().minus(currentVisitId).forEach(::start)

    private fun upload(job: ScreenshotJob) {
        // A missing or unreadable file cannot be uploaded later either, so its job is dropped
        // rather than kept.
        val png = try {
            screenshotStore.file(job.md5).readBytes()
        } catch (e: IOException) {
            log(job.visitId, "Screenshot ${job.md5} is gone: $e")
            drop(job)
            return
        }
        when (val result = collectorClient.post("screenshot", listOf("visit" to job.visitId, "md5" to job.md5), png, "image/png")) {
            is Result.Success -> drop(job)
            is Result.Error -> log(job.visitId, "Error uploading screenshot ${job.md5}: ${result.error}")
        }
    }

    private fun drop(job: ScreenshotJob) {
        saveLogUseCase.storing(job.visitId, "Error deleting screenshot job ${job.md5}") { database.deleteScreenshotJob(job) }
        // The file stays when another job still names this md5, and also when that check fails, so
        // a shared file is never deleted early.
        if (storageResult { database.hasScreenshotJob(job.md5) }.getOrNull() == false) screenshotStore.delete(job.md5)
    }

    /**
     * Read failures and upload errors are reported for the visit, not returned.
     */
    private fun log(visitId: String, message: String) = saveLogUseCase.start(SaveLogUseCase.Params(visitId, message))
}
