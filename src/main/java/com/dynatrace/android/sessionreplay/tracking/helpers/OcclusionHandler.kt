/*
 * Works out which screen areas of the top-level children under the content view are not covered by
 * the siblings drawn above them. It then uses that to crop a view to its uncovered parts.
 * updateViews rebuilds the map from the topmost child down, so each entry has the areas of the
 * children above it already removed. getVisibleFrames and getViewFrames look up the nearest mapped
 * ancestor of a view and read its entry. Both depend on updateViews having run for the current
 * layout.
 */
package com.dynatrace.android.sessionreplay.tracking.helpers

import android.graphics.Rect
import android.util.Log
import android.view.View
import android.view.ViewGroup
import com.dynatrace.android.sessionreplay.tracking.extensions.clear
import com.dynatrace.android.sessionreplay.tracking.utils.getIdentityHashCode
import com.dynatrace.android.sessionreplay.tracking.utils.isComposeView
import com.dynatrace.android.sessionreplay.tracking.utils.isVisible

class OcclusionHandler {
    /**
     * Keys come from getIdentityHashCode of each child of the analysed group, and values hold the
     * region of that child left uncovered.
     */
    private var rectMaps = LinkedHashMap<Int, DividedRectangles>()

    fun updateViews(view: View) {
        if (!needOcclusion(view)) return

        // Clearing first means lookups find only views that are children in this pass and never
        // stale entries.
        rectMaps.clear()

        val mainContent = view.findViewById<View?>(android.R.id.content)
        if (mainContent is ViewGroup && mainContent.childCount != 0) {
            // Only the first child of the content view is analysed, and its direct children are
            // the units that occlude one another.
            val viewToAnalyze = mainContent.getChildAt(0)

            if (viewToAnalyze is ViewGroup) {
                // The loop walks from the last child, which is drawn on top, downward, so each
                // child's region is reduced by the regions of every sibling already stored.
                for (index in viewToAnalyze.childCount - 1 downTo 0) {
                    val frontView = viewToAnalyze.getChildAt(index)
                    rectMaps[frontView.getIdentityHashCode()] = frontView.getCroppedVisibleRect()
                }
            }
            Log.d("Occlusion", "updateViews finished")
        }
    }

    fun getVisibleFrames(
        view: View,
    ): DividedRectangles {
        val viewRect = Rect()
        // An off-screen view returns its empty rect as a single piece. A Compose view skips
        // cropping and keeps its whole visible rect.
        if (!view.getGlobalVisibleRect(viewRect) || view.isComposeView()) {
            return DividedRectangles(mutableSetOf(viewRect))
        }

        // first find the mapped parent of the view and use it
        val viewOrParent = view.getMappedParent()
        return if (viewOrParent != null) {
            // The view's rect is intersected with the ancestor's uncovered region, so only the
            // parts not covered by later siblings remain.
            viewOrParent.cropRects(viewRect)
        } else {
            DividedRectangles(viewRect)
        }
    }

    fun getViewFrames(view: View): Pair<DividedRectangles, Rect> {
        val viewRect = Rect()
        // Unlike getVisibleFrames, this returns the ancestor's whole uncovered region without
        // intersecting it, paired with the view's own rect for the caller to combine.
        if (!view.getGlobalVisibleRect(viewRect) || !needOcclusion(view)) {
            return Pair(DividedRectangles(mutableSetOf(viewRect)), viewRect)
        }

        // first find the mapped parent of the view and use it
        val viewOrParent = view.getMappedParent()
        val occlusionFree = if (viewOrParent != null) {
            rectMaps[viewOrParent.getIdentityHashCode()] ?: DividedRectangles(viewRect)
        } else {
            DividedRectangles(viewRect)
        }

        return Pair(occlusionFree, viewRect)
    }

    private fun View?.cropRects(viewRect: Rect): DividedRectangles {
        val selfRect = DividedRectangles(mutableSetOf(viewRect))

        // intersect dividedRect and stored in Map rect for deeper viewOrParent
        val dividedRect = if (this != null) {
            rectMaps[this.getIdentityHashCode()]
        } else {
            null
        }
        // With no mapped ancestor, the view's whole rect is kept as one piece.
        return dividedRect?.intersection(viewRect) ?: selfRect
    }

    private fun View.getCroppedVisibleRect(): DividedRectangles {
        var drawableRect = DividedRectangles(mutableSetOf(this.getDrawableRect()))

        if (rectMaps.values.isEmpty()) return drawableRect

        for ((_, rect) in rectMaps) {
            drawableRect = drawableRect.difference(rect)
        }
        return drawableRect
    }

    private fun View.getDrawableRect(): Rect {
        if (!this.isVisible) {
            return Rect()
        }
        val rect = Rect()
        // A group without a background draws only through its children, so its area is the union
        // of its children's areas. For example, children at (0,0,50,50) and (100,0,150,50) give
        // (0,0,150,50), which includes the gap between them.
        if (background == null && this is ViewGroup) {
            for (index in this.childCount - 1 downTo 0) {
                val child = this.getChildAt(index)
                val childRect = child.getDrawableRect()

                rect.union(childRect)
            }

        } else if (!this.getGlobalVisibleRect(rect)) {
            // Any other view uses its visible global rect, which is cleared when nothing of it
            // shows.
            rect.clear()
        }
        return rect
    }

    /**
     * Walks up the parent chain until it finds a mapped view, and returns null once a parent is
     * not a View.
     */
    private fun View.getMappedParent(): View? =
        if (rectMaps.containsKey(this.getIdentityHashCode())) {
            this
        } else {
            val parent = this.parent
            if (parent is View) {
                parent.getMappedParent()
            } else {
                null
            }
        }

    private fun needOcclusion(view: View): Boolean {
        return true
    }
}
