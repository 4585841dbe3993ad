/*
 * Writes a new last event time into one visit's stored session, reporting any storage failure
 * through SaveLogUseCase rather than returning it.
 */
package com.dynatrace.android.sessionreplay.core.usecases.session

import android.content.ContentValues
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase

internal class UpdateSessionLastEventTimeUseCase(
    private val database: SessionReplayDatabase,
    private val saveLogUseCase: SaveLogUseCase,
) : UseCase<UpdateSessionLastEventTimeUseCase.Params, Unit> {
    data class Params(val visitId: String, val lastEventTime: Long) : UseCase.Params()

    override fun start(params: Params) {
        /**
         * Only LAST_EVENT_TIME is set, so other columns keep their stored values;
         * CheckSessionExpiredUseCase measures a session's age from this time.
         */
        val values = ContentValues().apply { put(SessionReplayDatabase.LAST_EVENT_TIME, params.lastEventTime) }
        saveLogUseCase.storing(params.visitId, "Error updating last event time of session ${params.visitId}") {
            database.updateSession(params.visitId, values)
        }
    }
}
