/*
 * Builds the tracker objects that record UI events, wiring each one to the shared tracking
 * observer, screenshot handler, masking validator and UI state given to the constructor. Most
 * getters construct a new tracker on every call, so two callers never share one; the lifecycle,
 * input and window-action trackers are instead created on the first request and the same instance
 * is returned afterwards. Several getters cast the single observer to ScreenObserver or
 * NavigationObserver, so the observer passed in must implement those interfaces for those getters
 * to work.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.NavigationObserver
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

internal class TrackerFactoryImpl(private val trackingObserver: TrackingObserver, private val uiState: UIState, private val screenshotHandler: ScreenshotHandler, private val maskingValidator: MaskingValidator) : TrackerFactory {

    /**
     * The cast to ScreenObserver happens at call time and throws ClassCastException if the
     * observer does not implement it; the display view, resolution, keyboard and navigation drawer
     * getters share this precondition.
     */
    override fun getFragmentTracker(): FragmentTracker = FragmentTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)
    override fun getDisplayViewTracker(): DisplayViewTracker = DisplayViewTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)
    override fun getResolutionTracker(): ResolutionTracker =
        ResolutionTracker(
            trackingObserver as ScreenObserver,
            screenshotHandler,
            maskingValidator
        )
    /**
     * No cast here, so this works with any TrackingObserver; a fresh tracker is returned on each
     * call.
     */
    override fun getWebviewTracker(): WebviewTracker = WebviewTracker(trackingObserver, screenshotHandler, maskingValidator)
    override fun getTableReloadTracker(): TableReloadTracker = TableReloadTracker(trackingObserver, screenshotHandler, maskingValidator)
    override fun getScrollTracker(): ScrollTracker = ScrollTracker(trackingObserver, screenshotHandler, maskingValidator)

    /**
     * Stays null until the first getLifecycleTracker call, then holds the cached tracker for the
     * life of this factory.
     */
    private var _lifecycleTracker: LifecycleTracker? = null
    /**
     * Every call after the first returns the same instance, so any state the lifecycle tracker
     * keeps is seen by all callers.
     */
    override fun getLifecycleTracker(): LifecycleTracker {
            if (_lifecycleTracker == null) {
                _lifecycleTracker = LifecycleTracker(trackingObserver, uiState)
            }

            return _lifecycleTracker as LifecycleTracker
        }

    /**
     * Requires the observer to also be a NavigationObserver; unlike the screen trackers it gets UI
     * state instead of screenshot and masking helpers.
     */
    override fun getNavigationTracker(): NavigationTracker = NavigationTracker(trackingObserver as NavigationObserver, uiState)

    override fun getKeyboardTracker(): KeyboardTracker = KeyboardTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator )
    override fun getCompoundButtonTracker(): CompoundButtonTracker = CompoundButtonTracker(trackingObserver, screenshotHandler, maskingValidator)
    override fun getNavigationDrawerTracker(): NavigationDrawerTracker = NavigationDrawerTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)

    /**
     * The custom and generic trackers receive UI state and the screenshot handler but no masking
     * validator.
     */
    override fun getCustomTracker(): CustomEventTracker = CustomEventTracker(trackingObserver, uiState, screenshotHandler)
    /**
     * Cached input tracker, created lazily by getInputTracker and reused afterwards.
     */
    private var _inputTracker: InputTracker? = null
    override fun getInputTracker(): InputTracker {
            if (_inputTracker == null) {
                _inputTracker = InputTracker(trackingObserver, screenshotHandler, maskingValidator)
            }

            return _inputTracker as InputTracker
        }

    /**
     * Cached window-action tracker; it is built from the observer alone.
     */
    private var _windowActionTracker: WindowActionTracker? = null
    override fun getWindowActionTracker(): WindowActionTracker {
            if (_windowActionTracker == null) {
                _windowActionTracker = WindowActionTracker(trackingObserver)
            }

            return _windowActionTracker as WindowActionTracker
        }

    override fun getGenericTracker(): GenericEventTracker = GenericEventTracker(trackingObserver, uiState, screenshotHandler)
}
