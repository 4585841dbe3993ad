/*
 * Flags text views whose input class and variation together form one of four password
 * combinations, or whose transformation method hides text as a password. Any view that is not a
 * TextView fails.
 */
package com.dynatrace.android.sessionreplay.tracking.validator.masking.rules

import android.text.InputType
import android.text.method.PasswordTransformationMethod
import android.view.View
import android.widget.TextView
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

/**
 * Passes for password inputs: text views with a password input type or that hide their text as a
 * password.
 */
class SecuredViewValidator : Validation<View> {
    override fun validate(subject: View): Boolean =
        subject is TextView &&
            ((subject.inputType and TYPE_MASK) in PASSWORD_TYPES || subject.transformationMethod is PasswordTransformationMethod)

    private companion object {
        // Keeps only the class and variation bits and drops flags. For example, TYPE_CLASS_TEXT or
        // TYPE_TEXT_VARIATION_PASSWORD or TYPE_TEXT_FLAG_NO_SUGGESTIONS reduces to the first entry
        // of the set.
        const val TYPE_MASK = InputType.TYPE_MASK_CLASS or InputType.TYPE_MASK_VARIATION
        // Each entry pairs a class with its own variation, because variation values only mean
        // something within their class.
        val PASSWORD_TYPES = setOf(
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
            InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_WEB_PASSWORD,
            InputType.TYPE_CLASS_NUMBER or InputType.TYPE_NUMBER_VARIATION_PASSWORD,
        )
    }
}
