/*
 * Connects the tracking layer to the application. Until init succeeds, trackingApi and
 * interceptionApi are placeholder implementations. init builds the injection graph, swaps in the
 * real APIs and starts the application watchers. subscribe and unsubscribe then attach or detach a
 * TrackingObserver; if called before init, they only log an error.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.app.Application
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver

object TrackingManager {

    private var initialized = false

    var trackingApi: TrackingApi = UninitializedTrackingApiImpl()
        private set

    var interceptionApi: InterceptionApi = UninitializedInterceptionApiImpl()
        private set

    /**
     * Repeat calls return at once. initialized is set last, after the watchers have started.
     */
    fun init(application: Application, trackingConfigProvider: TrackingConfigurationProvider) {
        if (initialized) return
        TrackingInjection.init(trackingConfigProvider)
        trackingApi = TrackingInjection.get().trackingApi
        interceptionApi = TrackingInjection.get().interceptionApi
        TrackingInjection.get().applicationWatchers.startWatch(application)
        initialized = true
    }

    fun subscribe(observer: TrackingObserver) {
        if (!initialized) {
            DTLogger.error("TrackingManager not initialized.")
            return
        }

        TrackingInjection.setTrackingEnabled(observer)
        DTLogger.info("Tracking layer connected")
    }

    fun unsubscribe() {
        if (!initialized) {
            DTLogger.error("TrackingManager not initialized.")
            return
        }

        TrackingInjection.setTrackingDisabled()
        DTLogger.info("Tracking layer disconnected")
    }
}
