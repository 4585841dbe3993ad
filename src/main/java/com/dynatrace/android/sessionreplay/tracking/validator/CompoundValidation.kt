package com.dynatrace.android.sessionreplay.tracking.validator

/**
 * Passes when every rule of allOf passes and, if anyOf is not empty, one of its rules passes.
 */
open class CompoundValidation<T>(
    private val allOf: List<Validation<T>> = emptyList(),
    private val anyOf: List<Validation<T>> = emptyList(),
) : Validation<T> {
    /**
     * With both lists empty every subject passes; allOf stops at the first failing rule.
     */
    override fun validate(subject: T): Boolean =
        allOf.all { it.validate(subject) } && (anyOf.isEmpty() || anyOf.any { it.validate(subject) })
}
