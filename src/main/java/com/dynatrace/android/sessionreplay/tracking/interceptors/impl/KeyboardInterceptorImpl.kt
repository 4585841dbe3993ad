/*
 * Reports soft-keyboard show and hide events by watching global layout passes on a root view. Each
 * intercept call registers one KeyboardLayoutListener when a keyboard tracker exists, and removes
 * the listener from the previous call first. The listener holds the views and window only weakly,
 * remembers the last visibility it saw and calls the tracker only when the IME visibility changes.
 * Detection relies on API 30 window insets, so on older versions nothing is reported.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.os.Build
import android.view.View
import android.view.ViewTreeObserver
import android.view.Window
import android.view.WindowInsets

import com.dynatrace.android.sessionreplay.tracking.interceptors.KeyboardInterceptor
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.trackers.KeyboardTracker
import com.dynatrace.android.sessionreplay.tracking.trackers.TrackerFactory

import java.lang.ref.WeakReference

internal class KeyboardInterceptorImpl(
    private val trackerFactory: TrackerFactory,
) : KeyboardInterceptor {

    private var keyboardLayoutListener: KeyboardLayoutListener? = null

    override fun intercept(rootView: View, decorView: View, window: Window) {
        // With no keyboard tracker, nothing is registered and any earlier listener stays attached.
        trackerFactory.getKeyboardTracker()?.let {
            // Only the most recent listener is kept: the earlier one is removed from its view tree
            // first, so a screen resumed again reports each change once.
            keyboardLayoutListener?.let { earlier ->
                earlier.rootViewWeakReference.get()?.viewTreeObserver?.removeOnGlobalLayoutListener(earlier)
            }
            keyboardLayoutListener = KeyboardLayoutListener(
                it,
                WeakReference(rootView),
                WeakReference(decorView),
                WeakReference(window)
            )
            rootView
                .viewTreeObserver
                .addOnGlobalLayoutListener(keyboardLayoutListener)
        }
    }

    private inner class KeyboardLayoutListener(
        private val keyboardTracker: KeyboardTracker,
        val rootViewWeakReference: WeakReference<View>,
        private val decorViewWeakReference: WeakReference<View>,
        private val windowWeakReference: WeakReference<Window>
    ) : ViewTreeObserver.OnGlobalLayoutListener {

        /**
         * The starting state is read at construction, so a keyboard already open when the listener
         * is registered is not reported as newly shown.
         */
        private var keyboardVisible = isKeyboardVisible()

        //Detect keyboard in API 30 (Android 11) or later
        private fun isKeyboardVisible(): Boolean = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // A cleared root view or missing insets counts as hidden.
            rootViewWeakReference.get()?.rootWindowInsets?.isVisible(WindowInsets.Type.ime()) ?: false
        } else {
            false
        }

        override fun onGlobalLayout() {
            val decorView = decorViewWeakReference.get()
            val rootView = rootViewWeakReference.get()
            val window = windowWeakReference.get()

            // Once any weakly held view has been collected the pass is skipped, and the remembered
            // visibility stays unchanged.
            if (rootView != null && decorView != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val isKeyboardVisibleLocal = isKeyboardVisible()
                if (isKeyboardVisibleLocal != keyboardVisible) {
                    keyboardVisible = isKeyboardVisibleLocal
                    if (isKeyboardVisibleLocal) {
                        rootView.rootWindowInsets?.getInsets(WindowInsets.Type.ime())?.let {
                            // This reports the keyboard rectangle at the bottom of the decor view.
                            // For example, a 1080×2400 decor view with a 900 px bottom IME inset
                            // gives x 0, y 2400−900=1500, width 1080 and height 900.
                            keyboardTracker.trackKeyboardShown(
                                UIView(decorView, window),
                                0,
                                decorView.height - it.bottom,
                                decorView.width,
                                it.bottom
                            )
                        }
                    } else {
                        // Hiding sends only the decor view and window, with no geometry.
                        keyboardTracker.trackKeyboardHidden(UIView(decorView, window))
                    }
                }
            }
        }
    }
}
