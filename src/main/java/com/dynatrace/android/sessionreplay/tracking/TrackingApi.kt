/*
 * Declares the one entry point through which instrumentation hands touch, key, scroll, drawer,
 * Compose input, list reload, display, custom and generic events to the tracking layer.
 * TrackingManager exposes an implementation of it: a do-nothing one at first, and after init a
 * routing one backed by the tracker factories.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer

interface TrackingApi {

    /**
     * Both deltas default to 0, so a caller with no scroll distance can pass only the container.
     */
    fun trackScroll(uiContainer: UIContainer, deltaX: Int = 0, deltaY: Int = 0)
    fun trackWindowEvent(motionEvent: MotionEvent)
    fun trackKeyEvent(keyEvent: KeyEvent)
    fun trackNavigationDrawerOpened(view: View)
    fun trackNavigationDrawerClosed(view: View)
    fun trackCompoundChange(
        value: Boolean,
        uiComposeView: UIComposeView,
    )
    fun trackInputKeystroke(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window
    )
    fun trackInputFocus(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window,
        focused: Boolean
    )
    fun trackTableReload(uiContainer: UIContainer)
    fun trackComposeDisplay(view: View, window: Window)
    fun trackCustomEvent(name: String, view: View? = null)
    fun trackGenericEvent(type: String)
}
