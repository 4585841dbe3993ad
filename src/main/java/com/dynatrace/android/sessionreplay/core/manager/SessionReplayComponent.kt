package com.dynatrace.android.sessionreplay.core.manager

import android.app.Application
import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.configuration.ConfigurationController
import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.executor.TaskManager
import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.core.observer.CoreTrackingObserver
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerConfigurationUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.SaveEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.SaveSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionVisitIdUseCase

/**
 * The core graph: the store, the configuration, the executors and the use cases, each built once.
 */
internal class SessionReplayComponent(application: Application) {
    val configurationController = ConfigurationController(application)
    val database = SessionReplayDatabase(application)
    val screenshotStore = ScreenshotStore(application)
    val trackingState = TrackingState()
    val contextExecutor = ContextExecutor(application)
    val taskManager = TaskManager()

    val saveSessionUseCase = SaveSessionUseCase(database)
    val saveLogUseCase = SaveLogUseCase(database, configurationController)
    val saveServerIdUseCase = SaveServerIdUseCase(configurationController)
    val saveServerConfigurationUseCase = SaveServerConfigurationUseCase(configurationController)
    val updateSessionStateUseCase = UpdateSessionStateUseCase(database)
    val updateSessionVisitIdUseCase = UpdateSessionVisitIdUseCase(database)

    val coreObserver = CoreTrackingObserver(
        contextExecutor,
        trackingState,
        taskManager,
        screenshotStore,
        SaveEventUseCase(database),
        saveLogUseCase,
    )
    val sessionStopper = SessionStopper(trackingState, updateSessionStateUseCase)

    val configurationHandler: ConfigurationHandler = ConfigurationHandlerImpl(
        contextExecutor,
        trackingState,
        taskManager,
        DeviceResolutionProvider(),
        SessionStateConfiguration.Builder(),
        SessionStateCalculator(),
        SrParamCalculator(),
    )
}
