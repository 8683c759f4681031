package com.ixralix.core.domain.model

/**
 * Aggregated effect of all unlocked talent nodes.
 *
 * All multiplier maps follow the convention: missing key → 1.0.
 */
data class TalentBonuses(
    /** Flat stat grants indexed by [GameStatId]. */
    val flatStatGrants: Map<GameStatId, Double> = emptyMap(),
    /** Multiplier channels indexed by [EffectChannel]. */
    val multipliers: Map<EffectChannel, Double> = emptyMap(),
    val combatBonuses: CombatShrineBonuses = CombatShrineBonuses.NONE,
    val tapBonuses: TapBonuses = TapBonuses.NONE,
    val enemyModifiers: EnemyModifierBonuses = EnemyModifierBonuses.NONE,
    val overshieldFeeds: Set<OvershieldFeed> = emptySet(),
    /** The active stance. */
    val stance: ActiveStance = ActiveStance.NONE,
    val stanceModifiers: StanceModifiers = StanceModifiers.NONE,
    /** Unique perk IDs that are unlocked (e.g., "DUAL_WIELD", "BLOOD_MAGIC"). */
    val unlockedPerks: Set<String> = emptySet(),
    /** Extra storage capacity. */
    val storageCapacityBonus: Int = 0,
) {
    // --- Convenience accessors for unique-perk checks ---

    val isDualWieldUnlocked: Boolean get() = "DUAL_WIELD" in unlockedPerks
    /**
     * Perk checks are exact, case-sensitive matches on the ID string, so an ID stored under any
     * other spelling reads as locked.
     */
    val isBloodMagicActive: Boolean get() = "BLOOD_MAGIC" in unlockedPerks
    val isGlassTempestActive: Boolean get() = "GLASS_TEMPEST" in unlockedPerks
    val isCadenceActive: Boolean get() = "ETERNAL_CADENCE" in unlockedPerks
    val isAutoScrapUnlocked: Boolean get() = "AUTO_SCRAP" in unlockedPerks
    val isAutoReforgeUnlocked: Boolean get() = "AUTO_REFORGE" in unlockedPerks

    // --- Multiplier accessors with defaults ---

    val gatheringYieldMult: Double get() = multipliers[EffectChannel.GATHERING_YIELD] ?: 1.0
    /**
     * Only a missing key falls back to 1.0, so an absent channel leaves its value unchanged, while
     * a stored 0.0 or negative factor is returned as is.
     */
    val craftingDiscountMult: Double get() = multipliers[EffectChannel.CRAFTING_DISCOUNT] ?: 1.0
    val offlineEfficiencyMult: Double get() = multipliers[EffectChannel.OFFLINE_EFFICIENCY] ?: 1.0
    val autoSpeedMult: Double get() = multipliers[EffectChannel.AUTO_SPEED] ?: 1.0
    val smeltingYieldMult: Double get() = multipliers[EffectChannel.SMELTING_YIELD] ?: 1.0
    val sideGameExpMult: Double get() = multipliers[EffectChannel.SIDE_GAME_EXP] ?: 1.0
    val tapDamageMult: Double get() = multipliers[EffectChannel.TAP_DAMAGE_MULT] ?: 1.0
    val guildContributionMult: Double get() = multipliers[EffectChannel.GUILD_CONTRIBUTION_MULT] ?: 1.0
    val coopAuraMult: Double get() = multipliers[EffectChannel.COOP_AURA_MULT] ?: 1.0
    val symbioticShareMult: Double get() = multipliers[EffectChannel.SYMBIOTIC_SHARE_MULT] ?: 1.0

    companion object {
        /**
         * Every field takes its default (no perks, every multiplier 1.0, zero storage bonus), so
         * this stands for having no talents unlocked.
         */
        val EMPTY = TalentBonuses()
    }
}
