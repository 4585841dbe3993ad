package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.SessionState

internal class UpdateSessionStateUseCase(
    private val database: SessionReplayDatabase,
) : UseCase<UpdateSessionStateUseCase.Params, Unit> {
    data class Params(val visitId: String, val sessionState: SessionState) : UseCase.Params()

    override fun start(params: Params) {
        val values = ContentValues().apply { put(SessionReplayDatabase.STATE, params.sessionState.name) }
        (storageResult { database.updateSession(params.visitId, values) } as? Result.Error)?.let {
            DTLogger.error("Error updating state of session ${params.visitId}: ${it.error}")
        }
    }
}
