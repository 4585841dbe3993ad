/*
 * Compose text input in three calls: start, each keystroke, then end. The later two also receive
 * the hosting view and window.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates

interface InputTracker {
    fun startInput(text: String, coordinates: LayoutCoordinates)
    fun addKeystroke(text: String, coordinates: LayoutCoordinates, view: View, window: Window)
    fun endInput(text: String, coordinates: LayoutCoordinates, view: View, window: Window)
}
