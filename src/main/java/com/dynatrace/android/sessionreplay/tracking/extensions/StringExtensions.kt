package com.dynatrace.android.sessionreplay.tracking.extensions

/**
 * One star per character, so a masked value keeps only its length.
 */
internal fun String.mask(): String = "*".repeat(length)
