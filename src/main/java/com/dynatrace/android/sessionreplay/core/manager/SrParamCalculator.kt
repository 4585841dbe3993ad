package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration

/**
 * Builds the replay parameter the agent adds to its own beacons.
 */
class SrParamCalculator {
    fun calculate(notificationType: NotificationType, sessionStateConfiguration: SessionStateConfiguration): String =
        TODO("area D")

    /**
     * Why the agent asks for the parameter.
     */
    enum class NotificationType {
        SESSION_START,
        CONFIGURATION_UPDATE,
    }
}
