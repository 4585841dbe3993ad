package com.dynatrace.android.sessionreplay.core.manager

import android.app.Application
import com.dynatrace.android.sessionreplay.tracking.TrackingManager

/**
 * Builds the core of session replay once and connects it to the tracking layer.
 */
internal object SessionReplayServiceManager {
    /**
     * Null until start has run.
     */
    @Volatile
    var component: SessionReplayComponent? = null
        private set

    fun start(application: Application) {
        if (component != null) return
        val core = SessionReplayComponent(application)
        component = core
        SessionReplayManager.setPixelCopyEnabled(core.configurationController.isPixelCopyEnabled)
        SessionReplayManager.configurationHandler = core.configurationHandler
        TrackingManager.init(application, SessionReplayManager)
    }
}
