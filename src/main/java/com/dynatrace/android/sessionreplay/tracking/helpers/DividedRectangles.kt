/*
 * Represents a region as a set of rectangles, so occlusion code can intersect it with one
 * rectangle or subtract another region piece by piece.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Rect
import com.dynatrace.android.sessionreplay.tracking.extensions.difference
import com.dynatrace.android.sessionreplay.tracking.extensions.intersectWith

data class DividedRectangles(val rectangles: MutableSet<Rect> = mutableSetOf()) {

    constructor(rect: Rect) : this(mutableSetOf(rect))

    /**
     * This is also true for a set with no pieces, because all returns true on an empty collection.
     */
    fun isEmpty() = rectangles.all { it.isEmpty }

    fun intersection(rect: Rect): DividedRectangles {
        // Any piece for which intersectWith gives null is dropped rather than kept as an empty
        // piece.
        return DividedRectangles(rectangles.mapNotNull { it.intersectWith(rect) }.toMutableSet())
    }

    fun difference(with: DividedRectangles): DividedRectangles {
        val pieces = mutableSetOf<Rect>()
        rectangles.forEach {
            pieces.addAll(it.difference(with.rectangles))
        }

        return DividedRectangles(pieces)
    }


}
