/*
 * Lists the four states a session can take; the enum holds no transitions between them.
 */
package com.dynatrace.android.sessionreplay.model

enum class SessionState {
    RECORDING,
    FULL,
    CRASH,
    STOPPED,
}
