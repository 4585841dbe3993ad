package com.dynatrace.android.sessionreplay.tracking.listeners

import android.app.Activity
import android.app.Application
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.view.KeyEvent
import android.view.KeyboardShortcutGroup
import android.view.Menu
import android.view.Window
import com.dynatrace.android.sessionreplay.tracking.trackers.NavigationTracker.NavigationType
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory

/**
 * Reports home and recents from the system dialogs broadcast, and back from a back key that
 * reaches an activity's window.
 */
internal class NavigationWatcher(private val trackerFactory: TrackerFactory) {
    fun startWatch(application: Application) {
        // The suppression covers only the deprecated ACTION_CLOSE_SYSTEM_DIALOGS constant.
        @Suppress("DEPRECATION")
        val filter = IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS)
        // From API 33 (TIRAMISU) a receiver registered at runtime must state whether it is
        // exported; older releases take no flag.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            application.registerReceiver(SystemDialogsReceiver(), filter, Context.RECEIVER_EXPORTED)
        } else {
            application.registerReceiver(SystemDialogsReceiver(), filter)
        }
        // Only activities resumed after this point are wrapped; one already on screen is wrapped
        // at its next resume.
        application.registerActivityLifecycleCallbacks(BackKeyWatcher())
    }

    /**
     * The tracker is fetched per event, so a null tracker drops the event and tracking turned on
     * later is picked up without registering again.
     */
    private fun track(navigationType: NavigationType) {
        trackerFactory.getNavigationTracker()?.trackNavigationEvent(navigationType)
    }

    /**
     * The system closes its dialogs when the user presses home or opens recents, and names the key
     * in the reason extra.
     */
    private inner class SystemDialogsReceiver : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            // Any other reason, or no reason extra, is ignored.
            when (intent.getStringExtra(EXTRA_REASON)) {
                REASON_HOME -> track(NavigationType.HOME)
                REASON_RECENTS -> track(NavigationType.RECENTS)
            }
        }
    }

    /**
     * Wraps the window callback of each resumed activity once, so its back keys are seen.
     */
    private inner class BackKeyWatcher : Application.ActivityLifecycleCallbacks {
        override fun onActivityResumed(activity: Activity) {
            // An activity whose window has no callback is skipped.
            val callback = activity.window.callback ?: return
            // Without this check each further resume would wrap the wrapper and report every back
            // key once more.
            if (callback !is BackKeyWindowCallback) {
                activity.window.callback = BackKeyWindowCallback(callback)
            }
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
        override fun onActivityDestroyed(activity: Activity) {}
    }

    /**
     * Reports a completed back key, then hands every call to the window's own callback.
     */
    private inner class BackKeyWindowCallback(private val original: Window.Callback) : Window.Callback by original {
        override fun dispatchKeyEvent(event: KeyEvent): Boolean {
            // Only an uncanceled release counts, so one press and release reports one back, and a
            // canceled press reports none.
            if (event.keyCode == KeyEvent.KEYCODE_BACK && event.action == KeyEvent.ACTION_UP && !event.isCanceled) {
                track(NavigationType.BACK)
            }
            // The event always reaches the window's own callback and its result is returned, so
            // the app's handling is unchanged.
            return original.dispatchKeyEvent(event)
        }

        // Default methods of the interface are not delegated by `by`, so they are passed on here.
        override fun onProvideKeyboardShortcuts(data: MutableList<KeyboardShortcutGroup>?, menu: Menu?, deviceId: Int) {
            original.onProvideKeyboardShortcuts(data, menu, deviceId)
        }

        override fun onPointerCaptureChanged(hasCapture: Boolean) {
            original.onPointerCaptureChanged(hasCapture)
        }
    }

    private companion object {
        const val EXTRA_REASON = "reason"
        const val REASON_HOME = "homekey"
        const val REASON_RECENTS = "recentapps"
    }
}
