package com.dynatrace.android.sessionreplay.core.usecases.log

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Log
import com.dynatrace.android.sessionreplay.model.Result

internal class GetLogsByVisitIdUseCase : UseCase<GetLogsByVisitIdUseCase.Params, Result<List<Log>, DataError>> {
    data class Params(val visitId: String) : UseCase.Params()

    override fun start(params: Params): Result<List<Log>, DataError> = TODO("area C")
}
