/*
 * Scroll callback for a nested scroll view: each `invoke` wraps the view in `UIView` and reports a
 * scroll with the two given offsets.
 */
package com.dynatrace.android.internal.api.nestedscrollview.callback

import android.view.View

import com.dynatrace.android.sessionreplay.tracking.TrackingManager
import com.dynatrace.android.sessionreplay.tracking.model.UIView

internal object NestedScrollViewCallbackScrollInterceptor : Function3<View, Int, Int, Unit> {
    override fun invoke(nestedScrollView: View, oldX: Int, oldY: Int) {
        TrackingManager.trackingApi.trackScroll(UIView(nestedScrollView), oldX, oldY)
    }
}
