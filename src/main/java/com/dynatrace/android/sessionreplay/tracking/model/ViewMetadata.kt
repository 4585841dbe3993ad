package com.dynatrace.android.sessionreplay.tracking.model

import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.layout.positionInWindow

/**
 * Identity, class and frame of a view, with its position on screen.
 */
data class ViewMetadata(
    val viewId: String,
    val viewClass: String,
    val positionX: Int,
    val positionY: Int,
    val viewWidth: Int,
    val viewHeight: Int,
)

/**
 * Metadata of a Compose node, reported under the given id.
 */
fun LayoutCoordinates.toViewMetadata(reportingId: String): ViewMetadata {
    /**
     * The position is in the window and truncated toward zero, so 12.7 becomes 12; size is already
     * whole pixels.
     */
    val position = positionInWindow()
    return ViewMetadata(reportingId, COMPOSE_VIEW_CLASS, position.x.toInt(), position.y.toInt(), size.width, size.height)
}

/**
 * A Compose node has no view class of its own.
 */
private const val COMPOSE_VIEW_CLASS = "ComposeView"
