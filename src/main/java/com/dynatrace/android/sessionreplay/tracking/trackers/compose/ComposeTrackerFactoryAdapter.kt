/*
 * Forwards Compose tracker requests to an inner factory that exists only between updateObserver
 * and removeObserver; outside that window every tracker getter returns null.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver

internal class ComposeTrackerFactoryAdapter(private val screenshotHandler: ScreenshotHandler) : ComposeTrackerFactory {

    /**
     * Null until updateObserver runs and again after removeObserver.
     */
    private var currentTrackerFactory: ComposeTrackerFactory? = null
    override val inputTracker: InputTracker?
        get() = currentTrackerFactory?.inputTracker

    override val scrollTracker: ScrollTracker?
        get() = currentTrackerFactory?.scrollTracker

    override val compoundButtonTracker: CompoundButtonTracker?
        get() = currentTrackerFactory?.compoundButtonTracker

    override val tableReloadTracker: TableReloadTracker?
        get() = currentTrackerFactory?.tableReloadTracker

    /**
     * Each call replaces the inner factory, so trackers cached by the previous one are dropped and
     * later lookups build new ones bound to the new observer.
     */
    fun updateObserver(trackingObserver: TrackingObserver) {
        currentTrackerFactory = ComposeTrackerFactoryImpl(trackingObserver, screenshotHandler)
    }

    fun removeObserver() {
        currentTrackerFactory = null
    }
}
