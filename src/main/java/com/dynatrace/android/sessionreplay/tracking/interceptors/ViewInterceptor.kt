package com.dynatrace.android.sessionreplay.tracking.interceptors

/**
 * Hooks tracking into a view.
 */
interface ViewInterceptor<T> {
    /**
     * ViewGroupInterceptor calls this at most once for each text field or scroll view.
     */
    fun interceptView(view: T)
}
