/*
 * Lazily creates each Compose tracker on first access and returns that same instance on later
 * accesses. All four share the one observer and screenshot handler given to the constructor. The
 * properties override the interface's nullable types with non-null ones, so callers holding this
 * type need no null checks.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.observer.InputObserver
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver

internal class ComposeTrackerFactoryImpl(private val trackingObserver: TrackingObserver, private val screenshotHandler: ScreenshotHandler) : ComposeTrackerFactory {

    private var _inputTracker: InputTracker? = null
    override val inputTracker: InputTracker
        get() {
            if (_inputTracker == null) {
                // The observer must also be an InputObserver; otherwise the first access to
                // inputTracker throws ClassCastException.
                _inputTracker = InputTrackerImpl(trackingObserver as InputObserver, screenshotHandler)
            }

            // The cast only narrows the nullable backing field, which is non-null at this point.
            return _inputTracker as InputTracker
        }

    private var _scrollTracker: ScrollTracker? = null
    override val scrollTracker: ScrollTracker
        get() {
            if (_scrollTracker == null) {
                // Scroll, compound button and table reload trackers take the observer as a plain
                // TrackingObserver, so no extra interface is required for them.
                _scrollTracker = ScrollTrackerImpl(trackingObserver, screenshotHandler)
            }

            return _scrollTracker as ScrollTracker
        }

    private var _compoundButtonTracker: CompoundButtonTracker? = null
    override val compoundButtonTracker: CompoundButtonTracker
        get() {
            if (_compoundButtonTracker == null) {
                _compoundButtonTracker = CompoundButtonTrackerImpl(trackingObserver, screenshotHandler)
            }

            return _compoundButtonTracker as CompoundButtonTracker
        }

    private var _tableReloadTracker: TableReloadTracker? = null
    override val tableReloadTracker: TableReloadTracker
        get() {
            if (_tableReloadTracker == null) {
                _tableReloadTracker = TableReloadTrackerImpl(trackingObserver, screenshotHandler)
            }

            return _tableReloadTracker as TableReloadTracker
        }

}
