package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Session

/**
 * True when the session's last event is older than the long retention time.
 */
internal class CheckSessionExpiredUseCase : UseCase<Session, Boolean?> {
    override fun start(params: Session): Boolean? = TODO("area E")
}
