package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer

/**
 * While the agent's debug logging is on, shows the last screenshot in the view's overlay.
 */
internal object DebugOverlay {
    fun showDebugOverlay(uiContainer: UIContainer, bitmap: Bitmap?) {
        TODO("area B")
    }
}
