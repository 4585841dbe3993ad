package com.dynatrace.android.sessionreplay.core.manager

import android.content.Context
import com.dynatrace.android.sessionreplay.core.manager.model.DeviceResolution

internal class DeviceResolutionProvider {
    fun getDeviceResolution(context: Context): DeviceResolution = TODO("area D")
}
