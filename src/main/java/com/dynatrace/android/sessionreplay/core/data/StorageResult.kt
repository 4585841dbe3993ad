package com.dynatrace.android.sessionreplay.core.data

import android.database.SQLException
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Runs a store operation, turning a database failure into a storage error.
 */
internal inline fun <T> storageResult(operation: () -> T): Result<T, DataError> =
    try {
        Result.Success(operation())
    } catch (e: SQLException) {
        // Only SQLException is caught; any other exception is passed on.
        Result.Error(DataError.StorageError(e.message))
    }
