/*
 * Turns scroll callbacks into scroll events that carry the scroll delta, the container's metadata,
 * its masking result and a screenshot. Callers that have positions go through the first overload,
 * which reduces them to the delta form.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.ScrollMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class ScrollTracker(
    private val scrollObserver: TrackingObserver?,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    /**
     * Converts absolute positions to deltas. For example, scrollY 300 with oldScrollY 120 gives
     * deltaY 180, and scrolling back yields negative values.
     */
    fun trackScroll(viewHolder: UIView, scrollX: Int, scrollY: Int, oldScrollX: Int, oldScrollY: Int) {
        trackScroll(viewHolder, scrollX - oldScrollX, scrollY - oldScrollY)
    }

    fun trackScroll(viewHolder: UIView, deltaX: Int, deltaY: Int) {
        // When no observer is set, the method returns before any metadata or screenshot work is
        // done.
        if (scrollObserver == null) {
            return
        }

        // Uses containerView, not view; if it is null the scroll is dropped.
        viewHolder.containerView?.let { view ->

            val metadata = view.getMetadata()

            screenshotHandler.takeScreenshot(viewHolder) { screenshot ->
                scrollObserver.onScroll(
                    Date(),
                    metadata,
                    maskingValidator.validate(view),
                    ScrollMetadata(deltaX, deltaY),
                    screenshot
                )
            }
        }
    }
}
