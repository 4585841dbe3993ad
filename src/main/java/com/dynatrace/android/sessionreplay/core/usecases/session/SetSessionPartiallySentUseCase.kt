package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Marks the session of a visit as partially sent: some of its data reached the server.
 */
internal class SetSessionPartiallySentUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<String, Unit> {
    override fun start(params: String) {
        val values = ContentValues().apply { put(SessionReplayDatabase.PARTIALLY_SENT, true) }
        (storageResult { database.updateSession(params, values) } as? Result.Error)?.let {
            saveLogUseCase.start(SaveLogUseCase.Params(params, "Error marking session $params partially sent: ${it.error}"))
        }
    }
}
