/*
 * Reads the width and height in pixels from the context's display metrics, width first, into a
 * DeviceResolution.
 */
package com.dynatrace.android.sessionreplay.core.manager

import android.content.Context
import com.dynatrace.android.sessionreplay.core.manager.model.DeviceResolution

internal class DeviceResolutionProvider {
    /**
     * The display's size in pixels.
     */
    fun getDeviceResolution(context: Context): DeviceResolution =
        context.resources.displayMetrics.let { DeviceResolution(it.widthPixels, it.heightPixels) }
}
