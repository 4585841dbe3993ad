package com.dynatrace.android.internal.api

/**
 * Tells whether the running process is the app's main process.
 */
internal class ProcessAnalyzer {
    fun isInternalProcess(): Boolean = TODO("area D")
}
