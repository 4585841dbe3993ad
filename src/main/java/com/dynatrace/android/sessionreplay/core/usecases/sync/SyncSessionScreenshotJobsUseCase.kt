package com.dynatrace.android.sessionreplay.core.usecases.sync

import com.dynatrace.android.sessionreplay.core.usecases.UseCaseNoResult

/**
 * Uploads the screenshots waiting for a visit, then drops each job and its file.
 */
internal class SyncSessionScreenshotJobsUseCase : UseCaseNoResult<String> {
    override fun start(params: String) {
        TODO("area E")
    }
}
