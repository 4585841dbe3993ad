package com.dynatrace.android.sessionreplay.core.usecases.log

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Log

/**
 * Drops the logs a sent chunk carried, so each log goes out once.
 */
internal class DeleteLogsUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<Set<Log>, Unit> {
    override fun start(params: Set<Log>) {
        // An empty set deletes nothing; one log's visit id is used for any failure report.
        val visitId = params.firstOrNull()?.visitId ?: return
        saveLogUseCase.storing(visitId, "Error deleting logs") { database.deleteLogs(params) }
    }
}
