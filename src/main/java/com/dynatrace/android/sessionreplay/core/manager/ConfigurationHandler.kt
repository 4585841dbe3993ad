/*
 * Declares the contract for session replay configuration: starting a session and tracking its
 * visit id, and persisting the server id, server settings and session state. It also covers
 * deriving a session state or a replay parameter string from privacy opt-ins and server replay
 * settings.
 */
package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.agent.conf.ServerConfiguration
import com.dynatrace.android.agent.data.Session
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.model.SessionState

interface ConfigurationHandler {
    fun startSession(visitorId: Long, sessionId: Long, sequenceNumber: Int?)

    fun isCurrentSession(rumSession: Session): Boolean

    fun updateCurrentSessionState(sessionState: SessionState)

    fun updateServerConfiguration(replayServerConfig: ReplayServerConfig)

    fun updateServerId(serverId: Int)

    fun updateVisitId(visitorId: Long, sessionId: Long, sequenceNumber: Int?)

    fun calculateSessionState(sessionStateConfig: SessionStateConfiguration): SessionState

    /**
     * Hands its result to onFinish as the built configuration plus the computed parameter string,
     * rather than returning a value.
     */
    fun calculateSrParameter(
        notificationType: SrParamCalculator.NotificationType,
        serverConfiguration: ServerConfiguration,
        rumSession: Session,
        onFinish: (SessionStateConfiguration, String) -> Unit
    )
}
