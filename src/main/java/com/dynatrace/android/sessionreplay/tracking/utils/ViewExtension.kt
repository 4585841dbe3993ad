package com.dynatrace.android.sessionreplay.tracking.utils

import android.view.View
import androidx.compose.ui.platform.ComposeView

internal fun View.getIdentityHashCode(): Int =
    System.identityHashCode(this)

internal fun View.isComposeView(): Boolean {
        // We have to wrap the whole thing in a try-catch block because androidx.compose.ui.platform.ComposeView
        // is only available with the Compose-UI library.
        // If is was used as "this is ComposeView" the compiler would try to resolve the attribute
        // and we would see ClassNotFoundErrors if Compose-UI was not imported.
        return try {
            this is ComposeView
        } catch (e: Throwable) {
            false
        }
    }

/**
 * A fully transparent view counts as invisible even when its visibility is VISIBLE.
 */
internal val View.isVisible: Boolean
    get() = visibility == View.VISIBLE && alpha > 0

/**
 * Climbs parents until the next one is a DecorView or not a View; returns this view itself when it
 * has no View parent.
 */
internal fun View.findDecorView(): View {
    var view = this
    // Matched by simple class name because the DecorView class is not public API.
    if (view.parent is View && view.parent.javaClass.simpleName != "DecorView" && view.parent != null) {
        view = (view.parent as View).findDecorView()
    }
    return view
}
