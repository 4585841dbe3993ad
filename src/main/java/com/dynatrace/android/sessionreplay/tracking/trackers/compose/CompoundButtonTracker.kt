/*
 * Reports a Compose toggle's new boolean value with the node it belongs to.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView

interface CompoundButtonTracker {
    fun trackCompoundButtonChange(value: Boolean, uiComposeView: UIComposeView)
}
