package com.dynatrace.android.sessionreplay.core.executor

import android.content.Context

/**
 * A piece of background work that needs the application context.
 */
internal fun interface Task {
    fun run(context: Context)
}

internal class TaskManager {
    fun enqueueTask(context: Context, task: Task) {
        TODO("area D")
    }
}
