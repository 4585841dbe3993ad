package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result

internal class DeleteEventsUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<List<Event>, Unit> {
    override fun start(params: List<Event>) {
        (storageResult { database.deleteEvents(params.map { it.id }) } as? Result.Error)?.let { error ->
            params.firstOrNull()?.let { saveLogUseCase.start(SaveLogUseCase.Params(it.visitId, "Error deleting events: ${error.error}")) }
        }
    }
}
