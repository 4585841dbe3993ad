package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound

import android.widget.RadioGroup

/**
 * Sets a radio group's checked listener, reporting its changes; the app's listener still runs.
 */
interface RadioGroupInterceptor {
    /**
     * With a null app listener only the change is reported.
     */
    fun intercept(radioGroup: RadioGroup, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?)
}
