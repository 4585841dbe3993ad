package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.NavigationObserver
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

/**
 * Getters without a backing field build a new tracker on every read, so callers that keep state
 * must hold on to the instance they got. Only the lifecycle, input and window action trackers are
 * cached and shared.
 */
internal class TrackerFactoryImpl(private val trackingObserver: TrackingObserver, private val uiState: UIState, private val screenshotHandler: ScreenshotHandler, private val maskingValidator: MaskingValidator) : TrackerFactory {

    /**
     * The cast throws ClassCastException on first read if the observer passed in does not also
     * implement ScreenObserver.
     */
    override val fragmentTracker: FragmentTracker get() = FragmentTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)
    override val displayViewTracker: DisplayViewTracker get() = DisplayViewTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)
    override val resolutionTracker: ResolutionTracker get() =
        ResolutionTracker(
            trackingObserver as ScreenObserver,
            screenshotHandler,
            maskingValidator
        )
    override val webviewTracker: WebviewTracker get() = WebviewTracker(trackingObserver, screenshotHandler, maskingValidator)
    override val tableReloadTracker: TableReloadTracker get() = TableReloadTracker(trackingObserver, screenshotHandler, maskingValidator)
    override val scrollTracker: ScrollTracker get() = ScrollTracker(trackingObserver, screenshotHandler, maskingValidator)

    /**
     * Created on first read and reused after that, so every caller sees one LifecycleTracker. The
     * check-then-set is not synchronized, so two threads reading at once can each create one.
     */
    private var _lifecycleTracker: LifecycleTracker? = null
    override val lifecycleTracker: LifecycleTracker
        get() {
            if (_lifecycleTracker == null) {
                _lifecycleTracker = LifecycleTracker(trackingObserver, uiState)
            }

            return _lifecycleTracker as LifecycleTracker
        }

    /**
     * Needs the observer to also implement NavigationObserver, otherwise this read throws
     * ClassCastException.
     */
    override val navigationTracker: NavigationTracker get() = NavigationTracker(trackingObserver as NavigationObserver, uiState)

    override val keyboardTracker: KeyboardTracker get() = KeyboardTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator )
    override val compoundButtonTracker: CompoundButtonTracker get() = CompoundButtonTracker(trackingObserver, screenshotHandler, maskingValidator)
    override val navigationDrawerTracker: NavigationDrawerTracker get() = NavigationDrawerTracker(trackingObserver as ScreenObserver, screenshotHandler, maskingValidator)

    override val customTracker: CustomEventTracker get() = CustomEventTracker(trackingObserver, uiState, screenshotHandler)
    /**
     * Cached like the lifecycle tracker, so input state set through one read is seen by later
     * reads.
     */
    private var _inputTracker: InputTracker? = null
    override val inputTracker: InputTracker
        get() {
            if (_inputTracker == null) {
                _inputTracker = InputTracker(trackingObserver, screenshotHandler, maskingValidator)
            }

            return _inputTracker as InputTracker
        }

    /**
     * Cached once per factory; same unsynchronized lazy creation as the other cached trackers.
     */
    private var _windowActionTracker: WindowActionTracker? = null
    override val windowActionTracker: WindowActionTracker
        get() {
            if (_windowActionTracker == null) {
                _windowActionTracker = WindowActionTracker(trackingObserver)
            }

            return _windowActionTracker as WindowActionTracker
        }

    override val genericTracker: GenericEventTracker get() = GenericEventTracker(trackingObserver, uiState, screenshotHandler)
}
