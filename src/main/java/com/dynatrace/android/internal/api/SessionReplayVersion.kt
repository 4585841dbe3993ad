package com.dynatrace.android.internal.api

/**
 * The version of this library; the agent must report the same one.
 */
internal object SessionReplayVersion {
    fun getFullVersion(): String = TODO("area D")
}
