package com.dynatrace.android.sessionreplay.core.manager

/**
 * Stops recording the current session; an emergency stop holds until it is reset.
 */
internal class SessionStopper {
    fun run(isEmergency: Boolean) {
        TODO("area D")
    }
}
