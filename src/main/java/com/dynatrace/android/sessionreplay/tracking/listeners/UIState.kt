package com.dynatrace.android.sessionreplay.tracking.listeners

import com.dynatrace.android.sessionreplay.tracking.model.UIView

/**
 * The activity on screen now: its decor view and name.
 */
internal class UIState {
    /**
     * Both start as null, so readers must handle no current activity.
     */
    var currentView: UIView? = null
    var currentActivityName: String? = null
}
