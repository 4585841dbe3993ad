package com.dynatrace.android.sessionreplay.core.usecases.sync

/**
 * Drops everything waiting to be sent: events, logs, screenshot and data jobs, screenshot files.
 */
internal class DeleteAllSyncDataUseCase {
    fun start() {
        TODO("area E")
    }
}
