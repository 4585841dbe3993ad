package com.dynatrace.android.internal.api

/**
 * The version of this library; the agent must report the same one.
 */
internal object SessionReplayVersion {
    /**
     * The agent must report exactly this string.
     */
    private const val FULL_VERSION = "1.0.0.1"

    fun getFullVersion(): String = FULL_VERSION
}
