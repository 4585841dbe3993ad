package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Rect
import android.view.View
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.validator.screenshot.ScreenshotValidator

/**
 * Takes screenshots of tracked views, applying occlusion data and masking to what is drawn.
 */
class UIScreenshotHandler(
    private val screenshotValidator: ScreenshotValidator,
    private val maskingHandler: MaskingHandler,
    private val occlusionHandler: OcclusionHandler,
) {

    fun takeScreenshot(uiView: UIView): Bitmap? {
        val containerView = uiView.containerView
        // Both sides must be positive, because a bitmap cannot be created with a zero dimension. A
        // missing or unsized container gives null.
        return if ((containerView?.width ?: 0) > 0 && (containerView?.height ?: 0) > 0) {
            // A container that is its own root view is captured whole. Any other container is cut
            // from a capture of the root and must pass the validator first.
            val screenShot = if (uiView.containerView == uiView.containerView?.rootView) {
                takeFullScreenshot(containerView!!)
            } else {
                takePartialScreenshot(containerView!!)
            }

            DebugBitmapHelper.saveBitmap(containerView, screenShot)
            DebugOverlay.showDebugOverlay(uiView, screenShot)

            screenShot
        } else {
            DTLogger.tracking("Record: no view or no size with view=${containerView} and ${containerView?.width}x${containerView?.height}")
            null
        }
    }

    private fun takeFullScreenshot(view: View): Bitmap {
        // Occlusion data is refreshed from the root view before drawing, so masking and later
        // partial captures see the current hierarchy.
        occlusionHandler.updateViews(view.rootView)
        return getRootBitmap(view)
    }

    private fun takePartialScreenshot(view: View): Bitmap? {
        if (screenshotValidator.validate(view)) {
            return getPartialBitmap(view)
        } else {
            DTLogger.info("Track: partial screenshot will be null")
            return null
        }
    }

    private fun getRootBitmap(view: View): Bitmap {
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        val canvas = Canvas(bitmap)
        // A draw failure is only logged. The bitmap is still masked and returned, even if it is
        // partly or wholly blank.
        try {
            view.draw(canvas)
        } catch (e: Exception) {
            DTLogger.error("Screenshot: Is not possible to get a screenshot: ${e.cause}")
        }
        // Masking runs after drawing so the masks are painted over the view content.
        maskingHandler.mask(view, canvas)
        return bitmap
    }

    // Builds a bitmap of the given view from the visible parts of its frame
    private fun getPartialBitmap(view: View): Bitmap? {
        // viewFrames contain the visible rectangles and the frame of the view we are analyzing
        val viewFrames: Pair<DividedRectangles, Rect> = occlusionHandler.getViewFrames(view)
        val visibleRects = viewFrames.first.rectangles
        val viewRect = viewFrames.second
        // now we get the root view bitmap cropped to the view frame
        val partialBitmapResult = getPartialBitmapUnCropped(view, viewRect) ?: return null

        // Now that we have a result and a bounding box we create a new bitmap and draw the images
        val newBitmap = Bitmap.createBitmap(viewRect.width(),
                viewRect.height(),
                Bitmap.Config.ARGB_8888)

        // Now on the new bitmap we will draw other views
        val generalCanvas = Canvas(newBitmap)
        // Each visible rectangle is copied at the same offset onto the blank bitmap. Areas no
        // rectangle covers stay transparent.
        for (visibleRect in visibleRects) {
            val (x, y, width, height) = BitmapSize.from(visibleRect, viewRect, newBitmap, partialBitmapResult)

            // Empty pieces are skipped, because createBitmap rejects a zero width or height.
            if (width > 0 && height > 0) {
                try {
                    val partialBitmap = Bitmap.createBitmap(partialBitmapResult,
                        x,
                        y,
                        width,
                        height)
                    generalCanvas.drawBitmap(partialBitmap, x.toFloat(), y.toFloat(), null)
                } catch (e: Exception) {
                    DTLogger.error(e.stackTraceToString())
                }
            } else {
                DTLogger.tracking("Record: invalid size ${width}x$height")
            }
        }
        return newBitmap
    }

    // used to get a bitmap of the area of the view we are looking for
    private fun getPartialBitmapUnCropped(view: View, viewRect: Rect): Bitmap? {

        // First we draw the whole root view to a bitmap
        val rootBitmap = getRootBitmap(view.rootView)

        // Then we crop to the rect that is pointed
        return drawPartialBitmapUnCropped(rootBitmap, viewRect)
    }

    private fun drawPartialBitmapUnCropped(rootBitmap: Bitmap, viewBox: Rect): Bitmap? {
        // The horizontal and vertical bounds are computed separately against the root bitmap size.
        // A non-positive result on either axis means there is nothing to crop.
        val (x, width) = calculateBoundsInScreen(viewBox.left,
            viewBox.right - viewBox.left,
            rootBitmap.width)
        val (y, height) = calculateBoundsInScreen(viewBox.top,
            viewBox.bottom - viewBox.top,
            rootBitmap.height)
        if (width > 0 && height > 0) {
            return Bitmap.createBitmap(rootBitmap,
                x,
                y,
                width,
                height)
        }
        DTLogger.tracking("Record: invalid size ${width}x$height")
        return null
    }
}
