// Stand-in for the monitoring agent's logger; writes to android.util.Log. The agent switches its
// debug logging on and off.
package com.dynatrace.android.logging

import android.util.Log

object DTLogger {
    private const val TAG = "dtxSessionReplay"

    /**
     * The agent's debug logging switch; debug-only helpers act while it is on.
     */
    @Volatile
    var debugLogging: Boolean = false

    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(message: String) {
        Log.e(TAG, message)
    }

    fun tracking(message: String) {
        if (debugLogging) Log.d(TAG, message)
    }
}
