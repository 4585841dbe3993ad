package com.dynatrace.android.sessionreplay.tracking.model

import android.view.MotionEvent

/**
 * The values of a touch that outlive the recycled MotionEvent.
 */
data class UIMotionEvent(val action: Int, val x: Float, val y: Float) {
    /**
     * actionMasked strips the pointer index; rawX and rawY are screen coordinates.
     */
    constructor(motionEvent: MotionEvent) : this(motionEvent.actionMasked, motionEvent.rawX, motionEvent.rawY)
}
