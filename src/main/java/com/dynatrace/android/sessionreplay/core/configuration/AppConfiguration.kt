package com.dynatrace.android.sessionreplay.core.configuration

import com.dynatrace.android.sessionreplay.model.Millis

/**
 * How long recorded data is kept on the device.
 */
internal interface AppConfiguration {
    /**
     * Both times are given as Millis.
     */
    val shortRetentionTime: Millis
    val longRetentionTime: Millis
}
