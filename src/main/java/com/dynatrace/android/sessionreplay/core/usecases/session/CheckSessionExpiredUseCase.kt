package com.dynatrace.android.sessionreplay.core.usecases.session

import com.dynatrace.android.sessionreplay.core.configuration.AppConfiguration
import com.dynatrace.android.sessionreplay.core.usecases.UseCase
import com.dynatrace.android.sessionreplay.model.Session

/**
 * True when the session's last event is older than the long retention time; null when the
 * session has no last event time. The age is compared, never the sum of time and retention, so an
 * unbounded retention (Long.MAX_VALUE) cannot overflow.
 */
internal class CheckSessionExpiredUseCase(
    private val appConfiguration: AppConfiguration,
) : UseCase<Session, Boolean?> {
    /**
     * An age exactly equal to the retention time is not yet expired. A last event time in the
     * future gives a negative age, which never expires.
     */
    override fun start(params: Session): Boolean? =
        params.lastEventTime?.let { lastEventTime ->
            System.currentTimeMillis() - lastEventTime > appConfiguration.longRetentionTime.value
        }
}
