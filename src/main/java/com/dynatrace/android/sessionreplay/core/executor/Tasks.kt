package com.dynatrace.android.sessionreplay.core.executor

import com.dynatrace.android.sessionreplay.core.manager.SessionReplayComponent
import com.dynatrace.android.sessionreplay.core.manager.SessionReplayServiceManager
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerConfigurationUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionVisitIdUseCase
import com.dynatrace.android.sessionreplay.model.Session
import com.dynatrace.android.sessionreplay.tracking.TrackingManager

/**
 * Tasks run after start, so the core graph is there.
 */
private val component: SessionReplayComponent
    get() = checkNotNull(SessionReplayServiceManager.component) { "Session replay is not started" }

/**
 * Connects the core observer to the tracking layer, unless an emergency stop holds, and stores the
 * new session. Tracking comes first so the app's use is recorded from the moment the session is
 * current; its events are stored after this task, so after the session.
 */
internal fun newSessionFlowTask(session: Session) = Task {
    // Each task reads component when it runs, so a task built before start is fine, but running
    // one before start throws IllegalStateException. The stop flag is checked at run time, not
    // when the task was built.
    if (!component.sessionStopper.isEmergencyStopped) {
        TrackingManager.subscribe(component.coreObserver)
    }
    component.saveSessionUseCase.start(session)
}

internal fun resetEmergencyStopStatusTask() = Task { component.sessionStopper.resetEmergencyStop() }

internal fun saveServerConfigTask(params: SaveServerConfigurationUseCase.Params) = Task {
    component.saveServerConfigurationUseCase.start(params)
}

internal fun saveServerIdTask(params: SaveServerIdUseCase.Params) = Task { component.saveServerIdUseCase.start(params) }

internal fun updateSessionStateTask(params: UpdateSessionStateUseCase.Params) = Task {
    component.updateSessionStateUseCase.start(params)
}

/**
 * Resends the saved data jobs, then syncs the given visit, then uploads the waiting screenshots of
 * the other visits whose data jobs are all sent. Those come last: the given visit's events may hold
 * the same screenshot with no job yet, and a screenshot is kept only while a job holds it.
 */
internal fun syncCurrentSessionTask(visitId: String) = Task {
    component.sendDataJobsUseCase.start()
    component.syncCurrentSessionUseCase.start(visitId)
    component.syncSessionScreenshotJobsUseCase.startWaiting(visitId)
}

internal fun updateVisitIdTask(params: UpdateSessionVisitIdUseCase.Params) = Task {
    component.updateSessionVisitIdUseCase.start(params)
}
