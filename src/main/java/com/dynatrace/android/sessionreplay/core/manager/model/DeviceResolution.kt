package com.dynatrace.android.sessionreplay.core.manager.model

data class DeviceResolution(val width: Int, val height: Int)
