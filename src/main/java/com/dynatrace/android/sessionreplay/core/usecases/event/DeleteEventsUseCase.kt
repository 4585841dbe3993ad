package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result

internal class DeleteEventsUseCase(private val database: SessionReplayDatabase) : UseCase<List<Event>, Unit> {
    override fun start(params: List<Event>) {
        (storageResult { database.deleteEvents(params.map { it.id }) } as? Result.Error)?.let {
            DTLogger.error("Error deleting events: ${it.error}")
        }
    }
}
