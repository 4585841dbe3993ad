package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Bitmap
import android.graphics.Rect

/**
 * Where a visible piece of a view lies in the view's own bitmap.
 */
data class BitmapSize(val x: Int, val y: Int, val width: Int, val height: Int) {
    companion object {
        fun from(rect: Rect, viewRect: Rect, bitmap: Bitmap, partialBitmap: Bitmap): BitmapSize = TODO("area B")
    }
}
