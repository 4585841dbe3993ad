package com.dynatrace.android.sessionreplay.tracking.listeners

import android.app.Application
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory

/**
 * Reports home and recents from the system dialogs broadcast, and back from a back key that
 * reaches an activity's window.
 */
internal class NavigationWatcher(private val trackerFactory: TrackerFactory) {
    fun startWatch(application: Application) {
        TODO("area B")
    }
}
