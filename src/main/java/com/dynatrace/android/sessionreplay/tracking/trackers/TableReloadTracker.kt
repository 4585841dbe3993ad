/*
 * Reports that a table's content was reloaded, sending the view's metadata, its masking result and
 * a screenshot to the tracking observer.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class TableReloadTracker(
    private val tableReloadObserver: TrackingObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    fun trackTableReload(viewHolder: UIView) {
        // A null view drops the event. Metadata is read before the screenshot is requested, while
        // the masking result and the timestamp are computed inside its callback.
        viewHolder.view?.let { view ->

            val metadata = view.getMetadata()

            screenshotHandler.takeScreenshot(viewHolder) { screenshot ->
                tableReloadObserver.onTableReload(Date(), metadata, maskingValidator.validate(view), screenshot)
            }
        }
    }
}
