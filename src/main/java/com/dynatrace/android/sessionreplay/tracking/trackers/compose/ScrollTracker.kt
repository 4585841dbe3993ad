/*
 * Reports a scroll of the given Compose node.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView

interface ScrollTracker {
    fun trackScroll(uiComposeView: UIComposeView)
}
