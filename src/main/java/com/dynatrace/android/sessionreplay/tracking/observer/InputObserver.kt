/*
 * Declares the callbacks for one text input: a start, any number of keystrokes, then an end. Each
 * call carries the event time, the field's metadata and a flag. The start and keystroke calls take
 * isMasked, while the end takes sensitiveElementVisible. Only keystroke and end carry a
 * screenshot, which may be null.
 */
package com.dynatrace.android.sessionreplay.tracking.observer

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.model.InputEndMetadata
import com.dynatrace.android.sessionreplay.tracking.model.InputStartMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeystrokeMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import java.util.Date

/**
 * Receives the text input of a field: its start, each keystroke and its end.
 */
interface InputObserver {
    fun onInputStart(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        inputStartMetadata: InputStartMetadata,
    )

    fun onKeystroke(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        keystrokeMetadata: KeystrokeMetadata,
        screenshot: Bitmap?,
    )

    fun onInputEnd(
        date: Date,
        viewMetadata: ViewMetadata,
        sensitiveElementVisible: Boolean,
        inputEndMetadata: InputEndMetadata,
        screenshot: Bitmap?,
    )
}
