package com.dynatrace.android.sessionreplay.tracking.extensions

import android.graphics.Rect

/**
 * The overlap of both rectangles, or null where they do not overlap.
 */
internal fun Rect.intersectWith(rect: Rect): Rect? = TODO("area B")

/**
 * The parts of this rectangle that lie outside all the given ones.
 */
internal fun Rect.difference(rects: Collection<Rect>): Set<Rect> = TODO("area B")

internal fun Rect.clear() {
    TODO("area B")
}
