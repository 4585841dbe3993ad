package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.TrackingManager

/**
 * Stops recording the current session; an emergency stop holds until it is reset, so no new
 * session starts tracking before then.
 */
internal class SessionStopper(
    private val trackingState: TrackingState,
    private val updateSessionStateUseCase: UpdateSessionStateUseCase,
) {
    @Volatile
    var isEmergencyStopped: Boolean = false
        private set

    fun run(isEmergency: Boolean) {
        TrackingManager.unsubscribe()
        if (isEmergency) isEmergencyStopped = true
        trackingState.currentVisitId?.let { visitId ->
            updateSessionStateUseCase.start(UpdateSessionStateUseCase.Params(visitId, SessionState.STOPPED))
        }
    }

    fun resetEmergencyStop() {
        isEmergencyStopped = false
    }
}
