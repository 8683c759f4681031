package com.ixralix.core.domain.model

/**
 * What a talent node does. Most variants carry a per-level value that scales with the node's rank.
 */
sealed interface TalentEffect {
    /** Unlocks the perk named by [perkId]. */
    data class PerkUnlock(val perkId: String) : TalentEffect
    /**
     * [perLevelBonus] scales per node level on [channel].
     */
    data class Multiplier(val channel: EffectChannel, val perLevelBonus: Double) : TalentEffect
    data class OvershieldUnlock(val feed: OvershieldFeed) : TalentEffect
    /**
     * Storage is counted in whole slots, so the per-level grant is an Int.
     */
    data class StorageGrant(val slotsPerLevel: Int) : TalentEffect
    /** Adds [ratingPerLevel] rating to [statId] per level. */
    data class RatingGrant(val statId: GameStatId, val ratingPerLevel: Double) : TalentEffect
    /**
     * [field] picks which proc value [perLevel] scales.
     */
    data class CombatProc(val field: CombatProcField, val perLevel: Double) : TalentEffect
    data class TapProc(val field: TapProcField, val perLevel: Double) : TalentEffect
    data class EnemyMod(val field: EnemyModField, val perLevel: Double) : TalentEffect
    /** Grants the given [stance]. */
    data class Capstone(val stance: ActiveStance) : TalentEffect
}
