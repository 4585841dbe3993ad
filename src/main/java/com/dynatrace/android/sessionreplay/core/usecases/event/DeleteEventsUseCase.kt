package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Event

internal class DeleteEventsUseCase : UseCase<List<Event>, Unit> {
    override fun start(params: List<Event>): Unit = TODO("area C")
}
