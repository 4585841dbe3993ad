/*
 * Replaces a button's checked listener with one that first reports the change along with its
 * masking verdict, then calls the app's listener if there is one.
 */
package com.dynatrace.android.sessionreplay.tracking.interceptors.impl.compound

import android.view.View
import android.widget.CompoundButton
import com.dynatrace.android.sessionreplay.tracking.validator.masking.MaskingValidator

internal class CompoundButtonInterceptorImpl(
    private val maskingValidator: MaskingValidator,
    private val onCheckedChanged: (view: View, checked: Boolean, isMasked: Boolean) -> Unit,
) : CompoundButtonInterceptor {
    override fun intercept(compoundButton: CompoundButton, onCheckedChangeListener: CompoundButton.OnCheckedChangeListener?) {
        compoundButton.setOnCheckedChangeListener { button, isChecked ->
            onCheckedChanged(button, isChecked, maskingValidator.validate(button))
            // The app's listener runs after the report, with the same button and value, so its
            // behaviour is kept.
            onCheckedChangeListener?.onCheckedChanged(button, isChecked)
        }
    }
}
