/*
 * Holds one trap's kind and damage, with disarmed and triggered flags starting false.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class TrapData(
    val type: TrapType,
    val damageAmount: Double,
    val isDisarmed: Boolean = false,
    val isTriggered: Boolean = false
)
