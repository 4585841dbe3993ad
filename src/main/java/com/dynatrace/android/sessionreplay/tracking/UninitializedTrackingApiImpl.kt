/*
 * Stands in for TrackingApi until TrackingManager.init replaces it, and accepts and discards every
 * call. Only trackCustomEvent reports anything, by logging an error, so a custom event sent too
 * early shows up in the logs while all other early events vanish without a trace.
 */
package com.dynatrace.android.sessionreplay.tracking

import android.view.KeyEvent
import android.view.MotionEvent
import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer

/**
 * Internal, so only this module creates it; TrackingManager uses it as the initial trackingApi
 * value.
 */
internal class UninitializedTrackingApiImpl : TrackingApi {
    override fun trackScroll(uiContainer: UIContainer, deltaX: Int, deltaY: Int) {

    }

    override fun trackWindowEvent(motionEvent: MotionEvent) {

    }

    override fun trackKeyEvent(keyEvent: KeyEvent) {

    }

    override fun trackNavigationDrawerOpened(view: View) {

    }

    override fun trackNavigationDrawerClosed(view: View) {

    }

    override fun trackCompoundChange(value: Boolean, uiComposeView: UIComposeView) {

    }

    override fun trackInputKeystroke(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window
    ) {

    }

    override fun trackInputFocus(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window,
        focused: Boolean
    ) {

    }

    override fun trackTableReload(uiContainer: UIContainer) {

    }

    override fun trackComposeDisplay(view: View, window: Window) {

    }

    /**
     * The error is logged on each call, and the event itself is not queued or replayed later.
     */
    override fun trackCustomEvent(name: String, view: View?) {
        DTLogger.error("Trying to track custom event with tracking layer disabled (no observer)")
    }

    override fun trackGenericEvent(type: String) {

    }
}
