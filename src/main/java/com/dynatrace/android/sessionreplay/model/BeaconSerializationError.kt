/*
 * The single error kind for beacon serialization; its message may be null.
 */
package com.dynatrace.android.sessionreplay.model

sealed class BeaconSerializationError {
    data class BeaconSerialization(val message: String?) : BeaconSerializationError()
}
