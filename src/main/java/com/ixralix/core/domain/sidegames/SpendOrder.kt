/*
 * Declares three spend orderings as constants; the enum carries no logic of its own.
 */
package com.ixralix.core.domain.sidegames

enum class SpendOrder {
    LOWEST_FIRST,
    HIGHEST_FIRST,
    MID_SPLIT,
}
