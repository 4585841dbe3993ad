/*
 * Reports a screen display, with its screenshot, to the screen observer, and does nothing when no
 * observer was given. The masking check and the metadata come from the view that was resolved
 * here.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.utils.findDecorView
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class DisplayViewTracker(
    private val screenObserver: ScreenObserver?,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {
    fun trackDisplayView(uiContainer: UIContainer) {
        screenObserver ?: return
        // Captured before posting, so the event carries the call time rather than the time the
        // posted work runs.
        val date = Date()

        // For a Compose container, the view passed on is the one findDecorView returns for its
        // stored view.
        val view = if (uiContainer is UIComposeView) {
            uiContainer.view?.findDecorView()
        } else {
            uiContainer.containerView
        }

        // Posting defers the screenshot to the view's message queue. If no view was resolved,
        // nothing is reported.
        view?.post {
            screenshotHandler.takeScreenshot(uiContainer) { screenshot ->
                screenObserver.onDisplay(date, view.getMetadata(), maskingValidator.validate(view), screenshot)
            }
        }
    }
}
