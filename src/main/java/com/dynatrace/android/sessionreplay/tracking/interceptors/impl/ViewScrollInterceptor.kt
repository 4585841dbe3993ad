package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor

/**
 * Reports the scroll deltas of a scrollable view.
 */
internal class ViewScrollInterceptor(
    private val onScroll: (view: View, deltaX: Int, deltaY: Int) -> Unit,
) : ViewInterceptor<View> {
    override fun interceptView(view: View) {
        view.setOnScrollChangeListener { v, scrollX, scrollY, oldScrollX, oldScrollY ->
            onScroll(v, scrollX - oldScrollX, scrollY - oldScrollY)
        }
    }
}
