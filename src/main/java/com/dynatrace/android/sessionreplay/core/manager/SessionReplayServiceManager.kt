package com.dynatrace.android.sessionreplay.core.manager

import android.app.Application

/**
 * Builds the core of session replay once and connects it to the tracking layer.
 */
internal object SessionReplayServiceManager {
    fun start(application: Application) {
        TODO("area D")
    }
}
