/*
 * Declares the four Compose trackers a factory supplies; each may be null.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers.compose

interface ComposeTrackerFactory {

    val inputTracker: InputTracker?
    val scrollTracker: ScrollTracker?
    val compoundButtonTracker: CompoundButtonTracker?
    val tableReloadTracker: TableReloadTracker?
}
