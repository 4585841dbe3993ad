package com.dynatrace.android.sessionreplay.core.usecases

/**
 * One unit of the library's work, started with its parameters.
 */
interface UseCase<in P, out R> {
    fun start(params: P): R

    abstract class Params
}
