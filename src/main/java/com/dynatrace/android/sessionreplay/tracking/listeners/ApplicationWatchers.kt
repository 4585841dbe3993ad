/*
 * Starts lifecycle watching first and navigation watching second on the same application. Each
 * call registers fresh callbacks, so calling startWatch twice registers everything twice.
 */
package com.dynatrace.android.sessionreplay.tracking.listeners

import android.app.Application

/**
 * Starts every watcher of the app.
 */
class ApplicationWatchers internal constructor(
    private val applicationLifecycleWatcher: ApplicationLifecycleWatcher,
    private val navigationWatcher: NavigationWatcher,
) {
    fun startWatch(application: Application) {
        applicationLifecycleWatcher.startWatch(application)
        navigationWatcher.startWatch(application)
    }
}
