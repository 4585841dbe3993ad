package com.dynatrace.android.sessionreplay.core.manager

/**
 * Counts consecutive send failures.
 */
internal class RetryManager {
    fun manageRetry(onMaxRetries: () -> Unit, onRetry: () -> Unit) {
        TODO("area E")
    }
}
