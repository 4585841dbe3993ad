/*
 * Builds the device part of a beacon from android.os.Build and the session's stored screen size,
 * tagged with the full library version string.
 */
package com.dynatrace.android.sessionreplay.core.usecases.serialization

import android.os.Build
import com.dynatrace.android.internal.api.SessionReplayVersion
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Session

/**
 * The chunk's metadata: the device and the session it was recorded in.
 */
internal class SerializeDeviceInfoUseCase : UseCase<SerializeDeviceInfoUseCase.Params, Map<String, Any>> {
    data class Params(val session: Session) : UseCase.Params()

    /**
     * Each Build string passes through orEmpty, so no value in this Map<String, Any> is null;
     * width and height come from the session, not from the current display.
     */
    override fun start(params: Params): Map<String, Any> = mapOf(
        "device" to mapOf(
            "os" to "Android",
            "osVersion" to Build.VERSION.RELEASE.orEmpty(),
            "apiLevel" to Build.VERSION.SDK_INT,
            "manufacturer" to Build.MANUFACTURER.orEmpty(),
            "model" to Build.MODEL.orEmpty(),
            "width" to params.session.width,
            "height" to params.session.height,
        ),
        "version" to SessionReplayVersion.getFullVersion(),
    )
}
