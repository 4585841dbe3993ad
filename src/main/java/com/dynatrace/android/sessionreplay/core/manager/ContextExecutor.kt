package com.dynatrace.android.sessionreplay.core.manager

import android.content.Context
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

/**
 * One background thread, holding the application context, where all storing and sending runs in
 * order.
 */
internal class ContextExecutor(context: Context) {
    /**
     * Keeping only the application context means the thread holds no Activity.
     */
    private val applicationContext: Context = context.applicationContext
    /**
     * With a single thread, blocks run one at a time in the order they were submitted; a block
     * that throws ends only itself, and the executor starts a new thread.
     */
    private val executor: ExecutorService = Executors.newSingleThreadExecutor()

    fun execute(block: (Context) -> Unit) {
        executor.execute { block(applicationContext) }
    }
}
