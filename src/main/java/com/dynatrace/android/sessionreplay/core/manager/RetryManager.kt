package com.dynatrace.android.sessionreplay.core.manager

/**
 * Counts consecutive send failures: the third in a row calls onMaxRetries and starts a new count,
 * earlier ones call onRetry. A successful send ends the run through [reset].
 */
internal class RetryManager {
    private var failures = 0

    fun manageRetry(onMaxRetries: () -> Unit, onRetry: () -> Unit) {
        failures++
        if (failures >= MAX_RETRIES) {
            // The count is reset before the callback, so a failure reported from inside
            // onMaxRetries starts a new count.
            failures = 0
            onMaxRetries()
        } else {
            onRetry()
        }
    }

    fun reset() {
        failures = 0
    }

    private companion object {
        const val MAX_RETRIES = 3
    }
}
