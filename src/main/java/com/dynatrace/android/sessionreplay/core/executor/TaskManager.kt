package com.dynatrace.android.sessionreplay.core.executor

import android.content.Context

/**
 * A piece of background work that needs the application context.
 */
internal fun interface Task {
    fun run(context: Context)
}

internal class TaskManager {
    /**
     * Called on the ContextExecutor thread, so running the task right away keeps every task in
     * the order it was enqueued.
     */
    fun enqueueTask(context: Context, task: Task) {
        // There is no queue here: the task runs on the caller's thread, and any exception goes to
        // the caller.
        task.run(context)
    }
}
