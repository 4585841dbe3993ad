package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.model.SessionState

internal class SessionStateCalculator {
    fun calculate(sessionStateConfiguration: SessionStateConfiguration): SessionState = TODO("area D")
}
