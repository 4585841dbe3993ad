package com.dynatrace.android.sessionreplay.core.usecases.datajob

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.DataJob
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Keeps an unsent beacon to be sent again at the next sync; returns the job with its new id.
 */
internal class SaveDataJobUseCase(
    private val database: SessionReplayDatabase,
) : UseCase<SaveDataJobUseCase.SaveDataJobParams, Result<DataJob, DataError>> {
    class SaveDataJobParams(val dataJob: DataJob) : UseCase.Params()

    /**
     * A storage failure comes back as an error, and no job is returned.
     */
    override fun start(params: SaveDataJobParams): Result<DataJob, DataError> =
        storageResult {
            val job = params.dataJob
            /**
             * The job is rebuilt with the row id the insert returned, because the passed job's id
             * is not the stored one (by default 0). Visit, beacon and retry count carry over.
             */
            DataJob(database.insertDataJob(job), job.visitId, job.beacon, job.numRetries)
        }
}
