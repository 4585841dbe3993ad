/*
 * Captures a Compose container by copying its whole window through PixelCopy and then cutting out
 * the area given by the view's metadata. The copy is queued with post, so it runs after work
 * already pending on the view's thread. The result reaches onScreenshot on the view's handler, and
 * it is null when the copy or the crop fails. A missing container, a zero size or a thrown
 * exception ends without calling onScreenshot.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.os.Build
import android.view.PixelCopy
import androidx.annotation.RequiresApi
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata

class PixelCopyComposeScreenshotHandler {

    /**
     * PixelCopy.request taking a Window is only available from API 26.
     */
    @RequiresApi(Build.VERSION_CODES.O)
    fun takeScreenshot(
        uiComposeView: UIComposeView,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        val composeView = uiComposeView.containerView

        if (composeView == null) {
            DTLogger.tracking("Record: no view found")
            return
        }
        val metadata = uiComposeView.metadata

        // A zero or negative size means the view has no laid-out area, so nothing is captured.
        if (composeView.width <= 0 || composeView.height <= 0) {
            DTLogger.tracking("Record: incorrect view size with view=${composeView} and ${composeView.width}x${composeView.height}")
            return
        }
        // Posting defers the capture to the view's message queue, behind any layout or drawing
        // already queued.
        composeView.post {
            try {
                // Sized to the root view, because PixelCopy copies the whole window.
                val bitmap = Bitmap.createBitmap(
                    composeView.rootView.width, composeView.rootView.height, Bitmap.Config.ARGB_8888)

                // The callback runs on the view's handler; a failed copy gives no screenshot.
                PixelCopy.request(
                    uiComposeView.containerWindow ?: composeView.getWindow(),
                    null,
                    bitmap,
                    { copyResult ->
                        DTLogger.info("Screenshot is done!!")
                        // A failed copy still reaches the debug helpers and onScreenshot, with
                        // null as the bitmap.
                        val screenshot = if (copyResult == PixelCopy.SUCCESS) drawPartialBitmapUnCropped(bitmap, metadata) else null
                        // Debug
                        DebugBitmapHelper.saveBitmap(composeView, screenshot)
                        DebugOverlay.showDebugOverlay(
                            uiComposeView,
                            screenshot)
                        onScreenshot(screenshot)
                    },
                    composeView.handler)
            } catch (e: Exception) {
                // An exception here, for example from creating the bitmap, is only logged, and
                // onScreenshot is not called.
                DTLogger.error("Error trying to get root bitmap: $e")
            }
        }
    }

    private fun drawPartialBitmapUnCropped(
        rootBitmap: Bitmap,
        viewMetadata: ViewMetadata,
    ): Bitmap? {
        // For each axis, calculateBoundsInScreen takes the view's position, the view's size and
        // the root bitmap's extent, and returns a start and a length.
        val (x, width) = calculateBoundsInScreen(viewMetadata.positionX,
            viewMetadata.viewWidth,
            rootBitmap.width)
        val (y, height) = calculateBoundsInScreen(viewMetadata.positionY,
            viewMetadata.viewHeight,
            rootBitmap.height)

        // Bitmap.createBitmap throws for a non-positive width or height, so null is returned
        // instead.
        if (width <= 0 || height <= 0) {
            DTLogger.tracking("Record: invalid size ${width}x$height")
            return null
        }
        return Bitmap.createBitmap(rootBitmap, x, y, width, height)
    }
}
