/*
 * A closed set of combat moves: two carry no data, and two carry the chosen skill or consumable.
 */
package com.ixralix.core.domain.sidegames.roguelike

sealed interface RiftCombatAction {
    data object BasicStrike : RiftCombatAction
    data object EvadeOrParry : RiftCombatAction
    data class CastSkill(val skillId: RiftSkillId) : RiftCombatAction
    data class UseConsumable(val type: RiftConsumableType) : RiftCombatAction
}
