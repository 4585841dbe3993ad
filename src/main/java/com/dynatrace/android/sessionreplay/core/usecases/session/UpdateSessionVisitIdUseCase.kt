package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase

internal class UpdateSessionVisitIdUseCase : UseCase<UpdateSessionVisitIdUseCase.Params, Unit> {
    data class Params(val currentVisitId: String, val newVisitId: String) : UseCase.Params()

    override fun start(params: Params): Unit = TODO("area D")
}
