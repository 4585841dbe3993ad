package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound

import android.view.View
import android.widget.RadioGroup
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

internal class RadioGroupInterceptorImpl(
    private val maskingValidator: MaskingValidator,
    private val onCheckedChanged: (view: View, checked: Boolean, isMasked: Boolean) -> Unit,
) : RadioGroupInterceptor {
    override fun intercept(radioGroup: RadioGroup, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?) {
        TODO("area B")
    }
}
