/*
 * Exposes a single TrackerFactory whose trackers follow whichever tracking observer is currently
 * registered. Every getter delegates to an inner factory that updateObserver builds and
 * removeObserver clears. Before the first updateObserver and after removeObserver, every getter
 * returns null, so callers must handle a missing tracker.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

internal class TrackerFactoryAdapter(
    private val uiState: UIState,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) : TrackerFactory {

    /**
     * Null means no observer is registered. This is the only state the adapter keeps, and it is
     * replaced as a whole rather than changed in place.
     */
    private var currentTrackerFactory: TrackerFactory? = null

    /**
     * Each call builds a new factory around the new observer and the shared UI state, screenshot
     * handler and masking validator, and it replaces any earlier factory. Calling it twice with
     * the same observer still creates a new factory.
     */
    fun updateObserver(trackingObserver: TrackingObserver) {
        currentTrackerFactory = TrackerFactoryImpl(trackingObserver, uiState, screenshotHandler, maskingValidator)
    }

    /**
     * After this call, every getter returns null until updateObserver runs again.
     */
    fun removeObserver() {
        currentTrackerFactory = null
    }

    /**
     * This getter and each one below forward to the current factory and yield null when no factory
     * is set.
     */
    override fun getFragmentTracker(): FragmentTracker? {
        return currentTrackerFactory?.getFragmentTracker()
    }

    override fun getWindowActionTracker(): WindowActionTracker? {
        return currentTrackerFactory?.getWindowActionTracker()
    }

    override fun getDisplayViewTracker(): DisplayViewTracker? {
        return currentTrackerFactory?.getDisplayViewTracker()
    }

    override fun getResolutionTracker(): ResolutionTracker? {
        return currentTrackerFactory?.getResolutionTracker()
    }

    override fun getInputTracker(): InputTracker? {
        return currentTrackerFactory?.getInputTracker()
    }

    override fun getLifecycleTracker(): LifecycleTracker? {
        return currentTrackerFactory?.getLifecycleTracker()
    }

    override fun getNavigationTracker(): NavigationTracker? {
        return currentTrackerFactory?.getNavigationTracker()
    }

    override fun getScrollTracker(): ScrollTracker? {
        return currentTrackerFactory?.getScrollTracker()
    }

    override fun getWebviewTracker(): WebviewTracker? {
        return currentTrackerFactory?.getWebviewTracker()
    }

    override fun getTableReloadTracker(): TableReloadTracker? {
        return currentTrackerFactory?.getTableReloadTracker()
    }

    override fun getKeyboardTracker(): KeyboardTracker? {
        return currentTrackerFactory?.getKeyboardTracker()
    }

    override fun getCompoundButtonTracker(): CompoundButtonTracker? {
        return currentTrackerFactory?.getCompoundButtonTracker()
    }

    override fun getNavigationDrawerTracker(): NavigationDrawerTracker? {
        return currentTrackerFactory?.getNavigationDrawerTracker()
    }

    override fun getCustomTracker(): CustomEventTracker? {
        return currentTrackerFactory?.getCustomTracker()
    }

    override fun getGenericTracker(): GenericEventTracker? {
        return currentTrackerFactory?.getGenericTracker()
    }
}
