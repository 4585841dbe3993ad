package com.dynatrace.android.sessionreplay.tracking.helpers

/**
 * Counts the screenshots in progress, so UI tests can wait until none is left.
 */
object EspressoTrackingIdlingResource {
    fun increment() {
        TODO("area B")
    }

    fun decrement() {
        TODO("area B")
    }
}
