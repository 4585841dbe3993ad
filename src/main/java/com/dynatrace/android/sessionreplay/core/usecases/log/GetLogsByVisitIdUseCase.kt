/*
 * Reads the logs stored for one visit and returns the storage outcome as a Result, leaving
 * failures to the caller.
 */
package com.dynatrace.android.sessionreplay.core.usecases.log

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result

internal class GetLogsByVisitIdUseCase(private val database: SessionReplayDatabase) :
    UseCase<GetLogsByVisitIdUseCase.Params, Result<List<Log>, DataError>> {
    data class Params(val visitId: String) : UseCase.Params()

    /**
     * Unlike the event reader, nothing is logged here on error; a Success may hold an empty list.
     */
    override fun start(params: Params): Result<List<Log>, DataError> = storageResult { database.getLogs(params.visitId) }
}
