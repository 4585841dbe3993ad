/*
 * Stateless scroll callback for a recycler view: `invoke` wraps the view in `UIView` and reports
 * one scroll event with the passed offsets.
 */
package com.dynatrace.android.internal.api.recyclerview.callback

import android.view.View

import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import com.dynatrace.android.sessionreplay.tracking.model.UIView

internal object RecyclerViewCallbackScrollInterceptor : Function3<View, Int, Int, Unit> {
    override fun invoke(recyclerView: View, oldX: Int, oldY: Int) {
        TrackingManager.trackingApi.trackScroll(UIView(recyclerView), oldX, oldY)
    }
}
