/*
 * Looks up one session by visit id and gives callers either the Session or a DataError.
 */
package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Session

/**
 * The stored session of a visit; NotFound when there is none.
 */
internal class GetSessionUseCase(private val database: SessionReplayDatabase) : UseCase<String, Result<Session, DataError>> {
    /**
     * A null row from getSession becomes Error(NotFound), while a storage failure passes through
     * unchanged, so the DataError subtype tells an absent session from an unreadable one.
     */
    override fun start(params: String): Result<Session, DataError> =
        when (val result = storageResult { database.getSession(params) }) {
            is Result.Success -> result.data?.let { Result.Success(it) } ?: Result.Error(DataError.NotFound)
            is Result.Error -> result
        }
}
