/*
 * Gives session replay an activity's content root and the current rotation of its display.
 */
package com.dynatrace.android.sessionreplay.tracking.utils

import android.app.Activity
import android.os.Build
import android.view.Surface
import android.view.ViewGroup

internal fun Activity.getRootView(): ViewGroup =
    findViewById(android.R.id.content)

@Suppress("DEPRECATION") internal fun Activity.getScreenRotation(): Int {
        // Up to Android 10 the rotation comes from the window manager's default display; later
        // versions use the activity's own display and fall back to ROTATION_0 when it has none.
        return if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            windowManager.defaultDisplay.rotation
        } else {
            display?.rotation ?: Surface.ROTATION_0
        }
    }
