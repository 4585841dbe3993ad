/*
 * Deletes a batch of stored events by id in one database call, reporting any storage failure
 * instead of returning it.
 */
package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Event

internal class DeleteEventsUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<List<Event>, Unit> {
    override fun start(params: List<Event>) {
        // An empty list returns here without touching storage; otherwise the first event's visit
        // id labels any failure for the whole batch.
        val visitId = params.firstOrNull()?.visitId ?: return
        saveLogUseCase.storing(visitId, "Error deleting events") { database.deleteEvents(params.map { it.id }) }
    }
}
