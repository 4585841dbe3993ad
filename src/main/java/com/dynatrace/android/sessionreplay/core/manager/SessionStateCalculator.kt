package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.model.SessionState
import kotlin.random.Random

internal class SessionStateCalculator {
    /**
     * FULL when capture is on, screen recording is opted in, the full configuration arrived and
     * the traffic-control draw (0 to 99) falls under the percentage; otherwise CRASH when crash
     * replay is allowed (capture on, crashes enabled and both crash opt-ins given); else STOPPED.
     */
    fun calculate(sessionStateConfiguration: SessionStateConfiguration): SessionState =
        with(sessionStateConfiguration) {
            when {
                capture && screenRecordOptIn && fullSessionConfigReceived &&
                    Random.nextInt(PERCENT) < trafficControlPercentage -> SessionState.FULL
                capture && crashEnabled && crashReportingOptIn && crashOptIn -> SessionState.CRASH
                else -> SessionState.STOPPED
            }
        }

    private companion object {
        const val PERCENT = 100
    }
}
