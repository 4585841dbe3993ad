/*
 * Modes of beacon sending; ALWAYS is the only one, and NetworkConfiguration reports it.
 */
package com.dynatrace.android.sessionreplay.core.configuration

enum class TransmissionMode {
    ALWAYS,
}
