package com.dynatrace.android.sessionreplay.core.manager.model

/**
 * The inputs the session state is calculated from: the user's opt-ins from the agent session and
 * the capture settings from the replay configuration.
 */
data class SessionStateConfiguration(
    val crashReportingOptIn: Boolean,
    val crashOptIn: Boolean,
    val screenRecordOptIn: Boolean,
    val fullSessionConfigReceived: Boolean,
    val capture: Boolean,
    val crashEnabled: Boolean,
    val trafficControlPercentage: Int,
) {
    class Builder {
        private var crashReportingOptIn = false
        private var crashOptIn = false
        private var screenRecordOptIn = false
        private var fullSessionConfigReceived = false
        private var capture = false
        private var crashEnabled = false
        private var trafficControlPercentage = 0

        fun withCrashReportingOptIn(optIn: Boolean) = apply { crashReportingOptIn = optIn }

        fun withCrashOptIn(optIn: Boolean) = apply { crashOptIn = optIn }

        fun withScreenRecordOptIn(optIn: Boolean) = apply { screenRecordOptIn = optIn }

        fun withFullSessionConfigReceived(received: Boolean) = apply { fullSessionConfigReceived = received }

        fun withCapture(captureOn: Boolean) = apply { capture = captureOn }

        fun withCrashEnabled(enabled: Boolean) = apply { crashEnabled = enabled }

        fun withTrafficControlPercentage(percentage: Int) = apply { trafficControlPercentage = percentage }

        fun build() = SessionStateConfiguration(
            crashReportingOptIn,
            crashOptIn,
            screenRecordOptIn,
            fullSessionConfigReceived,
            capture,
            crashEnabled,
            trafficControlPercentage,
        )
    }
}
