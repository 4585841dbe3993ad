package com.dynatrace.android.sessionreplay.core.executor

import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerConfigurationUseCase
import com.dynatrace.android.sessionreplay.core.usecases.configuration.SaveServerIdUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionStateUseCase
import com.dynatrace.android.sessionreplay.core.usecases.session.UpdateSessionVisitIdUseCase
import com.dynatrace.android.sessionreplay.model.Session

internal fun newSessionFlowTask(session: Session): Task = TODO("area D")

internal fun resetEmergencyStopStatusTask(): Task = TODO("area D")

internal fun saveServerConfigTask(params: SaveServerConfigurationUseCase.Params): Task = TODO("area D")

internal fun saveServerIdTask(params: SaveServerIdUseCase.Params): Task = TODO("area D")

internal fun updateSessionStateTask(params: UpdateSessionStateUseCase.Params): Task = TODO("area D")

internal fun syncCurrentSessionTask(visitId: String): Task = TODO("area E")

internal fun updateVisitIdTask(params: UpdateSessionVisitIdUseCase.Params): Task = TODO("area D")
