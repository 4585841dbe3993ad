/*
 * Routes each public tracking call to the matching tracker from one of two factories. View-based
 * events go through TrackerFactory getters, and Compose-based ones go through
 * ComposeTrackerFactory properties. Raw platform objects such as MotionEvent, KeyEvent and View
 * are first wrapped in the model types the trackers accept. Every tracker lookup is null-safe, so
 * when a factory yields no tracker the event is silently dropped.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer
import com.dynatrace.android.sessionreplay.tracking.model.UIKeyEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIMotionEvent
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory
import com.dynatrace.android.sessionreplay.tracking.trackers.compose.ComposeTrackerFactory

internal class TrackingApiImpl(
    private val trackerFactory: TrackerFactory,
    private val composeTrackerFactory: ComposeTrackerFactory
) : TrackingApi {

    override fun trackScroll(uiContainer: UIContainer, deltaX: Int, deltaY: Int) {
        // The container's runtime type picks the factory. The Compose path ignores deltaX and
        // deltaY, and a UIContainer that is neither UIView nor UIComposeView records nothing.
        when (uiContainer) {
            is UIView -> trackerFactory.getScrollTracker()?.trackScroll(uiContainer, deltaX, deltaY)
            is UIComposeView -> composeTrackerFactory.scrollTracker?.trackScroll(uiContainer)
        }
    }

    /**
     * Touch and key events share the window action tracker but reach it through different methods.
     */
    override fun trackWindowEvent(motionEvent: MotionEvent) {
        trackerFactory.getWindowActionTracker()?.trackTouch(UIMotionEvent(motionEvent))
    }

    override fun trackKeyEvent(keyEvent: KeyEvent) {
        trackerFactory.getWindowActionTracker()?.trackKey(UIKeyEvent(keyEvent))
    }

    override fun trackNavigationDrawerOpened(view: View) {
        trackerFactory.getNavigationDrawerTracker()?.trackNavigationDrawerOpened(UIView(view))
    }

    override fun trackNavigationDrawerClosed(view: View) {
        trackerFactory.getNavigationDrawerTracker()?.trackNavigationDrawerClosed(UIView(view))
    }

    override fun trackCompoundChange(
        value: Boolean,
        uiComposeView: UIComposeView,
    ) {
        composeTrackerFactory.compoundButtonTracker?.trackCompoundButtonChange(value, uiComposeView)
    }

    override fun trackInputKeystroke(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window
    ) {
        composeTrackerFactory.inputTracker?.addKeystroke(text, coordinates, view, window)
    }

    override fun trackInputFocus(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window,
        focused: Boolean
    ) {
        // Gaining focus opens an input session with the current text and position. Losing focus
        // closes it, and only the closing call also passes the view and window.
        if (focused) {
            composeTrackerFactory.inputTracker?.startInput(text, coordinates)
        } else {
            composeTrackerFactory.inputTracker?.endInput(text, coordinates, view, window)
        }
    }

    override fun trackTableReload(uiContainer: UIContainer) {
        when (uiContainer) {
            is UIView -> trackerFactory.getTableReloadTracker()?.trackTableReload(uiContainer)
            is UIComposeView -> composeTrackerFactory.tableReloadTracker?.trackTableReload(
                uiContainer
            )
        }
    }

    override fun trackComposeDisplay(view: View, window: Window) {
        // Compose displays are reported through the view-based display tracker, after the view,
        // its metadata and its window are wrapped into a UIComposeView.
        val composeView = UIComposeView(view.getMetadata(), view, window)
        trackerFactory.getDisplayViewTracker()?.trackDisplayView(composeView)
    }

    /**
     * A null view is passed through unchanged to the custom tracker.
     */
    override fun trackCustomEvent(name: String, view: View?) {
        trackerFactory.getCustomTracker()?.trackCustomEvent(name, view)
    }

    override fun trackGenericEvent(type: String) {
        trackerFactory.getGenericTracker()?.trackGenericEvent(type)
    }
}
