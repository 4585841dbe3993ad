package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase

/**
 * Moves the session of the current visit, with its events, logs and jobs, to the new visit id.
 */
internal class UpdateSessionVisitIdUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<UpdateSessionVisitIdUseCase.Params, Unit> {
    data class Params(val currentVisitId: String, val newVisitId: String) : UseCase.Params()

    override fun start(params: Params) {
        /**
         * A failure is reported under the current visit id, since the rename may not have
         * happened. Nothing is returned, so callers cannot tell it failed.
         */
        saveLogUseCase.storing(params.currentVisitId, "Error renaming session ${params.currentVisitId}") {
            database.renameVisit(params.currentVisitId, params.newVisitId)
        }
    }
}
