package com.dynatrace.android.sessionreplay.core.usecases.configuration

import com.dynatrace.android.sessionreplay.core.usecases.UseCase

internal class SaveServerIdUseCase : UseCase<SaveServerIdUseCase.Params, Unit> {
    data class Params(val serverId: Int) : UseCase.Params()

    override fun start(params: Params): Unit = TODO("area D")
}
