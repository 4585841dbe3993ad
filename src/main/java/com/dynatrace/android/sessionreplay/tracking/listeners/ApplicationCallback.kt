/*
 * Watches activity lifecycle callbacks and turns them into screen tracking. On resume it stores
 * the activity's decor view and class name in the shared UIState and reports the screen once the
 * decor view has a size. That report is a resolution change if the activity was recreated from
 * saved state, and a display view otherwise. It then attaches the view and keyboard interceptors
 * to the root view. Start, pause and stop events go to the lifecycle tracker when the factory
 * returns one. Destroy clears UIState only if it still points at that activity.
 */
package com.dynatrace.android.sessionreplay.tracking.listeners

import android.app.Activity
import android.app.Application
import android.os.Bundle
import android.view.Surface
import android.view.ViewTreeObserver
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.interceptors.InterceptorFactory
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory
import com.dynatrace.android.sessionreplay.tracking.utils.getRootView
import com.dynatrace.android.sessionreplay.tracking.utils.getScreenRotation

internal class ApplicationCallback(
    private val trackerFactory: TrackerFactory,
    private val uiState: UIState,
    private val interceptorFactory: InterceptorFactory
) : Application.ActivityLifecycleCallbacks {

    /**
     * Set in onActivityCreated and reset after the first trackActivity call, so only the first
     * report after a recreation counts as a resolution change.
     */
    private var activityRecreating = false
    /**
     * Fetched once at construction, so every resumed activity shares this keyboard interceptor,
     * while the view interceptor is requested again on each resume.
     */
    private val keyboardInterceptor = interceptorFactory.getKeyboardInterceptor()

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        // A non-null bundle means the activity is being rebuilt from saved state, as after a
        // rotation.
        activityRecreating = savedInstanceState != null
    }

    override fun onActivityStarted(activity: Activity) {
        DTLogger.info("Activity $activity Started")
        trackerFactory.getLifecycleTracker()?.onActivityStarted(activity)
    }

    override fun onActivityResumed(activity: Activity) {
        DTLogger.info("Activity $activity Resumed")
        val decorView = activity.window.decorView
        val activityName = activity.javaClass.simpleName

        // Stored before any tracking so other trackers can fall back to this decor view, for
        // example for a custom event with no view.
        uiState.currentView = UIView(decorView, activity.window)
        uiState.currentActivityName = activityName

        // Track Screen View
        val screenWidth = decorView.width
        val screenHeight = decorView.height

        // Layout is deferred only when both sizes are zero; a width of 0 with a height of 800 is
        // tracked at once.
        if (screenHeight == 0 && screenWidth == 0) {
            // Not laid out yet: track once the decor view has been measured
            decorView
                .viewTreeObserver
                .addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            // Layout passes can run before both sizes are positive, so the
                            // listener stays until they are, then removes itself so tracking
                            // happens just once.
                            if (decorView.measuredWidth > 0 && decorView.measuredHeight > 0) {
                                decorView.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                trackActivity(activity)
                            }
                        }
                    }
                )
        } else {
            trackActivity(activity)
        }

        // Intercept views
        val rootView = activity.getRootView()
        // Interception runs right away, even when screen tracking waits for layout.
        interceptorFactory.getViewInterceptor().interceptView(rootView)

        // Intercept Keyboard
        keyboardInterceptor.intercept(rootView, decorView, activity.window)
    }

    override fun onActivityPaused(activity: Activity) {
        DTLogger.info("Activity $activity Paused")
        trackerFactory.getLifecycleTracker()?.onActivityPaused(activity)
    }

    override fun onActivityStopped(activity: Activity) {
        DTLogger.info("Activity $activity Stopped")
        trackerFactory.getLifecycleTracker()?.onActivityStopped(activity)
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        DTLogger.info("Activity $activity SaveInstanceState")
    }

    override fun onActivityDestroyed(activity: Activity) {
        DTLogger.info("Activity $activity Destroyed")
        // Cleared only when the destroyed activity is the one on screen, so a newer resumed
        // activity's state is kept, even one of the same class.
        if (uiState.currentView?.view === activity.window.peekDecorView()) {
            uiState.currentView = null
            uiState.currentActivityName = null
        }
    }

    // region - Private Methods
    private fun trackActivity(activity: Activity) {
        val viewHolder = UIView(activity.window.decorView, activity.window)

        // After a rotation with saved state, this reports the new rotation; a fresh launch reports
        // a plain display view.
        if (activityRecreating) {
            trackerFactory.getResolutionTracker()?.trackResolutionChange(viewHolder, translateOrientation(activity.getScreenRotation()))
        } else {
            trackerFactory.getDisplayViewTracker()?.trackDisplayView(viewHolder)
        }
        activityRecreating = false
    }

    /**
     * ROTATION_0 gives 0, ROTATION_180 gives 180, ROTATION_90 gives 270 and ROTATION_270 gives 90;
     * any other value yields -1.
     */
    private fun translateOrientation(rotation: Int): Int = when (rotation) {
        Surface.ROTATION_0 -> ORIENTATION_PORTRAIT
        Surface.ROTATION_180 -> ORIENTATION_REVERSE_PORTRAIT
        Surface.ROTATION_90 -> ORIENTATION_LANDSCAPE
        Surface.ROTATION_270 -> ORIENTATION_REVERSE_LANDSCAPE
        else -> -1
    }
    // endregion

    companion object {
        private const val ORIENTATION_PORTRAIT = 0
        private const val ORIENTATION_REVERSE_PORTRAIT = 180
        private const val ORIENTATION_LANDSCAPE = 270
        private const val ORIENTATION_REVERSE_LANDSCAPE = 90
    }
}
