/*
 * Clears the pending sync rows in the database, then the files in the screenshot store.
 */
package com.dynatrace.android.sessionreplay.core.usecases.sync

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Drops everything waiting to be sent: events, logs, screenshot and data jobs, screenshot files.
 */
internal class DeleteAllSyncDataUseCase(
    private val database: SessionReplayDatabase,
    private val screenshotStore: ScreenshotStore,
) {
    fun start() {
        (storageResult { database.deleteAllSyncData() } as? Result.Error)?.let {
            // No visit id is at hand here, so the failure goes only to the logger and not to any
            // visit's stored logs.
            DTLogger.error("Error deleting sync data: ${it.error}")
        }
        // Runs even when the database step failed.
        screenshotStore.deleteAll()
    }
}
