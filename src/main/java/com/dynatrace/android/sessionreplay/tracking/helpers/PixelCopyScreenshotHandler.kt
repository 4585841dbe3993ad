/*
 * Captures a container's window with PixelCopy and turns it into a masked screenshot. The copy
 * result is handled on the view's thread. A container that is the root view is masked in place.
 * Any other container must pass the validator. It is then cropped from the masked root to its
 * frame, and only its inclusion rectangles are copied into the result. All masking draws into the
 * copied bitmap itself, so later crops already carry the masks.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.PixelCopy
import android.view.View
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.validator.screenshot.ScreenshotValidator

class PixelCopyScreenshotHandler(
    private val screenshotValidator: ScreenshotValidator,
    private val maskingHandler: MaskingHandler,
    private val occlusionHandler: OcclusionHandler,
) {
    fun takeScreenshot(
        uiView: UIView,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        // A null container, or one with zero width or height, stops here with only a log, and
        // onScreenshot is not called on this path.
        uiView.containerView?.let { view ->
            if (view.width > 0 && view.height > 0) {
                getRootBitmap(uiView, onScreenshot)
            } else {
                DTLogger.tracking("Record: no view or no size with view=$view and ${view.width}x${view.height}")
            }
        }
    }

    private fun getRootBitmap(
        uiView: UIView,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        val containerView = uiView.containerView ?: return
        // Posting runs the capture on the view's message queue, after work already queued there.
        // The bitmap is sized to the root view rather than the container because PixelCopy with a
        // null source rect copies the whole window.
        containerView.post {
            try {
                val bmp = Bitmap.createBitmap(containerView.rootView.width, containerView.rootView.height, Bitmap.Config.ARGB_8888)

                // prefer the window of the container, otherwise resolve it from the view
                val window = uiView.containerWindow ?: containerView.getWindow()

                // The result callback is delivered on the container's handler, so the masking and
                // cropping below run on the view's thread.
                PixelCopy.request(
                    window,
                    null,
                    bmp,
                    { copyResult ->
                        var rootBitmap: Bitmap? = null
                        DTLogger.info("Screenshot is done!!")
                        // A failed copy leaves the bitmap blank and gives no screenshot. A
                        // container that is its own root is masked as a whole; any other
                        // container goes through validation and cropping.
                        if (copyResult != PixelCopy.SUCCESS) {
                            DTLogger.tracking("Record: PixelCopy failed with result $copyResult")
                        } else if (containerView == containerView.rootView) {
                            // full screenshot
                            rootBitmap = takeFullScreenshot(containerView, bmp)
                        } else {
                            // partial screenshot
                            rootBitmap = takePartialScreenshot(containerView, bmp)
                        }
                        DebugBitmapHelper.saveBitmap(containerView, rootBitmap)
                        DebugOverlay.showDebugOverlay(uiView, rootBitmap)
                        // The same bitmap may have been drawn on by debug helpers before it
                        // reaches the caller; it is null when the copy failed or a partial capture
                        // was rejected or empty.
                        onScreenshot(rootBitmap)
                    },
                    containerView.handler,
                )
            } catch (e: Exception) {
                // Errors from resolving the window or creating the bitmap are only logged, and
                // onScreenshot is not called then.
                DTLogger.error("Error trying to get root bitmap: $e")
            }
        }
    }

    private fun takeFullScreenshot(
        view: View,
        rootBitmap: Bitmap,
    ): Bitmap {
        val rootView = view.rootView

        occlusionHandler.updateViews(rootView)

        return mask(view, rootBitmap)
    }

    private fun takePartialScreenshot(
        view: View,
        rootBitmap: Bitmap,
    ): Bitmap? {
        if (screenshotValidator.validate(view)) {
            return getPartialBitmap(view, rootBitmap)
        } else {
            DTLogger.info("Track: partial screenshot will be null")
        }

        return null
    }

    private fun mask(
        view: View,
        bitmap: Bitmap,
    ): Bitmap {
        // The canvas wraps the given bitmap, so the masking handler draws the masks straight into
        // it and that same bitmap is returned.
        val canvas = Canvas(bitmap)

        maskingHandler.mask(view, canvas)

        return bitmap
    }

    private fun getPartialBitmap(
        view: View,
        rootBitmap: Bitmap,
    ): Bitmap? {
        // The view frame sets the output size and the crop origin. The inclusion frames pick which
        // parts are copied, and everything outside them stays transparent.
        val (inclusionFrames, viewFrame) = occlusionHandler.getViewFrames(view)

        val partialBitmapUnCropped = getPartialBitmapUnCropped(view, viewFrame, rootBitmap) ?: return null

        // This line is reached only with a positive frame width and height, since the uncropped
        // crop is never larger than the frame and is null when empty.
        val bitmap = Bitmap.createBitmap(viewFrame.width(), viewFrame.height(), Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)

        for (partialRect in inclusionFrames.rectangles) {
            val bitmapProperties =
                BitmapSize.from(
                    partialRect,
                    viewFrame,
                    bitmap,
                    partialBitmapUnCropped,
                )
            if (bitmapProperties.width <= 0 || bitmapProperties.height <= 0) {
                DTLogger.tracking("Record: invalid size ${bitmapProperties.width}x${bitmapProperties.height}")
                continue
            }

            // Each rectangle is drawn at the same x and y it was cut from, so the parts keep their
            // places. A failure on one rectangle is logged and the remaining ones are still drawn.
            try {
                val proportionedBitmap =
                    Bitmap.createBitmap(
                        partialBitmapUnCropped,
                        bitmapProperties.x,
                        bitmapProperties.y,
                        bitmapProperties.width,
                        bitmapProperties.height,
                    )
                canvas.drawBitmap(
                    proportionedBitmap,
                    bitmapProperties.x.toFloat(),
                    bitmapProperties.y.toFloat(),
                    null,
                )
            } catch (e: Exception) {
                DTLogger.error(e.stackTraceToString())
            }
        }

        return bitmap
    }

    private fun getPartialBitmapUnCropped(
        view: View,
        viewRect: Rect,
        rootBitmap: Bitmap,
    ): Bitmap? {
        val rootView = view.rootView

        // The whole root is masked before cropping, and the masks are drawn into rootBitmap
        // itself, so the bitmap filled by PixelCopy ends up masked.
        val maskedRootBitmap = mask(rootView, rootBitmap)

        return drawPartialBitmapUnCropped(
            maskedRootBitmap,
            viewRect,
        )
    }

    private fun drawPartialBitmapUnCropped(
        rootBitmap: Bitmap,
        viewRect: Rect,
    ): Bitmap? {
        // Each axis is clamped to the root bitmap. On a root 1080 wide, left -100 and right 300
        // give x 0 and width 300. Left 900 and width 400 give x 900 and width 180. Left 1200 gives
        // width -120, and the method returns null.
        val (bitmapX, bitmapWidth) = calculateBoundsInScreen(viewRect.left, viewRect.right - viewRect.left, rootBitmap.width)
        val (bitmapY, bitmapHeight) = calculateBoundsInScreen(viewRect.top, viewRect.bottom - viewRect.top, rootBitmap.height)

        if (bitmapWidth <= 0 || bitmapHeight <= 0) {
            DTLogger.tracking("Record: invalid size ${bitmapWidth}x$bitmapHeight")

            return null // when height or width is <= 0, Bitmap.createBitmap() throws
        }

        return Bitmap.createBitmap(rootBitmap, bitmapX, bitmapY, bitmapWidth, bitmapHeight)
    }
}
