package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.Result
import com.dynatrace.android.sessionreplay.model.Session

internal class GetSessionUseCase : UseCase<String, Result<Session, DataError>> {
    override fun start(params: String): Result<Session, DataError> = TODO("area C")
}
