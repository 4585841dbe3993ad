package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound

import android.view.View
import android.widget.RadioGroup
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

internal class RadioGroupInterceptorImpl(
    private val maskingValidator: MaskingValidator,
    private val onCheckedChanged: (view: View, checked: Boolean, isMasked: Boolean) -> Unit,
) : RadioGroupInterceptor {
    /**
     * The newly checked button is reported as checked; the group itself stands in, unchecked, when
     * the check was cleared.
     */
    override fun intercept(radioGroup: RadioGroup, onCheckedChangeListener: RadioGroup.OnCheckedChangeListener?) {
        radioGroup.setOnCheckedChangeListener { group, checkedId ->
            val view = group.findViewById<View>(checkedId) ?: group
            // Masking is judged on the reported view, which is the group when nothing is checked.
            onCheckedChanged(view, checkedId != View.NO_ID, maskingValidator.validate(view))
            // The app's listener gets the group and the id unchanged.
            onCheckedChangeListener?.onCheckedChanged(group, checkedId)
        }
    }
}
