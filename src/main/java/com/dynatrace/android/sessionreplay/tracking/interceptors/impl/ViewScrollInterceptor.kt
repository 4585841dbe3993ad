package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor

/**
 * Reports the scroll deltas of a scrollable view. It listens through the view tree, beside the
 * app's own scroll change listener; the tree reports once a frame, so a delta spans that frame's
 * scrolls.
 */
internal class ViewScrollInterceptor(
    private val onScroll: (view: View, deltaX: Int, deltaY: Int) -> Unit,
) : ViewInterceptor<View> {
    override fun interceptView(view: View) {
        // Starting offsets, so the first delta is measured from the position at intercept time.
        var scrollX = view.scrollX
        var scrollY = view.scrollY
        view.viewTreeObserver.addOnScrollChangedListener {
            // The tree calls this for a scroll anywhere in it, so calls without a change in this
            // view are skipped.
            if (view.scrollX != scrollX || view.scrollY != scrollY) {
                onScroll(view, view.scrollX - scrollX, view.scrollY - scrollY)
                scrollX = view.scrollX
                scrollY = view.scrollY
            }
        }
    }
}
