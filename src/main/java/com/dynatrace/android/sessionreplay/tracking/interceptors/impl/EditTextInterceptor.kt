package com.dynatrace.android.sessionreplay.tracking.interceptors.impl

import android.content.res.Resources
import android.view.View
import android.widget.EditText
import com.dynatrace.android.logging.DTLogger
import com.dynatrace.android.sessionreplay.tracking.extensions.hasValidId
import com.dynatrace.android.sessionreplay.tracking.interceptors.ViewInterceptor
import com.dynatrace.android.sessionreplay.tracking.listeners.TrackableTextWatcher
import com.dynatrace.android.sessionreplay.tracking.model.UIView
import com.dynatrace.android.sessionreplay.tracking.validator.Validation

/**
 * Reports focus and text changes of EditText fields. Secured fields are tracked for focus only.
 */
class EditTextInterceptor(
    private val maskingValidator: Validation<in View>,
    private val securedViewValidator: Validation<in View>,
    private val inputTakeFocusHandler: (view: View, controlType: String, resourceName: String, text: String, isSecured: Boolean, isMasked: Boolean) -> Unit,
    private val inputLoseFocusHandler: (view: View, controlType: String, resourceName: String, text: String) -> Unit,
    private val inputTextChangeHandler: (view: View, changedString: String) -> Unit,
) : ViewInterceptor<EditText> {

    override fun interceptView(editText: EditText) {
        val id = editText.id
        val resourceName = getResourceName(editText)
        val controlType = editText.javaClass.simpleName
        val isSecured = securedViewValidator.validate(editText)
        // A secured field is always treated as masked, whatever the masking validator says.
        val isMasked = isSecured || maskingValidator.validate(editText)

        DTLogger.tracking("Intercepting EditText $id name: $resourceName")
        // Any listener set earlier is kept and called after the tracking handlers, so app
        // behaviour on focus changes is preserved.
        val existingOnFocusChangeListener = editText.onFocusChangeListener
        editText.setOnFocusChangeListener { v, hasFocus ->
            val text = (v as EditText).text.toString()

            if (hasFocus) {
                DTLogger.tracking("EditText $resourceName has focus.")
                inputTakeFocusHandler(v, controlType, resourceName, text, isSecured, isMasked)
            } else {
                DTLogger.tracking("EditText $resourceName lost focus.")
                inputLoseFocusHandler(v, controlType, resourceName, text)
            }
            existingOnFocusChangeListener?.onFocusChange(v, hasFocus)
        }

        // Secured fields get no text watcher, so their typed text is never passed to the change
        // handler.
        if (!isSecured) {
            editText.addTextChangedListener(TrackableTextWatcher(inputTextChangeHandler, UIView(editText)))
        }

        // A field that already has focus will not fire the listener for that focus. The take-focus
        // event is therefore reported right away.
        if (editText.hasFocus()) {
            inputTakeFocusHandler(editText, controlType, resourceName, editText.text.toString(), isSecured, isMasked)
        }
    }

    /**
     * Falls back to the placeholder when the id is not valid or has no resource entry.
     */
    private fun getResourceName(editText: EditText): String {
        var resourceName: String = UNKNOWN_RESOURCE_NAME
        if (editText.hasValidId()) {
            try {
                resourceName = editText.resources.getResourceEntryName(editText.id)
            } catch (e: Resources.NotFoundException) {
                // keep the fallback name
            }
        }
        return resourceName
    }

    companion object {
        private const val UNKNOWN_RESOURCE_NAME = "Unknown name"
    }
}
