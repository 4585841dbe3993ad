package com.dynatrace.android.sessionreplay.tracking.extensions

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata

/**
 * The view's id, class and frame, with its position on screen.
 */
fun View.getMetadata(): ViewMetadata {
    // Filled with the screen x and y by getLocationOnScreen.
    val location = IntArray(2)
    getLocationOnScreen(location)
    return ViewMetadata(id.toString(), javaClass.simpleName, location[0], location[1], width, height)
}

/**
 * NO_ID is the id of a view that was never given one.
 */
internal fun View.hasValidId(): Boolean = id != View.NO_ID
