/*
 * Reports a web view page load to the observer together with a screenshot of the view, the view's
 * metadata, the masking validator's result and the loaded URL.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.model.WebViewMetadata
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class WebviewTracker(private val webviewObserver: TrackingObserver, private val screenshotHandler: ScreenshotHandler, private val maskingValidator: MaskingValidator) {

    /**
     * Does nothing when the holder's view is null. Metadata is read right away, while the
     * timestamp and masking result are computed inside the callback, so they reflect the moment
     * the screenshot is delivered.
     */
    fun trackWebviewLoad(url: String, viewHolder: UIView) {
        viewHolder.view?.let { viewRef ->
            val metadata = viewRef.getMetadata()
            screenshotHandler.takeScreenshot(viewHolder) { image ->
                webviewObserver.onWebViewLoad(Date(), metadata, maskingValidator.validate(viewRef), WebViewMetadata(url), image)
            }
        }
    }
}
