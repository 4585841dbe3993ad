package com.dynatrace.android.sessionreplay.tracking.model

import android.view.KeyEvent

/**
 * The values of a key event that the observer records.
 */
data class UIKeyEvent(val action: Int, val keyCode: Int) {
    /**
     * Copies only action and key code; the KeyEvent itself is not kept.
     */
    constructor(keyEvent: KeyEvent) : this(keyEvent.action, keyEvent.keyCode)
}
