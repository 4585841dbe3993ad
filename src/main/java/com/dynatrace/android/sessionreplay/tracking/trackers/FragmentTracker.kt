/*
 * Reports a fragment becoming visible. When the holder still has a view, its metadata is read
 * straight away and a screenshot of the holder is requested. The screen observer is notified from
 * the screenshot callback with the fragment name, the masking result and the bitmap.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.FragmentMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class FragmentTracker(
    private val screenObserver: ScreenObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    fun trackFragmentDisplay(name: String, viewHolder: UIView) {
        // A holder whose view is null is ignored: no screenshot is taken and nothing is reported.
        viewHolder.view?.let {
            val metadata = it.getMetadata()
            // Metadata is read before the screenshot, while the timestamp and the masking check
            // are taken only when the callback runs.
            screenshotHandler.takeScreenshot(viewHolder) { bitmap ->
                screenObserver.onFragmentShown(
                    Date(),
                    metadata,
                    maskingValidator.validate(it),
                    FragmentMetadata(name),
                    bitmap
                )
            }
        }
    }
}
