/*
 * Captures a Compose container without PixelCopy by drawing its root view into a software bitmap
 * and cropping the node's rectangle taken from the metadata. It runs synchronously and applies no
 * masking of its own. The cropped bitmap is passed to the debug helpers before it is returned.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata

class UIComposeScreenshotHandler {
    fun takeScreenshot(uiComposeView: UIComposeView): Bitmap? {
        val view = uiComposeView.containerView
        if (view != null && view.width > 0 && view.height > 0) {
            // The result is null when the container is missing or has no size, when the metadata
            // has no size, or when the rectangle lies outside the root.
            return getPartialBitmap(uiComposeView)?.apply {
                DebugBitmapHelper.saveBitmap(view, this)
                DebugOverlay.showDebugOverlay(uiComposeView, this)
            }
        } else {
            DTLogger.tracking("Record: no view or no size with view=$view and ${view?.width}x${view?.height}")
        }

        return null
    }

    private fun getPartialBitmap(uiComposeView: UIComposeView): Bitmap? {
        val metadata = uiComposeView.metadata

        // This is checked before drawing, so an empty node does not allocate and draw a full root
        // bitmap.
        if (metadata.viewWidth <= 0 || metadata.viewHeight <= 0) {
            DTLogger.tracking("Record: invalid view metadata")

            return null
        }

        return uiComposeView.containerView?.rootView?.let {
            drawPartialBitmapUnCropped(it, metadata)
        }
    }

    private fun getRootBitmap(view: View): Bitmap =
        Bitmap
            .createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
            .also { bitmap ->
                val canvas = Canvas(bitmap)
                // A failure while drawing is only logged, and the bitmap is still returned, blank
                // or partly drawn.
                try {
                    view.draw(canvas)
                } catch (e: Exception) {
                    DTLogger.error("Screenshot: Is not possible to get a screenshot: ${e.cause}")
                }
            }

    private fun drawPartialBitmapUnCropped(
        rootView: View,
        viewMetadata: ViewMetadata,
    ): Bitmap? {
        val rootBitmap = getRootBitmap(rootView)
        // The metadata position is clamped to the root bitmap. For example, positionX 1000 with
        // width 200 on a root 1080 wide gives x 1000 and width 80.
        val (bitmapX, bitmapWidth) = calculateBoundsInScreen(viewMetadata.positionX, viewMetadata.viewWidth, rootBitmap.width)
        val (bitmapY, bitmapHeight) = calculateBoundsInScreen(viewMetadata.positionY, viewMetadata.viewHeight, rootBitmap.height)

        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            DTLogger.tracking("Record: invalid size ${bitmapWidth}x$bitmapHeight")

            return null // when height or width is <= 0, Bitmap.createBitmap() throws
        }

        return Bitmap.createBitmap(
            rootBitmap,
            bitmapX,
            bitmapY,
            bitmapWidth,
            bitmapHeight,
        )
    }
}
