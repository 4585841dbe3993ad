package com.dynatrace.android.sessionreplay.tracking.extensions

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.model.ViewMetadata

/**
 * The view's id, class and frame, with its position on screen.
 */
fun View.getMetadata(): ViewMetadata = TODO("area B")

internal fun View.hasValidId(): Boolean = TODO("area B")
