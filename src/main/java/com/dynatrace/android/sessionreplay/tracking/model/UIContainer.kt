/*
 * Holds a view and a window through weak references, so a container does not keep them alive, and
 * their getters return null once they are collected. Outside code can only read them through
 * containerView and containerWindow, while code in the same module can replace them.
 */
package com.dynatrace.android.sessionreplay.tracking.model

import android.view.View
import android.view.Window
import java.lang.ref.WeakReference

abstract class UIContainer(view: View?, window: Window?) {
    private var _view: WeakReference<View?>? = WeakReference(view)
    private var _window: WeakReference<Window?>? = WeakReference(window)

    val containerView: View?
        get() = view

    val containerWindow: Window?
        get() = window

    abstract val metadata: ViewMetadata?

    internal var view: View?
        get() = _view?.get()
        set(value) {
            // Assigning null drops the reference, and the getter then yields null through the safe
            // call.
            _view = value?.let { WeakReference(it) }
        }

    internal var window: Window?
        get() = _window?.get()
        set(value) {
            _window = value?.let { WeakReference(it) }
        }
}
