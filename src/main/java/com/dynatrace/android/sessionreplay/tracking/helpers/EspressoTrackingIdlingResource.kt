package com.dynatrace.android.sessionreplay.tracking.helpers

import java.util.concurrent.atomic.AtomicInteger

/**
 * Counts the screenshots in progress, so UI tests can wait until none is left.
 */
object EspressoTrackingIdlingResource {
    /**
     * Atomic, so increments and decrements from different threads are not lost.
     */
    private val counter = AtomicInteger()

    fun increment() {
        counter.incrementAndGet()
    }

    fun decrement() {
        counter.decrementAndGet()
    }
}
