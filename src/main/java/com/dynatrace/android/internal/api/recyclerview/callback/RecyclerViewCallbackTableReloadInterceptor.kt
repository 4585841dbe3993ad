/*
 * Zero-argument callback bound to one view; each `invoke` reports a table reload for that view to
 * the tracking API.
 */
package com.dynatrace.android.internal.api.recyclerview.callback

import android.view.View

import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import com.dynatrace.android.sessionreplay.tracking.model.UIView

internal class RecyclerViewCallbackTableReloadInterceptor(private val view: View) :
    Function0<Unit> {
    override fun invoke() {
        TrackingManager.trackingApi.trackTableReload(UIView(view))
    }
}
