package com.dynatrace.android.sessionreplay.tracking.helpers

import android.app.Activity
import android.content.ContextWrapper
import android.graphics.Rect
import android.view.ContextThemeWrapper
import android.view.View
import android.view.Window
import kotlin.math.max
import kotlin.math.min

internal const val DEFAULT_STATUS_BAR_HEIGHT = 60

// we might get negative start (x,y) or start > of bitmap size like (1536,0),(0,1536) etc
internal fun calculateBoundsInScreen(
    start: Int,
    viewLength: Int,
    rootLength: Int,
): Pair<Int, Int> {
    // it is when broken views (out of left,top) are rendered in the UI
    // they have negative x,y coordinates. This will reduce the size of the bitmap
    val finalLength = if (start >= 0) min(viewLength, (rootLength - start)) else min(viewLength + start, rootLength)

    return max(0, start) to finalLength
}

// unless the view's context is the Activity itself, findViewById(android.R.id.content) is used to obtain the Activity
@Throws(IllegalArgumentException::class, NullPointerException::class)
internal fun View.getWindow(): Window {
    // support for androidx.appcompat.view.ContextThemeWrapper in case of AppCompatActivities
    return when (context) {
        is Activity -> {
            (context as Activity).window
        }
        is ContextThemeWrapper -> {
            // The context of the content view is used, because the view's own context may be a
            // theme wrapper rather than the Activity.
            when (val context = findViewById<View>(android.R.id.content).context) {
                is androidx.appcompat.view.ContextThemeWrapper -> {
                    (context.baseContext as Activity).window
                }
                is ContextThemeWrapper -> {
                    (context.baseContext as Activity).window
                }
                else -> {
                    throw IllegalArgumentException("Not able to get the window for context: ${this.context}")
                }
            }
        }
        is ContextWrapper -> {
            // A cast failure here surfaces as ClassCastException, which is not listed in @Throws.
            (findViewById<View>(android.R.id.content).context as Activity).window
        }
        else -> {
            throw IllegalArgumentException("Not able to get the window for context: $context")
        }
    }
}

/**
 * Reads the top of the visible display frame as the status bar height.
 */
internal fun View.getStatusBarHeight(): Int =
    try {
        val rectangle = Rect()
        val window = getWindow()
        window.decorView.getWindowVisibleDisplayFrame(rectangle)
        rectangle.top
    } catch (e: Throwable) { // can throw IllegalArgumentException or NullPointerException
        // Any failure, including a window that cannot be resolved, falls back to a fixed 60
        // pixels.
        DEFAULT_STATUS_BAR_HEIGHT
    }
