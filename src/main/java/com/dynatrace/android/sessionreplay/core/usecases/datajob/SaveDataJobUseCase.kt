package com.dynatrace.android.sessionreplay.core.usecases.datajob

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.DataError
import com.dynatrace.android.sessionreplay.model.DataJob
import com.dynatrace.android.sessionreplay.model.Result

/**
 * Keeps an unsent beacon to be sent again at the next sync.
 */
internal class SaveDataJobUseCase : UseCase<SaveDataJobUseCase.SaveDataJobParams, Result<DataJob, DataError>> {
    class SaveDataJobParams(val dataJob: DataJob) : UseCase.Params()

    override fun start(params: SaveDataJobParams): Result<DataJob, DataError> = TODO("area E")
}
