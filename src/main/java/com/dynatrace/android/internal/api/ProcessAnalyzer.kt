package com.dynatrace.android.internal.api

import android.app.Application
import android.os.Build
import java.io.File

/**
 * Tells whether the running process is the app's main process: other processes of an app are
 * named after it with a ':' suffix.
 */
internal class ProcessAnalyzer {
    /**
     * A name like "app:sync" contains ':', so it counts as another process.
     */
    fun isInternalProcess(): Boolean = !processName().contains(PROCESS_SUFFIX_SEPARATOR)

    private fun processName(): String =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            Application.getProcessName()
        } else {
            // cmdline ends in NUL bytes, which would otherwise stay in the name.
            File("/proc/self/cmdline").readText().trimEnd('\u0000')
        }

    private companion object {
        const val PROCESS_SUFFIX_SEPARATOR = ':'
    }
}
