/*
 * Forwards system back, home and recents navigation events to a navigation observer, each stamped
 * with the current time.
 */
package com.dynatrace.android.sessionreplay.tracking.trackers

import com.dynatrace.android.sessionreplay.tracking.listeners.UIState
import com.dynatrace.android.sessionreplay.tracking.observer.NavigationObserver
import java.util.Date

internal class NavigationTracker(
    private val navigationObserver: NavigationObserver,
    private val uiState: UIState
) {

    /**
     * A system navigation event occurred
     */
    fun trackNavigationEvent(navigationType: NavigationType) {
        // Events are dropped while no view is current, so navigation that happens before any
        // screen is tracked is never reported.
        if (uiState.currentView == null) {
            return
        }

        val currentDate = Date()

        // This branch covers every NavigationType, so a new constant needs its own branch here.
        when (navigationType) {
            NavigationType.BACK -> navigationObserver.onBackNavigation(currentDate)
            NavigationType.HOME -> navigationObserver.onHomeNavigation(currentDate)
            NavigationType.RECENTS -> navigationObserver.onRecentsNavigation(currentDate)
        }
    }

    enum class NavigationType {
        BACK, HOME, RECENTS
    }
}
