/*
 * Implements the configuration contract by turning each update into a persistence task, which is
 * enqueued on the task manager inside a block that the context executor hands a Context. The
 * shared state is trackingState.currentVisitId. createNewSession sets it, updateVisitId replaces
 * it, and isCurrentSession and updateCurrentSessionState read it. Replay parameters are derived
 * synchronously by combining the RUM session's privacy opt-ins with the server replay
 * configuration, then passing the result to the state or parameter calculator.
 */
package com.dynatrace.android.sessionreplay.core.manager

import android.content.Context
import com.dynatrace.android.agent.conf.ReplayConfiguration
import com.dynatrace.android.agent.conf.ServerConfiguration
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.VisitIdHelper
import com.dynatrace.android.sessionreplay.core.executor.TaskManager
import com.dynatrace.android.sessionreplay.core.executor.newSessionFlowTask
import com.dynatrace.android.sessionreplay.core.executor.resetEmergencyStopStatusTask
import com.dynatrace.android.sessionreplay.core.executor.saveServerConfigTask
import com.dynatrace.android.sessionreplay.core.executor.saveServerIdTask
import com.dynatrace.android.sessionreplay.core.executor.updateSessionStateTask
import com.dynatrace.android.sessionreplay.core.executor.updateVisitIdTask
import com.dynatrace.android.sessionreplay.core.manager.model.DeviceResolution
import com.dynatrace.android.sessionreplay.core.manager.model.ReplayServerConfig
import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerConfigurationUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionVisitIdUseCase
import com.dynatrace.android.sessionreplay.model.EventType
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.TrackingManager

internal class ConfigurationHandlerImpl(
    private val contextExecutor: ContextExecutor,
    private val trackingState: TrackingState,
    private val taskManager: TaskManager,
    private val deviceResolutionProvider: DeviceResolutionProvider,
    private val sessionStateConfigurationBuilder: SessionStateConfiguration.Builder,
    private val sessionStateCalculator: SessionStateCalculator,
    private val  srParamCalculator: SrParamCalculator
) : ConfigurationHandler {

    override fun updateServerId(serverId: Int) {
        contextExecutor.execute {
            taskManager.enqueueTask(it, saveServerIdTask(SaveServerIdUseCase.Params(serverId)))
        }
    }

    override fun updateServerConfiguration(replayServerConfig: ReplayServerConfig) {
        // The pixel copy flag is applied to the manager immediately, outside the executor block,
        // so it takes effect before the save task is even enqueued.
        SessionReplayManager.setPixelCopyEnabled(replayServerConfig.pixelCopyEnabled)
        contextExecutor.execute {
            taskManager.enqueueTask(
                it,
                saveServerConfigTask(
                    SaveServerConfigurationUseCase.Params(
                        serverId = replayServerConfig.serverId,
                        retentionTimeInMinutes = replayServerConfig.retentionTimeInMinutes,
                        maxBeaconSizeKb = replayServerConfig.maxBeaconSizeKb,
                        dataProtocolVersion = replayServerConfig.dataProtocolVersion,
                        selfMonitoring = replayServerConfig.selfMonitoring.selfmonitoring,
                        pixelCopyEnabled = replayServerConfig.pixelCopyEnabled
                    )
                )
            )
        }
    }

    override fun startSession(visitorId: Long, sessionId: Long, sequenceNumber: Int?) {
        // Within one executor block, the emergency stop reset is enqueued ahead of the new session
        // flow task. The session is then built from this Context's device resolution, and
        // createNewSession records its visit id as current before the flow task is enqueued.
        contextExecutor.execute { context ->
            taskManager.enqueueTask(context, resetEmergencyStopStatusTask())
            val deviceResolution = deviceResolutionProvider.getDeviceResolution(context)
            createNewSession(visitorId, sessionId, deviceResolution, sequenceNumber).also {
                taskManager.enqueueTask(context, newSessionFlowTask(it))
                // A generic start-session event is tracked once per started session, after its
                // flow task has been enqueued.
                TrackingManager.trackingApi.trackGenericEvent(EventType.GENERIC_START_SESSION.name)
            }
        }
    }

    /**
     * Rebuilds the visit id from the RUM session's visitor id, session id and sequence number, and
     * compares it with the id recorded when the session started or when the visit id was last
     * updated.
     */
    override fun isCurrentSession(rumSession: com.dynatrace.android.agent.data.Session) =
        VisitIdHelper(
            rumSession.visitorId,
            rumSession.sessionId,
            rumSession.sequenceNumber
        ).visitId == trackingState.currentVisitId

    override fun updateCurrentSessionState(sessionState: SessionState) {
        // Does nothing when no visit id is current, since the state update task is keyed by that
        // id.
        contextExecutor.execute { context ->
            trackingState.currentVisitId?.let { visitId ->
                taskManager.enqueueTask(
                    context,
                    updateSessionStateTask(
                        UpdateSessionStateUseCase.Params(
                            visitId,
                            sessionState
                        )
                    )
                )
            }
        }
    }

    override fun calculateSessionState(sessionStateConfig: SessionStateConfiguration): SessionState =
        sessionStateCalculator.calculate(sessionStateConfig)

    override fun calculateSrParameter(
        notificationType: SrParamCalculator.NotificationType,
        serverConfiguration: ServerConfiguration,
        rumSession: com.dynatrace.android.agent.data.Session,
        onFinish: (SessionStateConfiguration, String) -> Unit
    ) {
        // Requires the server configuration to carry a replay configuration. If it is null, the !!
        // throws NullPointerException and onFinish is never called.
        val replayConfig = serverConfiguration.replayConfiguration!!
        val sessionStateConfiguration = generateSessionStateConfig(rumSession, replayConfig)
        // onFinish runs on the caller's thread before this method returns, and receives the same
        // configuration that was passed to the parameter calculator.
        onFinish(sessionStateConfiguration, srParamCalculator.calculate(notificationType, sessionStateConfiguration))

    }

    /**
     * Builds the replay session record for a new visit. The visitor id string and visit id come
     * from VisitIdHelper, the dimensions come from the device resolution in height-then-width
     * order, and the state starts as RECORDING.
     */
    private fun createNewSession(
        visitorId: Long,
        sessionId: Long,
        deviceResolution: DeviceResolution,
        sequenceNumber: Int?
    ): Session = VisitIdHelper(
        visitorId,
        sessionId,
        sequenceNumber
    ).let { visitIdHelper ->
        Session(
            visitIdHelper.strVisitorId,
            visitIdHelper.visitId,
            deviceResolution.height,
            deviceResolution.width,
            false,
            false,
            null,
            SessionState.RECORDING
        ).also {
            // Setting the current visit id here is what later lets isCurrentSession,
            // updateCurrentSessionState and updateVisitId find this session.
            trackingState.currentVisitId = it.visitId
            DTLogger.info("Starting new session with visit id: ${it.visitId}")
        }
    }

    override fun updateVisitId(visitorId: Long, sessionId: Long, sequenceNumber: Int?) {
        val newVisitId = VisitIdHelper(visitorId, sessionId, sequenceNumber).visitId
        // Only acts when a visit id is already current. With none, the new id is computed and
        // discarded, so updateVisitId cannot start a session on its own.
        trackingState.currentVisitId?.also { currentVisitId ->
            DTLogger.info("Update new session with visit id $newVisitId")
            contextExecutor.execute {
                taskManager.enqueueTask(
                    it,
                    updateVisitIdTask(UpdateSessionVisitIdUseCase.Params(currentVisitId, newVisitId))
                )
                // The current id is replaced only after the update task has been enqueued, so the
                // task receives both the old and new ids. Until this block runs, readers of
                // currentVisitId still see the old id.
                trackingState.currentVisitId = newVisitId
            }
        }
    }

    private fun generateSessionStateConfig(
        rumSession: com.dynatrace.android.agent.data.Session,
        replayConfig: ReplayConfiguration
    ): SessionStateConfiguration {
        val crashReportingOptIn = rumSession.privacyRules.privacySettings.isCrashReportingOptedIn
        val crashReplayOptIn = rumSession.privacyRules.privacySettings.isCrashReplayOptedIn
        val screenRecordOptIn = rumSession.privacyRules.privacySettings.isScreenRecordOptedIn
        // The same builder instance is reused on every call. These seven fields are set each time,
        // so none of them keeps a value from an earlier call.
        return sessionStateConfigurationBuilder
            .withCrashReportingOptIn(crashReportingOptIn)
            .withCrashOptIn(crashReplayOptIn)
            .withScreenRecordOptIn(screenRecordOptIn)
            .withFullSessionConfigReceived(replayConfig.fullSessionConfigReceived)
            .withCapture(replayConfig.isCaptureOn)
            .withCrashEnabled(replayConfig.crashesEnabled)
            .withTrafficControlPercentage(replayConfig.trafficControlPercentage)
            .build()
    }
}
