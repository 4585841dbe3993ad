/*
 * Inserts a session into storage and returns the same object on success, with failures folded into
 * a DataError result.
 */
package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Session

internal class SaveSessionUseCase(private val database: SessionReplayDatabase) : UseCase<Session, Result<Session, DataError>> {
    override fun start(params: Session): Result<Session, DataError> =
        storageResult {
            database.insertSession(params)
            // The passed session is returned as it is; the return value of insertSession is
            // discarded.
            params
        }
}
