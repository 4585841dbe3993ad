package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase

internal class SetSessionPartiallySentUseCase : UseCase<String, Unit> {
    override fun start(params: String): Unit = TODO("area E")
}
