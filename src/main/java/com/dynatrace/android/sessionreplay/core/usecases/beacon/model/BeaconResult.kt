package com.dynatrace.android.sessionreplay.core.usecases.beacon.model

/**
 * What a failed send means for the session.
 */
enum class BeaconResult {
    NETWORK_ERROR,
    STOP_ERROR,
}
