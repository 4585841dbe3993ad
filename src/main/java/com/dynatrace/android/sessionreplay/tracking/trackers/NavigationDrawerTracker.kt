/*
 * Reports navigation drawer open and close events to a screen observer, each with a screenshot of
 * the whole window, the root view's metadata and the masking result. Both methods follow the same
 * path: they find the root view from the given view, capture it through the screenshot handler,
 * and report to the observer from inside the screenshot callback.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.helpers.getWindow
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.ScreenObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date

internal class NavigationDrawerTracker(
    private val screenObserver: ScreenObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    /**
     * The navigation drawer was opened
     */
    fun trackNavigationDrawerOpened(viewHolder: UIView) {
        // A null view or a null root view drops the event. The drawer's own view is used only to
        // find the root, so the capture covers the whole window content, not just the drawer.
        viewHolder.view?.let { view ->
            view.rootView?.let { rootView ->

                val window = rootView.getWindow()
                // The timestamp, metadata and masking result are all produced when the callback
                // runs, not when this method is called.
                screenshotHandler.takeScreenshot(UIView(rootView, window)) { screenshot ->
                    screenObserver.onNavigationDrawerOpened(
                        Date(),
                        rootView.getMetadata(),
                        maskingValidator.validate(rootView),
                        screenshot
                    )
                }
            }
        }
    }

    /**
     * The navigation drawer was closed
     */
    fun trackNavigationDrawerClosed(viewHolder: UIView) {
        // Follows the same path as the opened case; only the observer method differs.
        viewHolder.view?.let { view ->
            view.rootView?.let { rootView ->

                val window = rootView.getWindow()
                screenshotHandler.takeScreenshot(UIView(rootView, window)) { screenshot ->
                    screenObserver.onNavigationDrawerClosed(
                        Date(),
                        rootView.getMetadata(),
                        maskingValidator.validate(rootView),
                        screenshot
                    )
                }
            }
        }
    }
}
