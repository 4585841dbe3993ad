package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.fragments

import android.animation.Animator
import android.animation.AnimatorInflater
import android.animation.AnimatorListenerAdapter
import android.content.Context
import android.view.View
import android.view.animation.Animation
import android.view.animation.AnimationUtils
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.interceptors.FragmentInterceptor

/**
 * Reports a fragment, by its class name, when its view is created and when its enter animation
 * ends.
 */
internal class FragmentInterceptorImpl(
    private val onFragmentShown: (view: View, name: String) -> Unit,
) : FragmentInterceptor<View> {
    /**
     * Reports on view creation even when an enter animation follows, so that fragment is reported
     * again when the animation ends.
     */
    override fun interceptFragmentView(fragment: Any, view: View) {
        onFragmentShown(view, fragment.javaClass.simpleName)
    }

    override fun interceptFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation? =
        loadFragmentAnimation(context, nextAnim)?.also { animation ->
            if (enter) {
                // setAnimationListener replaces any listener the animation already had.
                animation.setAnimationListener(object : Animation.AnimationListener {
                    override fun onAnimationStart(animation: Animation) {}
                    override fun onAnimationRepeat(animation: Animation) {}
                    override fun onAnimationEnd(animation: Animation) {
                        reportShown(fragment)
                    }
                })
            }
        }

    override fun interceptFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator? =
        loadFragmentAnimator(context, nextAnim)?.also { animator ->
            if (enter) {
                // addListener keeps any listeners the animator already has.
                animator.addListener(object : AnimatorListenerAdapter() {
                    override fun onAnimationEnd(animation: Animator) {
                        reportShown(fragment)
                    }
                })
            }
        }

    private fun reportShown(fragment: Any) {
        // The view is read when the animation ends; a null view reports nothing.
        fragmentView(fragment)?.let { onFragmentShown(it, fragment.javaClass.simpleName) }
    }

    /**
     * The fragment class is not known here, so its view is read through its getView method.
     */
    private fun fragmentView(fragment: Any): View? =
        try {
            // getMethod also finds inherited public methods; a result that is not a View becomes
            // null.
            fragment.javaClass.getMethod("getView").invoke(fragment) as? View
        } catch (e: ReflectiveOperationException) {
            // ReflectiveOperationException covers both a missing method and a failed invocation.
            DTLogger.error("Fragment view not readable: $e")
            null
        }
}

/**
 * The fragment's own animation for [nextAnim], or null without one or when it is not an
 * animation resource (an animator resource is then loaded by [loadFragmentAnimator]).
 */
internal fun loadFragmentAnimation(context: Context, nextAnim: Int): Animation? =
    loadOrNull(nextAnim) { AnimationUtils.loadAnimation(context, nextAnim) }

/**
 * The fragment's own animator for [nextAnim], or null without one or when it is not an animator
 * resource.
 */
internal fun loadFragmentAnimator(context: Context, nextAnim: Int): Animator? =
    loadOrNull(nextAnim) { AnimatorInflater.loadAnimator(context, nextAnim) }

private fun <T> loadOrNull(nextAnim: Int, load: () -> T): T? {
    // 0 means no resource, so nothing is loaded or logged.
    if (nextAnim == 0) return null
    return try {
        load()
    } catch (e: RuntimeException) {
        // Loading a resource of the other kind throws; that case is expected, so it is logged as
        // tracking, not as an error.
        DTLogger.tracking("No fragment animation of this kind for $nextAnim: $e")
        null
    }
}
