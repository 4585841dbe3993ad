package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.database.DataSetObserver
import android.view.View
import android.widget.Adapter
import com.dynatrace.android.sessionreplay.tracking.interceptors.ReloadInterceptor
import java.lang.ref.WeakReference
import java.util.WeakHashMap

/**
 * Reports a reload of the view each time its adapter's data changes; the same adapter handed in
 * again for the same view is observed once.
 */
internal class ListViewReloadInterceptor(private val onReload: (view: View) -> Unit) : ReloadInterceptor<View> {
    /**
     * Weak on both sides, so the map alone keeps no view or adapter alive.
     */
    private val observedAdapters = WeakHashMap<View, WeakReference<Adapter>>()

    override fun intercept(view: View, adapter: Adapter) {
        // A different adapter replaces the entry and is observed too; the old adapter keeps its
        // observer.
        if (observedAdapters[view]?.get() === adapter) return
        observedAdapters[view] = WeakReference(adapter)
        adapter.registerDataSetObserver(object : DataSetObserver() {
            override fun onChanged() {
                onReload(view)
            }
        })
    }
}
