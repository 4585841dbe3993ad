/*
 * A container whose metadata is supplied at construction rather than read from its optional view.
 */
package com.dynatrace.android.sessionreplay.tracking.model

import android.view.View
import android.view.Window

class UIComposeView(
    private val viewMetadata: ViewMetadata,
    view: View? = null,
    window: Window? = null
) : UIContainer(view, window) {

    override val metadata: ViewMetadata
        get() = viewMetadata
}
