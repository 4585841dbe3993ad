package com.dynatrace.android.sessionreplay.core

/**
 * What the core knows of the replay in progress: the visit whose events are recorded now.
 */
internal class TrackingState {
    /**
     * Volatile, so a write on one thread is seen by readers on others; null before any visit.
     */
    @Volatile
    var currentVisitId: String? = null
}
