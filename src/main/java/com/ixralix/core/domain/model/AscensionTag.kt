/*
 * Runtime-visible marker for properties or fields, carrying a reset behavior that defaults to
 * ASCEND_SAFE.
 */
package com.ixralix.core.domain.model

@Retention(AnnotationRetention.RUNTIME)
@Target(AnnotationTarget.PROPERTY, AnnotationTarget.FIELD)
annotation class AscensionTag(
    val behavior: AscensionResetBehavior = AscensionResetBehavior.ASCEND_SAFE
)
