package com.dynatrace.android.sessionreplay.tracking.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dynatrace.android.sessionreplay.tracking.model.UIView

/**
 * Hands each text change of the watched view to the handler, with the whole text after the change.
 */
internal class TrackableTextWatcher(
    private val onTextChanged: (view: View, changedString: String) -> Unit,
    private val uiView: UIView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        // Nothing is reported when the UIView has no view; a null text is reported as an empty
        // string.
        uiView.view?.let { onTextChanged(it, s?.toString().orEmpty()) }
    }

    override fun afterTextChanged(s: Editable?) {
    }
}
