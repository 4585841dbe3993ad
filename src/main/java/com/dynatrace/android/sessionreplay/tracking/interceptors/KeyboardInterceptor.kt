package com.dynatrace.android.sessionreplay.tracking.interceptors

import android.view.View
import android.view.Window

/**
 * Reports the soft keyboard appearing and hiding over a window.
 */
interface KeyboardInterceptor {
    /**
     * Called with a window's root view, its decor view and the window itself.
     */
    fun intercept(rootView: View, decorView: View, window: Window)
}
