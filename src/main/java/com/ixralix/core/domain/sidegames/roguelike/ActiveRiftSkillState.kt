/*
 * Tracks one rift skill's remaining cooldown against its definition.
 */
package com.ixralix.core.domain.sidegames.roguelike

data class ActiveRiftSkillState(
    val def: RiftSkillDef,
    val currentCooldownSec: Double = 0.0
) {
    val isReady: Boolean get() = currentCooldownSec <= 0.0
    /**
     * The divisor is floored at 0.1, so 3s left of 6s gives 0.5.
     */
    val cooldownProgress: Float get() = (currentCooldownSec / def.cooldownSec.coerceAtLeast(0.1)).toFloat().coerceIn(0f, 1f)
}
