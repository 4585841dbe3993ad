package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer

/**
 * While the agent's debug logging is on, shows the last screenshot in the view's overlay.
 */
internal object DebugOverlay {
    /**
     * The screenshot is shown at this fraction of its size in the view's top left corner.
     */
    private const val SCALE_DOWN = 4

    fun showDebugOverlay(uiContainer: UIContainer, bitmap: Bitmap?) {
        if (!DTLogger.debugLogging || bitmap == null) return
        val view = uiContainer.containerView ?: return
        val drawable = BitmapDrawable(view.resources, bitmap).apply {
            // E.g. a 1080x1920 screenshot is drawn at 270x480.
            setBounds(0, 0, bitmap.width / SCALE_DOWN, bitmap.height / SCALE_DOWN)
        }
        // Clearing first keeps only the latest screenshot in the overlay.
        view.overlay.clear()
        view.overlay.add(drawable)
    }
}
