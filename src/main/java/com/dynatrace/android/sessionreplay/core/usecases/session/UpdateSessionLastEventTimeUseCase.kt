package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase

internal class UpdateSessionLastEventTimeUseCase : UseCase<UpdateSessionLastEventTimeUseCase.Params, Unit> {
    data class Params(val visitId: String, val lastEventTime: Long) : UseCase.Params()

    override fun start(params: Params): Unit = TODO("area E")
}
