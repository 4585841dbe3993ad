package com.dynatrace.android.sessionreplay.core.manager

import android.content.Context

/**
 * One background thread, holding the application context, where all storing and sending runs in
 * order.
 */
internal class ContextExecutor(context: Context) {
    fun execute(block: (Context) -> Unit) {
        TODO("area C")
    }
}
