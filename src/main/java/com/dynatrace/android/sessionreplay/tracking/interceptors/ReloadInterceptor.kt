package com.dynatrace.android.sessionreplay.tracking.interceptors

import android.widget.Adapter

/**
 * Reports the data changes of a view's adapter.
 */
interface ReloadInterceptor<T> {
    /**
     * The view is what gets reported; the adapter is what gets observed.
     */
    fun intercept(view: T, adapter: Adapter)
}
