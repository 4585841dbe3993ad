package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor
import java.util.Collections
import java.util.WeakHashMap

/**
 * Walks a hierarchy and hands its text fields, scrollable views and child groups to their
 * interceptors.
 */
internal class ViewGroupInterceptor(private val interceptorFactory: InterceptorFactory) : ViewInterceptor<ViewGroup> {
    /**
     * The same hierarchy is walked again on every resume; a text field or scrollable view keeps the
     * listeners it got the first time, which would otherwise report each change twice.
     */
    private val interceptedViews = Collections.newSetFromMap(WeakHashMap<View, Boolean>())

    /**
     * Recurses into every child group, so nested text fields and scroll views are found too.
     */
    override fun interceptView(view: ViewGroup) {
        // Lists scroll their rows and report through their scroll listener instead.
        if ((view is ScrollView || view is HorizontalScrollView) && interceptedViews.add(view)) {
            interceptorFactory.getViewScrollViewInterceptor().interceptView(view)
        }
        // Children added after this walk are only seen on a later walk.
        for (index in 0 until view.childCount) {
            // Other views are skipped; a child scroll view is handled at the top of its own
            // recursive call.
            when (val child = view.getChildAt(index)) {
                is EditText -> if (interceptedViews.add(child)) {
                    interceptorFactory.getEditTextInterceptor().interceptView(child)
                }
                is ViewGroup -> interceptView(child)
            }
        }
    }
}
