/*
 * Builds, once per instance, the object graph of the replay core. The database, screenshot store,
 * tracking state, executor and task manager are created first and passed to every part that needs
 * them, so all share one store and one state. Properties initialise top to bottom, so a value can
 * only be handed to something declared below it; the reason beacon provider is the one exception.
 * The sync region wires the use cases that turn stored events into beacons. coreObserver,
 * sessionStopper and configurationHandler are where recording, stopping and configuration come in.
 */
package com.dynatrace.android.sessionreplay.core.manager

import android.app.Application
import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.configuration.ConfigurationController
import com.dynatrace.android.sessionreplay.core.data.ScreenshotStore
import com.dynatrace.android.sessionreplay.core.data.SessionReplayDatabase
import com.dynatrace.android.sessionreplay.core.executor.TaskManager
import com.dynatrace.android.sessionreplay.core.manager.model.SessionStateConfiguration
import com.dynatrace.android.sessionreplay.core.observer.CoreTrackingObserver
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildDataBeaconsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.BuildReasonBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.beacon.CollectorClient
import com.dynatrace.android.sessionreplay.core.usecases.beacon.SendBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerConfigurationUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.datajob.SaveDataJobUseCase
import com.dynatrace.android.sessionreplay.core.usecases.datajob.SendDataJobsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.DeleteEventsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.GetAllEventsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.event.SaveEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.DeleteLogsUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.GetLogsByVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.log.SaveLogUseCase
import com.dynatrace.android.sessionreplay.core.usecases.screenshotjob.StoreScreenshotJobUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeDeviceInfoUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeEventUseCase
import com.dynatrace.android.sessionreplay.core.usecases.serialization.SerializeLogUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.CheckSessionExpiredUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.GetSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.SaveSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.SetSessionPartiallySentUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionLastEventTimeUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionVisitIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sessionchunk.CreateSessionChunkUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sync.DeleteAllSyncDataUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sync.SendReasonBeaconUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sync.SyncCurrentSessionUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sync.SyncSessionScreenshotJobsUseCase

/**
 * The core graph: the store, the configuration, the executors and the use cases, each built once.
 */
internal class SessionReplayComponent(application: Application) {
    /**
     * One controller serves several roles: it is passed to log saving, the collector client,
     * beacon sending, chunking, expiry and beacon building.
     */
    val configurationController = ConfigurationController(application)
    /**
     * One helper instance, so every use case reads and writes the same tables.
     */
    val database = SessionReplayDatabase(application)
    val screenshotStore = ScreenshotStore(application)
    /**
     * Shared by coreObserver, sessionStopper and configurationHandler, so all three see the same
     * current visit.
     */
    val trackingState = TrackingState()
    /**
     * Both coreObserver and configurationHandler get this single executor, so their work runs on
     * one thread in submission order.
     */
    val contextExecutor = ContextExecutor(application)
    val taskManager = TaskManager()

    val saveSessionUseCase = SaveSessionUseCase(database)
    /**
     * Many of the use cases below take this one log saver.
     */
    val saveLogUseCase = SaveLogUseCase(database, configurationController)
    val saveServerIdUseCase = SaveServerIdUseCase(configurationController)
    val saveServerConfigurationUseCase = SaveServerConfigurationUseCase(configurationController)
    /**
     * State and visit-id updates also record logs through saveLogUseCase.
     */
    val updateSessionStateUseCase = UpdateSessionStateUseCase(database, saveLogUseCase)
    val updateSessionVisitIdUseCase = UpdateSessionVisitIdUseCase(database, saveLogUseCase)

    /**
     * Recording path: work goes through the shared executor and task manager, screenshots go into
     * screenshotStore, and events and logs go into the database.
     */
    val coreObserver = CoreTrackingObserver(
        contextExecutor,
        trackingState,
        taskManager,
        screenshotStore,
        SaveEventUseCase(database),
        saveLogUseCase,
    )

    // region sync
    private val retryManager = RetryManager()
    /**
     * The same controller fills both constructor parameters.
     */
    private val collectorClient = CollectorClient(configurationController, configurationController)
    private val getSessionUseCase = GetSessionUseCase(database)
    /**
     * The retry manager is shared with sessionErrorHandler, so send failures are counted in one
     * place; the third in a row triggers onMaxRetries.
     */
    private val sendBeaconUseCase = SendBeaconUseCase(collectorClient, configurationController, retryManager)
    /**
     * One chunk builder is used both by the reason beacon and by syncing the current session.
     */
    private val createSessionChunkUseCase = CreateSessionChunkUseCase(
        GetAllEventsByVisitIdUseCase(database, saveLogUseCase),
        SerializeEventUseCase(),
        SerializeLogUseCase(),
        GetLogsByVisitIdUseCase(database),
        SerializeDeviceInfoUseCase(),
        configurationController,
    )

    /**
     * The stopper reaches the reason beacon sender through a provider: the sender's error handler
     * needs the stopper first.
     */
    val sessionStopper = SessionStopper(trackingState, updateSessionStateUseCase) { sendReasonBeaconUseCase }
    /**
     * On errors the handler can clear all sync data and screenshots, stop the session and drive
     * the shared retry count.
     */
    private val sessionErrorHandler: SessionErrorHandler = SessionErrorHandlerImpl(
        DeleteAllSyncDataUseCase(database, screenshotStore),
        sessionStopper,
        retryManager,
    )
    /**
     * Declared after sessionStopper, whose provider lambda reads this property only when it is
     * called; calling the provider while the component is still being built would find it unset.
     */
    private val sendReasonBeaconUseCase = SendReasonBeaconUseCase(
        getSessionUseCase,
        createSessionChunkUseCase,
        BuildReasonBeaconUseCase(),
        sendBeaconUseCase,
        sessionErrorHandler,
    )
    /**
     * Public because syncCurrentSessionTask calls it first, to resend saved jobs before syncing
     * the visit.
     */
    val sendDataJobsUseCase = SendDataJobsUseCase(database, sendBeaconUseCase, sessionErrorHandler, saveLogUseCase)
    /**
     * One instance serves both syncCurrentSessionTask and syncCurrentSessionUseCase.
     */
    val syncSessionScreenshotJobsUseCase = SyncSessionScreenshotJobsUseCase(database, screenshotStore, collectorClient, saveLogUseCase)
    /**
     * Gathers the full sync path for a visit: expiry check, beacon building, sending, deleting
     * what was sent, and saving jobs for what was not.
     */
    val syncCurrentSessionUseCase = SyncCurrentSessionUseCase(
        getSessionUseCase,
        UpdateSessionLastEventTimeUseCase(database, saveLogUseCase),
        CheckSessionExpiredUseCase(configurationController),
        SetSessionPartiallySentUseCase(database, saveLogUseCase),
        BuildDataBeaconsUseCase(configurationController, saveLogUseCase),
        createSessionChunkUseCase,
        sendBeaconUseCase,
        DeleteEventsUseCase(database, saveLogUseCase),
        DeleteLogsUseCase(database, saveLogUseCase),
        StoreScreenshotJobUseCase(database),
        SaveDataJobUseCase(database),
        syncSessionScreenshotJobsUseCase,
        sessionErrorHandler,
    )
    // endregion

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
