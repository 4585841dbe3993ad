/*
 * Supplies Compose trackers whose methods do nothing, so callers can invoke any tracking call
 * without null checks and nothing is recorded.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView

class EmptyComposeTrackerFactoryImpl : ComposeTrackerFactory {
    /**
     * Each access builds a new stateless anonymous object; since it does nothing, returning a
     * fresh one per call has no visible effect.
     */
    override val inputTracker: InputTracker
        get() = object : InputTracker {
            override fun startInput(text: String, coordinates: LayoutCoordinates) {}
            override fun addKeystroke(text: String, coordinates: LayoutCoordinates, view: View, window: Window) {}
            override fun endInput(text: String, coordinates: LayoutCoordinates, view: View, window: Window) {}
        }

    /**
     * The no-op scroll tracker ignores the composable passed to it.
     */
    override val scrollTracker: ScrollTracker
        get() = object : ScrollTracker {
            override fun trackScroll(uiComposeView: UIComposeView) {}
        }

    /**
     * Toggle changes are discarded whatever their value.
     */
    override val compoundButtonTracker: CompoundButtonTracker
        get() = object : CompoundButtonTracker {
            override fun trackCompoundButtonChange(value: Boolean, uiComposeView: UIComposeView) {}
        }

    /**
     * Table reloads are likewise discarded without a screenshot or observer call.
     */
    override val tableReloadTracker: TableReloadTracker
        get() = object : TableReloadTracker {
            override fun trackTableReload(uiComposeView: UIComposeView) {}
        }
}
