package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import android.widget.AbsListView

/**
 * Sets a list's scroll listener, reporting its scrolls; the app's listener still runs.
 */
internal class ListViewScrollInterceptor(
    private val onScroll: (view: View, deltaX: Int, deltaY: Int) -> Unit,
) {
    fun intercept(absListView: AbsListView, onScrollListener: AbsListView.OnScrollListener?) {
        // Replaces whatever listener the list had; only the app listener given here is kept inside
        // the new one.
        absListView.setOnScrollListener(TrackingScrollListener(onScrollListener))
    }

    /**
     * A list scrolls its rows, not itself, so its offset is taken from the first visible row:
     * rows above it times its height, plus the part of it scrolled out. This is exact for rows of
     * equal height.
     */
    private inner class TrackingScrollListener(
        private val onScrollListener: AbsListView.OnScrollListener?,
    ) : AbsListView.OnScrollListener {
        private var lastOffset: Int? = null

        override fun onScrollStateChanged(view: AbsListView, scrollState: Int) {
            onScrollListener?.onScrollStateChanged(view, scrollState)
        }

        override fun onScroll(view: AbsListView, firstVisibleItem: Int, visibleItemCount: Int, totalItemCount: Int) {
            // A list without rows has no first row, so no scroll is reported.
            view.getChildAt(0)?.let { firstRow ->
                val offset = firstVisibleItem * firstRow.height - firstRow.top
                val previousOffset = lastOffset
                lastOffset = offset
                // The first call after layout only sets the starting point.
                if (previousOffset != null && offset != previousOffset) {
                    // E.g. rows 40 high, first visible row 3 with top -10: offset 130; from 100
                    // before, deltaY is 30.
                    onScroll(view, 0, offset - previousOffset)
                }
            }
            // The app's listener runs after the scroll is reported.
            onScrollListener?.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount)
        }
    }
}
