package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.database.DataSetObserver
import android.view.View
import android.widget.Adapter
import com.dynatrace.android.sessionreplay.tracking.interceptors.ReloadInterceptor

/**
 * Reports a reload of the view each time its adapter's data changes.
 */
internal class ListViewReloadInterceptor(private val onReload: (view: View) -> Unit) : ReloadInterceptor<View> {
    override fun intercept(view: View, adapter: Adapter) {
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                onReload(view)
            }
        })
    }
}
