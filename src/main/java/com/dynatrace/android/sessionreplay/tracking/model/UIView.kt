/*
 * A container whose metadata is read from its view on every access, and is null once the view is
 * gone.
 */
package com.dynatrace.android.sessionreplay.tracking.model

import android.view.View
import android.view.Window
import com.dynatrace.android.sessionreplay.tracking.extensions.getMetadata

class UIView(
    view: View? = null,
    window: Window? = null
) : UIContainer(view, window) {
    override val metadata: ViewMetadata?
        get() = view?.getMetadata()
}
