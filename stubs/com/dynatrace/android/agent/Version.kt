// Stand-in for the monitoring agent's version class, which the agent ships; only the member this
// library calls. It reports the version a matching agent would have.
package com.dynatrace.android.agent

object Version {
    private const val FULL_VERSION = "1.0.0.1"

    /**
     * Fixed here; the agent's class reports its own build.
     */
    @JvmStatic
    fun getFullVersion(): String = FULL_VERSION
}
