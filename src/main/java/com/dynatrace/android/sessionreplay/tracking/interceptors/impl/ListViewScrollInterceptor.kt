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
        TODO("area B")
    }
}
