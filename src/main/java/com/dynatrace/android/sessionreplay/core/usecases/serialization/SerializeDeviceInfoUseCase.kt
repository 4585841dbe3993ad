package com.dynatrace.android.sessionreplay.core.usecases.serialization

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Session

/**
 * The chunk's metadata: the device and the session it was recorded in.
 */
internal class SerializeDeviceInfoUseCase : UseCase<SerializeDeviceInfoUseCase.Params, Map<String, Any>> {
    data class Params(val session: Session) : UseCase.Params()

    override fun start(params: Params): Map<String, Any> = TODO("area E")
}
