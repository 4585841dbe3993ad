// Stand-in for the monitoring agent's session and its privacy rules, which the agent hands in;
// only the members this library reads.
package com.dynatrace.android.agent.data

class Session(
    val visitorId: Long,
    val sessionId: Long,
    val sequenceNumber: Int?,
    val privacyRules: PrivacyRules,
) {
    class PrivacyRules(val privacySettings: PrivacySettings)

    class PrivacySettings(
        val isCrashReportingOptedIn: Boolean,
        val isCrashReplayOptedIn: Boolean,
        val isScreenRecordOptedIn: Boolean,
    )
}
