package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Result

internal class UpdateSessionLastEventTimeUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<UpdateSessionLastEventTimeUseCase.Params, Unit> {
    data class Params(val visitId: String, val lastEventTime: Long) : UseCase.Params()

    override fun start(params: Params) {
        val values = ContentValues().apply { put(SessionReplayDatabase.LAST_EVENT_TIME, params.lastEventTime) }
        (storageResult { database.updateSession(params.visitId, values) } as? Result.Error)?.let {
            saveLogUseCase.start(SaveLogUseCase.Params(params.visitId, "Error updating last event time of session ${params.visitId}: ${it.error}"))
        }
    }
}
