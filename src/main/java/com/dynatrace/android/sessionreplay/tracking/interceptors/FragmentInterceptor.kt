package com.dynatrace.android.sessionreplay.tracking.interceptors

import android.animation.Animator
import android.content.Context
import android.view.animation.Animation

/**
 * Reports a fragment when its view is created, or when its enter animation ends.
 */
interface FragmentInterceptor<T> {
    /**
     * Called once the fragment's view exists.
     */
    fun interceptFragmentView(fragment: Any, view: T)

    /**
     * Returns the animation to run for nextAnim, or null when there is none.
     */
    fun interceptFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation?

    fun interceptFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator?
}
