package com.dynatrace.android.sessionreplay.tracking.validator

/**
 * A rule that a subject passes or fails.
 */
interface Validation<T> {
    /**
     * CompoundValidation may skip calling this, so it should have no side effects.
     */
    fun validate(subject: T): Boolean
}
