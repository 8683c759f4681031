package com.ixralix.core.domain.sidegames.roguelike

// ── Skill Definition ──────────────────────────────────────────────────────────
data class RiftSkillDef(
    val id: RiftSkillId,
    val displayName: String,
    val school: BoonSchool,
    val description: String,
    val energyCost: Double = 25.0,
    val cooldownSec: Double = 6.0,
    /** Damage multiplier relative to base hero attack. */
    val damageMultiplier: Double = 0.0,
    /** If > 0, shields the hero for this fraction of their Max HP. */
    val shieldMultiplier: Double = 0.0,
    /** If > 0, heals the hero by this fraction. */
    val healMultiplier: Double = 0.0,
    /** If > 0, stuns the target for this many seconds. */
    val stunDurationSec: Double = 0.0,
    /** If > 0, applies this many stacks of Void Bleed. */
    val voidBleedStacks: Int = 0,
    /** If > 0, boosts attack speed by this fraction. */
    val speedSurgeMultiplier: Double = 0.0
)
