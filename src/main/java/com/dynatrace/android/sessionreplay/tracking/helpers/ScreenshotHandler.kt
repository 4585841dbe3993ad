/*
 * Picks a capture strategy for a tracked container. Classic views and Compose views each have a
 * PixelCopy handler and a synchronous draw-based handler. PixelCopy is chosen only when the
 * configuration enables it and the device runs API 26 or later. PixelCopy captures are wrapped in
 * the Espresso idling resource so tests wait for the asynchronous callback.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.os.Build
import com.dynatrace.android.sessionreplay.tracking.configuration.TrackingConfigurationProvider
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.UIContainer
import com.dynatrace.android.sessionreplay.tracking.model.UIView

class ScreenshotHandler(
    private val configProvider: TrackingConfigurationProvider,
    private val pixelCopyScreenshotHandler: PixelCopyScreenshotHandler,
    private val pixelCopyComposeScreenshotHandler: PixelCopyComposeScreenshotHandler,
    private val uiScreenshotHandler: UIScreenshotHandler,
    private val uiComposeScreenshotHandler: UIComposeScreenshotHandler,
) {
    fun takeScreenshot(
        uiContainer: UIContainer,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        when (uiContainer) {
            is UIView -> takeViewScreenshot(uiContainer, onScreenshot)
            is UIComposeView -> takeComposeScreenshot(uiContainer, onScreenshot)
        }
    }

    fun takeScreenshotDelayed(
        uiContainer: UIContainer,
        delay: Long,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        // The elvis branch applies only when there is no container view, and then the callback
        // gets null at once. If postDelayed returns false, the callback is not called.
        uiContainer.containerView?.postDelayed(
            {
                takeScreenshot(uiContainer, onScreenshot)
            },
            delay,
        ) ?: onScreenshot(null)
    }

    private fun takeViewScreenshot(
        uiView: UIView,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        if (canUsePixelcopy()) {
            // The count is raised before the asynchronous capture and lowered only after the
            // callback has run, so Espresso sees the app as busy until the result is handled.
            EspressoTrackingIdlingResource.increment()
            pixelCopyScreenshotHandler.takeScreenshot(uiView) { bitmap ->
                onScreenshot(bitmap)
                EspressoTrackingIdlingResource.decrement()
            }
        } else {
            // The draw-based fallback is synchronous, so the callback runs before this method
            // returns and no idling count is needed.
            onScreenshot(uiScreenshotHandler.takeScreenshot(uiView))
        }
    }

    private fun takeComposeScreenshot(
        uiComposeView: UIComposeView,
        onScreenshot: (Bitmap?) -> Unit,
    ) {
        if (canUsePixelcopy()) {
            EspressoTrackingIdlingResource.increment()
            pixelCopyComposeScreenshotHandler.takeScreenshot(uiComposeView) { bitmap ->
                onScreenshot(bitmap)
                EspressoTrackingIdlingResource.decrement()
            }
        } else {
            onScreenshot(uiComposeScreenshotHandler.takeScreenshot(uiComposeView))
        }
    }

    private fun canUsePixelcopy(): Boolean = configProvider.isPixelCopyEnabled && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
}
