package com.dynatrace.android.sessionreplay.core.usecases

/**
 * A use case that reports nothing back to its caller.
 */
interface UseCaseNoResult<in P> {
    fun start(params: P)
}
