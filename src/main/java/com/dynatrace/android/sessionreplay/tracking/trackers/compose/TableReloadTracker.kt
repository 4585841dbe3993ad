/*
 * Reports a table reload for the given Compose node.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

import com.dynatrace.android.sessionreplay.tracking.model.UIComposeView

interface TableReloadTracker {
    fun trackTableReload(uiComposeView: UIComposeView)
}
