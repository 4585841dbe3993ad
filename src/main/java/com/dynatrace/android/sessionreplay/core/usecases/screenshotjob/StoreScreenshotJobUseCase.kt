package com.dynatrace.android.sessionreplay.core.usecases.screenshotjob

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.ScreenshotJob

internal class StoreScreenshotJobUseCase : UseCase<ScreenshotJob, Result<ScreenshotJob, DataError>> {
    override fun start(params: ScreenshotJob): Result<ScreenshotJob, DataError> = TODO("area E")
}
