package com.dynatrace.android.sessionreplay.core.manager

import com.dynatrace.android.sessionreplay.core.TrackingState
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.sync.SendReasonBeaconUseCase
import com.dynatrace.android.sessionreplay.model.SessionState
import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import com.dynatrace.protocols.mobile.sessionreplay.ReasonTag

/**
 * Stops recording the current session; an emergency stop holds until it is reset, so no new
 * session starts tracking before then. A stop that is no emergency is an expiry: the server gets a
 * reason beacon for the stopped session. The beacon sender comes through a provider because its
 * error handler stops sessions through this class.
 */
internal class SessionStopper(
    private val trackingState: TrackingState,
    private val updateSessionStateUseCase: UpdateSessionStateUseCase,
    private val sendReasonBeaconUseCase: () -> SendReasonBeaconUseCase,
) {
    @Volatile
    var isEmergencyStopped: Boolean = false
        private set

    fun run(isEmergency: Boolean) {
        TrackingManager.unsubscribe()
        if (isEmergency) isEmergencyStopped = true
        trackingState.currentVisitId?.let { visitId ->
            updateSessionStateUseCase.start(UpdateSessionStateUseCase.Params(visitId, SessionState.STOPPED))
            if (!isEmergency) {
                sendReasonBeaconUseCase().start(SendReasonBeaconUseCase.Params(visitId, ReasonTag.SESSION_EXPIRED))
            }
        }
    }

    fun resetEmergencyStop() {
        isEmergencyStopped = false
    }
}
