package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.ViewGroup
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor

/**
 * Walks a hierarchy and hands its text fields, scrollable views and child groups to their
 * interceptors.
 */
internal class ViewGroupInterceptor(private val interceptorFactory: InterceptorFactory) : ViewInterceptor<ViewGroup> {
    override fun interceptView(view: ViewGroup) {
        TODO("area B")
    }
}
