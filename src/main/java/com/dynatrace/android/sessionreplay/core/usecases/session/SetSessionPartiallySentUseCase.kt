package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase

/**
 * Marks the session of a visit as partially sent: some of its data reached the server.
 */
internal class SetSessionPartiallySentUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<String, Unit> {
    override fun start(params: String) {
        // Only the partially-sent column is written, and the rest of the row keeps its values. A
        // failure is reported for the visit, not returned.
        val values = ContentValues().apply { put(SessionReplayDatabase.PARTIALLY_SENT, true) }
        saveLogUseCase.storing(params, "Error marking session $params partially sent") { database.updateSession(params, values) }
    }
}
