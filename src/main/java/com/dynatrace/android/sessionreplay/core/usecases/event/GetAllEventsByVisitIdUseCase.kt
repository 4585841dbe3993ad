package com.dynatrace.android.sessionreplay.core.usecases.event

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Event

internal class GetAllEventsByVisitIdUseCase : UseCase<String, List<Event>> {
    override fun start(params: String): List<Event> = TODO("area C")
}
