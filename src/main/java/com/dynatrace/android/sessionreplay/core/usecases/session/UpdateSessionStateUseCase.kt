/*
 * Changes the stored state of one visit's session, reporting a storage failure against that visit
 * instead of returning it.
 */
package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.model.SessionState

internal class UpdateSessionStateUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<UpdateSessionStateUseCase.Params, Unit> {
    data class Params(val visitId: String, val sessionState: SessionState) : UseCase.Params()

    override fun start(params: Params) {
        /**
         * The state is stored as its enum name, so renaming a SessionState constant changes the
         * stored text; other columns are left as they are.
         */
        val values = ContentValues().apply { put(SessionReplayDatabase.STATE, params.sessionState.name) }
        saveLogUseCase.storing(params.visitId, "Error updating state of session ${params.visitId}") {
            database.updateSession(params.visitId, values)
        }
    }
}
