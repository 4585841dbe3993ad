package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.Rect
import kotlin.math.max
import kotlin.math.min

/**
 * Where a visible piece of a view lies in the view's own bitmap.
 */
data class BitmapSize(val x: Int, val y: Int, val width: Int, val height: Int) {
    companion object {
        /**
         * The piece [rect], given in global coordinates, moved into the coordinates of the view at
         * [viewRect] and clipped to both bitmaps; a piece outside them gets no positive size.
         */
        fun from(rect: Rect, viewRect: Rect, bitmap: Bitmap, partialBitmap: Bitmap): BitmapSize {
            // Clamped at 0 where the piece starts above or left of the view.
            val x = max(0, rect.left - viewRect.left)
            val y = max(0, rect.top - viewRect.top)
            val right = min(rect.right - viewRect.left, min(bitmap.width, partialBitmap.width))
            val bottom = min(rect.bottom - viewRect.top, min(bitmap.height, partialBitmap.height))
            // E.g. rect (110,220,150,260) in a view at (100,200) with 30x50 bitmaps gives x 10, y
            // 20, width 20, height 30.
            return BitmapSize(x, y, right - x, bottom - y)
        }
    }
}
