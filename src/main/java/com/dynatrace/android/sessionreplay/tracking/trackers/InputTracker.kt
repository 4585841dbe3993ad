package com.dynatrace.android.sessionreplay.tracking.trackers

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata
import com.dynatrace.android.sessionreplay.tracking.extensions.mask
import com.dynatrace.android.sessionreplay.tracking.helpers.ScreenshotHandler
import com.dynatrace.android.sessionreplay.tracking.model.InputEndMetadata
import com.dynatrace.android.sessionreplay.tracking.model.InputStartMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeystrokeMetadata
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.observer.TrackingObserver
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator
import java.util.Date
import java.util.UUID

/**
 * A simple class that adds inputs to session replay
 * @property trackingObserver the [TrackingObserver] with which the input start, keystroke and
 * input end events are sent
 * @property screenshotHandler the [ScreenshotHandler] with which the screenshots for the events are generated
 * @property maskingValidator the [MaskingValidator] used for masking the view
 */
internal class InputTracker(
    private val trackingObserver: TrackingObserver,
    private val screenshotHandler: ScreenshotHandler,
    private val maskingValidator: MaskingValidator
) {

    /**
     * Set by startInput and cleared by endInput; a null value means no input is in progress, so
     * keystrokes and end calls are dropped.
     */
    private var currentModificationId: String? = null
    private var currentInputStart: Date? = null
    /**
     * These flags are overwritten on every startInput, even when the view is null, and persist
     * until the next start.
     */
    private var isCurrentInputEventSecured = false
    private var isCurrentInputEventMasked = false

    companion object {
        private const val DEFAULT_NAME = "Unknown"
        private const val MASKED = "***"
    }

    /**
     * Starts the process of tracking an input event
     * An input start event will be sent without a screenshot
     * Should be followed by a call to endInput()
     * @param viewHolder the [UIView] the input is entered on
     * @param field the Id of the view that labels the actual input
     * @param name the label of the input
     * @param value the value of the input at time it is called
     * @param isSecured indicates whether the view is a secure input, e.g. password
     * @param isMasked indicates whether the view should be masked
     */
    fun startInput(
        viewHolder: UIView,
        field: String?,
        name: String?,
        value: String,
        isSecured: Boolean,
        isMasked: Boolean
    ) {
        // Flags are set before the view check, so a start with a null view still changes how later
        // keystrokes and ends are processed.
        this.isCurrentInputEventSecured = isSecured
        this.isCurrentInputEventMasked = isMasked
        viewHolder.view?.let {
            val metadata = it.getMetadata()
            val inputStart = Date()
            // Each input session gets a fresh random id that links its start, keystrokes and end
            // events.
            val inputStartMetadata = InputStartMetadata(
                UUID.randomUUID().toString(),
                name ?: DEFAULT_NAME,
                field,
                value.processValue()
            )
            trackingObserver.onInputStart(
                inputStart,
                metadata,
                maskingValidator.validate(it),
                inputStartMetadata
            )

            // State is stored only after the start event is sent; if the view was null, no session
            // begins and later calls return early.
            currentModificationId = inputStartMetadata.inputModificationId
            currentInputStart = inputStart
        }
    }

    /**
     * Adds a keystroke to the input currently being tracked
     * @param currentView A [UIView] wrapper holding the view, metadata and other view specific info.
     * @param keystrokeValue The value of the keystroke
     */
    fun addKeystroke(
        currentView: UIView,
        keystrokeValue: String
    ) {
        // Secured inputs never report keystrokes, not even masked ones.
        if (isCurrentInputEventSecured) {
            return
        }
        if (currentModificationId == null) {
            // we should report warning
            return
        }

        // The value is processed now, so it reflects the flags at the time of the keystroke.
        val finalValue = keystrokeValue.processValue()
        // The callback rereads the modification id, so a keystroke whose delayed screenshot lands
        // after endInput is discarded.
        val onScreenshotTaken: (Bitmap?) -> Unit = { bitmap ->
            currentModificationId?.let { inputModificationId ->
                currentView.metadata?.let { metadata ->
                    trackingObserver.onKeystroke(
                        Date(),
                        metadata,
                        maskingValidator.validate(currentView.view!!),
                        KeystrokeMetadata(
                            inputModificationId,
                            finalValue
                        ),
                        bitmap
                    )
                }
            }
        }

        // Masked inputs skip the screenshot entirely and send the event at once with no bitmap.
        if (isCurrentInputEventMasked) {
            onScreenshotTaken(null)
            return
        }
        // We need to make sure we wait until the view is updated
        screenshotHandler.takeScreenshotDelayed(currentView, 10, onScreenshotTaken)
    }

    /**
     * Finishes the process of tracking an input event
     * An input end event will be sent along with a screenshot if the input
     * is neither masked nor secured
     * Should follow from a call to startInput()
     * @param currentView A [UIView] wrapper holding the view, metadata and other view specific info.
     * @param field the Id of the view that labels the actual input
     * @param name the label of the input
     * @param value the value of the input at time it is called
     */
    fun endInput(currentView: UIView, field: String?, name: String?, value: String) {
        // Id and start time are copied to locals because the fields are cleared before the
        // asynchronous callback may run.
        val inputModificationId = currentModificationId
        val inputStart = currentInputStart
        // An end without a matching start only resets state; no event is sent.
        if (inputModificationId == null || inputStart == null) {
            // we should report warning
            currentModificationId = null
            currentInputStart = null
            return
        }

        val finalValue = value.processValue()
        val onScreenshotTaken: (Bitmap?) -> Unit = { bitmap ->
            currentView.metadata?.let { metadata ->
                val inputEnd = Date()
                // Duration is measured when the callback runs, so it includes screenshot time;
                // e.g. start at 1000 ms and callback at 3500 ms gives 2500.
                val inputEndMetadata = InputEndMetadata(
                    inputModificationId,
                    name ?: DEFAULT_NAME,
                    field,
                    inputEnd.time - inputStart.time,
                    finalValue
                )
                trackingObserver.onInputEnd(
                    inputEnd,
                    metadata,
                    maskingValidator.validate(currentView.view!!),
                    inputEndMetadata,
                    bitmap
                )
            }
        }

        // Masked or secured inputs send the end event without a screenshot.
        if (isCurrentInputEventMasked || isCurrentInputEventSecured) {
            onScreenshotTaken(null)
        } else {
            screenshotHandler.takeScreenshot(currentView, onScreenshotTaken)
        }
        // State is cleared right after the request, without waiting for the callback; the callback
        // uses its captured locals.
        currentModificationId = null
        currentInputStart = null
    }

    /**
     * Secured takes precedence over masked: a secured value always becomes the fixed "***"
     * regardless of its length.
     */
    private fun String.processValue(): String = when {
        isCurrentInputEventSecured -> MASKED
        isCurrentInputEventMasked -> this.mask()
        else -> this
    }
}
