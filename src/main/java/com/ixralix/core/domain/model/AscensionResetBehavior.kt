/*
 * Two ascension reset behaviors, used as the value an AscensionTag carries.
 */
package com.ixralix.core.domain.model

enum class AscensionResetBehavior {
    ASCEND_RESET,
    ASCEND_SAFE
}
