package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.fragments

import android.animation.Animator
import android.content.Context
import android.view.View
import android.view.animation.Animation
import com.dynatrace.android.sessionreplay.tracking.interceptors.FragmentInterceptor

internal class FragmentInterceptorImpl(
    private val onFragmentShown: (view: View, name: String) -> Unit,
) : FragmentInterceptor<View> {
    override fun interceptFragmentView(fragment: Any, view: View) {
        TODO("area B")
    }

    override fun interceptFragmentAnimation(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animation? =
        TODO("area B")

    override fun interceptFragmentAnimator(fragment: Any, transit: Int, enter: Boolean, nextAnim: Int, context: Context): Animator? =
        TODO("area B")
}
