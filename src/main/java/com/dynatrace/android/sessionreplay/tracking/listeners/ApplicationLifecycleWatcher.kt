/*
 * Registers a new activity lifecycle callback with the application on each startWatch call,
 * handing it the tracker factory, UI state and interceptor factory given at construction.
 */
package com.dynatrace.android.sessionreplay.tracking.listeners

import android.app.Application
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory

/**
 * Follows the app's activities through ApplicationCallback.
 */
internal class ApplicationLifecycleWatcher(
    private val trackerFactory: TrackerFactory,
    private val uiState: UIState,
    private val interceptorFactory: InterceptorFactory,
) {
    fun startWatch(application: Application) {
        application.registerActivityLifecycleCallbacks(ApplicationCallback(trackerFactory, uiState, interceptorFactory))
    }
}
