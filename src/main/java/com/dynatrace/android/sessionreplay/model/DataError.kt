package com.dynatrace.android.sessionreplay.model

sealed class DataError {
    /**
     * No stored row matches the given key.
     */
    data object NotFound : DataError()

    /**
     * message comes from the storage failure and may be null.
     */
    data class StorageError(val message: String?) : DataError()
}
