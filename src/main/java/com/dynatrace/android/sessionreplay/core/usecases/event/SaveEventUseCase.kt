/*
 * Inserts one event and gives back the id the database assigns, with storage failures folded into
 * a DataError result.
 */
package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Event
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Stores an event and returns its new id.
 */
internal class SaveEventUseCase(private val database: SessionReplayDatabase) : UseCase<Event, Result<Long, DataError>> {
    /**
     * The event passed in keeps its own id field; only the returned value carries the stored id.
     */
    override fun start(params: Event): Result<Long, DataError> = storageResult { database.insertEvent(params) }
}
