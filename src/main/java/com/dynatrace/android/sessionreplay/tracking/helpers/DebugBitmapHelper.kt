/*
 * Writes one timestamped PNG per call into a fixed cache subdirectory, then logs the path or the
 * I/O failure.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.view.View
import com.dynatrace.android.logging.DTLogger
import java.io.File
import java.io.IOException

/**
 * While the agent's debug logging is on, writes each screenshot as PNG under the app's cache dir.
 */
internal object DebugBitmapHelper {
    private const val DIRECTORY = "sessionreplay-debug"

    fun saveBitmap(view: View, bitmap: Bitmap?) {
        if (!DTLogger.debugLogging || bitmap == null) return
        try {
            // The result of mkdirs is not checked; if the directory is still missing, opening the
            // stream throws IOException, which is logged below.
            val directory = File(view.context.cacheDir, DIRECTORY).apply { mkdirs() }
            val file = File(directory, "screenshot_${System.currentTimeMillis()}.png")
            // The use call closes the stream even if compress throws.
            file.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            DTLogger.tracking("Debug screenshot saved to ${file.absolutePath}")
        } catch (e: IOException) {
            DTLogger.error("Debug screenshot not saved: $e")
        }
    }
}
