/*
 * Declares the screen-level callbacks an implementation records. Every call carries the event
 * time, the metadata of the view concerned, a masked flag and an optional screenshot. Fragment,
 * keyboard and resolution calls add their own metadata object. Display and the two drawer calls
 * carry only these shared arguments.
 */
package com.dynatrace.android.sessionreplay.tracking.observer

import android.graphics.Bitmap
import com.dynatrace.android.sessionreplay.tracking.model.FragmentMetadata
import com.dynatrace.android.sessionreplay.tracking.model.KeyboardMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ResolutionMetadata
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata
import java.util.Date

/**
 * Receives what the screen shows: activities, fragments, the keyboard, drawers and rotation.
 */
interface ScreenObserver {
    fun onDisplay(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?)

    fun onFragmentShown(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: FragmentMetadata,
        screenshot: Bitmap?,
    )

    /**
     * KeyboardMetadata.visible tells whether the keyboard is shown; its frame fields default to
     * zero when not given.
     */
    fun onKeyboardChange(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: KeyboardMetadata,
        screenshot: Bitmap?,
    )

    /**
     * Opening and closing are separate calls, so an implementation learns the new drawer state
     * from which method is called.
     */
    fun onNavigationDrawerOpened(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?)

    fun onNavigationDrawerClosed(date: Date, viewMetadata: ViewMetadata, isMasked: Boolean, screenshot: Bitmap?)

    fun onResolutionChange(
        date: Date,
        viewMetadata: ViewMetadata,
        isMasked: Boolean,
        metadata: ResolutionMetadata,
        screenshot: Bitmap?,
    )
}
