/*
 * Seven constants, each named after one TapBonuses field.
 */
package com.ixralix.core.domain.model

enum class TapProcField {
    TAP_MULT,
    CRIT_CHANCE_BONUS,
    MULTISTRIKE_CHANCE,
    SIPHON_PCT,
    EXECUTE_BONUS,
    GOLD_TOUCH_CHANCE,
    GOLD_TOUCH_PCT,
}
