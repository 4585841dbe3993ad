/*
 * Plain data classes holding the extra values of each recorded event kind, which observers receive
 * next to the view metadata. Equality comes from the data class, so equal fields mean equal
 * metadata.
 */
package com.dynatrace.android.sessionreplay.tracking.model

data class CompoundButtonMetadata(val action: Action) {
    enum class Action {
        ON,
        OFF,
        UNDEFINED,
    }
}

data class CustomMetadata(val name: String)

data class FragmentMetadata(val name: String)

data class InputStartMetadata(
    val inputModificationId: String,
    val nameContent: String,
    val inputType: String?,
    val value: String,
)

data class InputEndMetadata(
    val viewId: String,
    val nameContent: String,
    val inputType: String?,
    val inputTime: Long,
    val maskLevel: String,
)

data class KeystrokeMetadata(val inputModificationId: String, val value: String)

/**
 * Only visible has no default, so a hidden keyboard can be reported with a zero-sized frame at the
 * origin.
 */
data class KeyboardMetadata(
    val visible: Boolean,
    val x: Int = 0,
    val y: Int = 0,
    val width: Int = 0,
    val height: Int = 0,
)

data class ResolutionMetadata(val orientation: Int)

data class ScrollMetadata(val deltaX: Int, val deltaY: Int)

data class WebViewMetadata(val url: String)
