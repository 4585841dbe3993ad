/*
 * Reports keyboard visibility changes to the screen observer. Each change first requests a
 * screenshot and sends the event from the screenshot callback. A shown keyboard carries its
 * position and size, while a hidden keyboard sends only a false visibility flag.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.KeyboardMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class KeyboardTracker(
    private val screenObserver: ScreenObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    fun trackKeyboardShown(viewHolder: UIView, x: Int, y: Int, width: Int, height: Int) {
        // Shown events read metadata from the live view and are skipped when that view is null.
        viewHolder.view?.let {
            val metadata = it.getMetadata()
            // The timestamp and the masking check are taken when the screenshot callback runs, not
            // when the keyboard change is detected.
            screenshotHandler.takeScreenshot(viewHolder) { bitmap ->
                screenObserver.onKeyboardChange(
                    Date(),
                    metadata,
                    maskingValidator.validate(it),
                    KeyboardMetadata(
                        true,
                        x,
                        y,
                        width,
                        height
                    ),
                    bitmap
                )
            }
        }
    }

    fun trackKeyboardHidden(view: UIView) {
        // Hidden events use the metadata already stored on the UIView and are skipped when it is
        // null. The callback dereferences view.view with !!, so that view must be non-null when
        // the screenshot completes.
        view.metadata?.let { metadata ->
            screenshotHandler.takeScreenshot(view) { bitmap ->
                screenObserver.onKeyboardChange(
                    Date(),
                    metadata,
                    maskingValidator.validate(view.view!!),
                    KeyboardMetadata(false),
                    bitmap
                )
            }
        }
    }
}
