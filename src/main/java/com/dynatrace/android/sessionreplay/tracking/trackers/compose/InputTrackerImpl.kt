/*
 * Reports the editing of a Compose text field to an InputObserver as start, keystroke and end
 * events. startInput must run first because it records the start time and creates a new random id.
 * addKeystroke and endInput reuse that id as the reporting id in their view metadata, so every
 * event of one editing session shares it. Keystroke and end events wrap the coordinates, view and
 * window in a UIComposeView and are reported from the ScreenshotHandler callback with a bitmap
 * that may be null.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import android.graphics.Bitmap
import android.view.View
import android.view.Window
import androidx.compose.ui.layout.LayoutCoordinates
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.InputEndMetadata
import com.dynatrace.android.sessionreplay.tracking.model.InputStartMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeystrokeMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView
import com.dynatrace.android.sessionreplay.tracking.model.toViewMetadata
import com.dynatrace.android.sessionreplay.tracking.observer.InputObserver
import java.util.Date
import java.util.UUID

internal class InputTrackerImpl(
    private val inputObserver: InputObserver,
    private val screenshotHandler: ScreenshotHandler
) : InputTracker {
    private companion object {
        @Deprecated("Input name is always set as ComposeInputText")
        const val name = "ComposeInputText"
    }

    /**
     * Stays empty until startInput runs, and each later startInput replaces it, so every event
     * after a new start belongs to the new session.
     */
    private var id: String = ""
    /**
     * Set by startInput and subtracted in endInput; a start at 1000 ms and an end at 4500 ms give
     * an input time of 3500.
     */
    private var focusStartTimestamp: Long = 0

    override fun startInput(text: String, coordinates: LayoutCoordinates) {
        focusStartTimestamp = System.currentTimeMillis()
        id = UUID.randomUUID().toString()
        val viewMetadata = coordinates.toViewMetadata(reportingId = id)
        val inputStartMetadata = InputStartMetadata(viewMetadata.viewId, name, "", text)
        // Start events carry no screenshot, and they always report the sensitive element as not
        // visible.
        inputObserver.onInputStart(Date(), viewMetadata, false, inputStartMetadata)
    }

    override fun addKeystroke(
        text: String,
        coordinates: LayoutCoordinates,
        view: View,
        window: Window
    ) {
        UIComposeView(
            coordinates.toViewMetadata(reportingId = id),
            view,
            window
        ).also { uiComposeView ->
            val viewMetadata = uiComposeView.metadata
            val keystrokeMetadata = KeystrokeMetadata(id, text)
            // The observer is notified only inside the callback, so the keystroke is reported when
            // the handler delivers its result, and its date is taken at that moment rather than
            // when the key was typed.
            screenshotHandler.takeScreenshot(uiComposeView) { screenshot: Bitmap? ->
                inputObserver.onKeystroke(Date(), viewMetadata, false, keystrokeMetadata, screenshot)
            }
        }
    }

    override fun endInput(text: String, coordinates: LayoutCoordinates, view: View, window: Window) {
        UIComposeView(
            coordinates.toViewMetadata(reportingId = id),
            view,
            window
        ).also { uiComposeView ->
            val viewMetadata = uiComposeView.metadata
            // This is read before the screenshot is requested, so the reported input time does not
            // include the time the screenshot takes.
            val focusEndTimestamp = System.currentTimeMillis()
            val inputEndMetadata = InputEndMetadata(
                viewId = viewMetadata.viewId,
                nameContent = name,
                inputType = "",
                inputTime = focusEndTimestamp - focusStartTimestamp,
                maskLevel = text
            )

            screenshotHandler.takeScreenshot(uiComposeView) { screenshot: Bitmap? ->
                inputObserver.onInputEnd(
                    date = Date(),
                    viewMetadata = viewMetadata,
                    sensitiveElementVisible = false,
                    inputEndMetadata = inputEndMetadata,
                    screenshot = screenshot
                )
            }
        }
    }
}
