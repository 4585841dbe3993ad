/*
 * Stores a screenshot job for a later upload and gives back the same job when the insert succeeds.
 */
package com.dynatrace.android.sessionreplay.core.usecases.screenshotjob

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.ScreenshotJob

internal class StoreScreenshotJobUseCase(
    private val database: SessionReplayDatabase,
) : UseCase<ScreenshotJob, Result<ScreenshotJob, DataError>> {
    override fun start(params: ScreenshotJob): Result<ScreenshotJob, DataError> =
        storageResult {
            database.insertScreenshotJob(params)
            // The job itself is returned, since it has no generated id to fill in and the return
            // value of insertScreenshotJob is discarded.
            params
        }
}
