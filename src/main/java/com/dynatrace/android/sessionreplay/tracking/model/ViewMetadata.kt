package com.dynatrace.android.sessionreplay.tracking.model

import androidx.compose.ui.layout.LayoutCoordinates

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
fun LayoutCoordinates.toViewMetadata(reportingId: String): ViewMetadata = TODO("area B")
