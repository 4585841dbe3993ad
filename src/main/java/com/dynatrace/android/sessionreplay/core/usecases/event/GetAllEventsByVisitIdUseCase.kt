/*
 * Reads one visit's stored events; on a read error it returns an empty list, so callers cannot
 * tell a failed read from a visit without events.
 */
package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result

/**
 * The stored events of a visit; none when they cannot be read.
 */
internal class GetAllEventsByVisitIdUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<String, List<Event>> {
    override fun start(params: String): List<Event> =
        when (val result = storageResult { database.getEvents(params) }) {
            is Result.Success -> result.data
            is Result.Error -> emptyList<Event>().also {
                // The failure is reported through SaveLogUseCase under the visit id, so with
                // self-monitoring on it is also stored as that visit's log.
                saveLogUseCase.start(SaveLogUseCase.Params(params, "Error reading events of $params: ${result.error}"))
            }
        }
}
