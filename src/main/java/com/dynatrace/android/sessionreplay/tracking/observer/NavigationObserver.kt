package com.dynatrace.android.sessionreplay.tracking.observer

import java.util.Date

/**
 * Receives the system navigation: back, home and recents.
 */
interface NavigationObserver {
    /**
     * Each call carries only the time of the navigation, with no view or screenshot.
     */
    fun onBackNavigation(date: Date)

    fun onHomeNavigation(date: Date)

    fun onRecentsNavigation(date: Date)
}
