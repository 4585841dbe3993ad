package com.dynatrace.android.sessionreplay.tracking.extensions

import android.graphics.Rect

/**
 * The overlap of both rectangles, or null where they do not overlap.
 */
internal fun Rect.intersectWith(rect: Rect): Rect? = Rect(this).takeIf { it.intersect(rect) }

/**
 * The parts of this rectangle that lie outside all the given ones.
 */
internal fun Rect.difference(rects: Collection<Rect>): Set<Rect> =
    rects.fold(if (isEmpty) emptySet() else setOf(Rect(this))) { pieces, cut ->
        pieces.flatMapTo(mutableSetOf()) { it.minus(cut) }
    }

/**
 * Empties the rectangle in place; all four coordinates become zero.
 */
internal fun Rect.clear() {
    setEmpty()
}

/**
 * The non-empty bands of this rectangle around its overlap with the cut: the full-width bands
 * above and below it, and the bands left and right of it.
 */
private fun Rect.minus(cut: Rect): List<Rect> {
    // Without overlap the rectangle stays whole.
    val overlap = intersectWith(cut) ?: return listOf(this)
    // E.g. (0,0,10,10) minus (3,3,6,6) gives (0,0,10,3), (0,6,10,10), (0,3,3,6) and (6,3,10,6).
    return listOf(
        Rect(left, top, right, overlap.top),
        Rect(left, overlap.bottom, right, bottom),
        Rect(left, overlap.top, overlap.left, overlap.bottom),
        Rect(overlap.right, overlap.top, right, overlap.bottom),
    ).filterNot { it.isEmpty }
}
