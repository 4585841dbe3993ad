package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound

import android.widget.CompoundButton

/**
 * Sets a button's checked listener, reporting its changes; the app's listener still runs.
 */
interface CompoundButtonInterceptor {
    /**
     * With a null app listener only the change is reported.
     */
    fun intercept(compoundButton: CompoundButton, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?)
}
