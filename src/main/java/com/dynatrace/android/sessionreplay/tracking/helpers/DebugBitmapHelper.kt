package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.view.View

/**
 * While the agent's debug logging is on, writes each screenshot as PNG under the app's cache dir.
 */
internal object DebugBitmapHelper {
    fun saveBitmap(view: View, bitmap: Bitmap?) {
        TODO("area B")
    }
}
