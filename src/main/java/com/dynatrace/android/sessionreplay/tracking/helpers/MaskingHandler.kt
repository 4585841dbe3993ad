/*
 * Paints black rectangles over the parts of a view tree that the masking validator selects. mask
 * walks down from the given view and collects, for each selected and visible view, the frames that
 * the occlusion handler reports as still showing. It then fills those frames on the canvas. The
 * frames account for views drawn on top only after OcclusionHandler.updateViews has filled its
 * map.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.view.View
import android.view.ViewGroup
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

class MaskingHandler(
    private val maskingValidator: Validation<in View>,
    private val occlusionHandler: OcclusionHandler,
) {

    fun mask(
        view: View,
        canvas: Canvas,
    ) {
        if (!needMasking(view)) return

        val maskedAreas = getMaskedAreas(view)
        if (maskedAreas.isNotEmpty()) canvas.mask(maskedAreas)
    }

    private fun isMasked(view: View) = maskingValidator.validate(view)

    private fun getMaskedAreas(v: View): List<Rect> {
        val maskingAreas = mutableListOf<Rect>()
        // A selected view is masked as a whole, so its children are not visited; an unselected
        // group is searched child by child instead.
        if (isMasked(v)) {
            // A selected view that is not VISIBLE adds nothing, and its subtree is skipped as
            // well.
            if (v.visibility != View.VISIBLE) return maskingAreas
            // need to check views on top for being within this rect or not
            val visibleFrames = occlusionHandler.getVisibleFrames(v).rectangles
            // These are screen coordinates from getGlobalVisibleRect, cropped to the parts that no
            // later sibling covers.
            maskingAreas.addAll(visibleFrames)
        } else if (v is ViewGroup) {
            for (childIndex in 0 until v.childCount) {
                val child = v.getChildAt(childIndex)
                maskingAreas.addAll(getMaskedAreas(child))
            }
        }

        return maskingAreas
    }

    private fun Canvas.mask(regions: List<Rect>) {
        val paint = Paint().apply {
            style = Paint.Style.FILL
            color = Color.BLACK
        }
        regions.forEach { frame ->
            drawRect(frame, paint)
        }
    }

    private fun needMasking(view: View): Boolean {
        return true
    }
}
