package com.dynatrace.android.sessionreplay.tracking.listeners

import android.text.Editable
import android.text.TextWatcher
import android.view.View
import com.dynatrace.android.sessionreplay.tracking.model.UIView

/**
 * Hands each text change of the watched view to the handler.
 */
internal class TrackableTextWatcher(
    private val onTextChanged: (view: View, changedString: String) -> Unit,
    private val uiView: UIView,
) : TextWatcher {
    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
        TODO("area B")
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        TODO("area B")
    }

    override fun afterTextChanged(s: Editable?) {
        TODO("area B")
    }
}
