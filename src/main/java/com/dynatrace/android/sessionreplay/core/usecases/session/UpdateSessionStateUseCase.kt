package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.SessionState

internal class UpdateSessionStateUseCase : UseCase<UpdateSessionStateUseCase.Params, Unit> {
    data class Params(val visitId: String, val sessionState: SessionState) : UseCase.Params()

    override fun start(params: Params): Unit = TODO("area D")
}
