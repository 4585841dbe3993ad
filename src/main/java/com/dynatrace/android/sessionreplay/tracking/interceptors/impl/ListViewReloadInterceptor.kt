package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.view.View
import android.widget.Adapter
import com.dynatrace.android.sessionreplay.tracking.interceptors.ReloadInterceptor

internal class ListViewReloadInterceptor(private val onReload: (view: View) -> Unit) : ReloadInterceptor<View> {
    override fun intercept(view: View, adapter: Adapter) {
        TODO("area B")
    }
}
