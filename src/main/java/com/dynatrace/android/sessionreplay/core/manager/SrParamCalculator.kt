package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration

/**
 * Builds the replay parameter the agent adds to its own beacons: why it is asked for, and every
 * input the session state is calculated from.
 */
class SrParamCalculator {
    fun calculate(notificationType: NotificationType, sessionStateConfiguration: SessionStateConfiguration): String =
        with(sessionStateConfiguration) {
            listOf(
                "nt" to notificationType.ordinal,
                "cp" to capture.flag,
                "sr" to screenRecordOptIn.flag,
                "fc" to fullSessionConfigReceived.flag,
                "ce" to crashEnabled.flag,
                "cr" to crashReportingOptIn.flag,
                "co" to crashOptIn.flag,
                "tc" to trafficControlPercentage,
            ).joinToString(SEPARATOR) { (key, value) -> "$key$value" }
        }

    private val Boolean.flag: Int
        get() = if (this) 1 else 0

    /**
     * Why the agent asks for the parameter.
     */
    enum class NotificationType {
        SESSION_START,
        CONFIGURATION_UPDATE,
    }

    private companion object {
        const val SEPARATOR = "_"
    }
}
