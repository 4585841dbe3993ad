package com.dynatrace.android.sessionreplay.core.usecases.log

import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.configuration.TenantConfiguration
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.data.storageResult
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Reports a failure met for a known visit; while self-monitoring is on it is also kept as a log of
 * that visit, to be sent with its next chunk.
 */
internal class SaveLogUseCase(
    private val database: SessionReplayDatabase,
    private val tenantConfiguration: TenantConfiguration,
) : UseCase<SaveLogUseCase.Params, Unit> {
    data class Params(val visitId: String, val message: String) : UseCase.Params()

    /**
     * Runs a store operation for the visit; a failure is reported with the message and the error.
     */
    inline fun storing(visitId: String, failure: String, operation: () -> Unit) {
        (storageResult(operation) as? Result.Error)?.let { start(Params(visitId, "$failure: ${it.error}")) }
    }

    override fun start(params: Params) {
        // Every failure goes to the device log, whether self-monitoring is on or not.
        DTLogger.error(params.message)
        // Any nonzero flag turns on storing. A failed log write is dropped rather than reported,
        // because reporting goes through this same method.
        if (tenantConfiguration.selfMonitoringFlags != 0) {
            storageResult { database.insertLog(Log(params.visitId, params.message, System.currentTimeMillis())) }
        }
    }
}
