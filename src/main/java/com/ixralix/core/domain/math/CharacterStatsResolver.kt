/*
 * Combines a character's level-based stats, equipment ratings and talent bonuses, scales each
 * result by the ascension, collection, relic and perk multipliers, and writes the results into a
 * copy of the live stats. Every stat follows the same path: statRating adds equipment and talent,
 * a base value is added where the stat has one, and the sum is multiplied by the multipliers that
 * stat takes. Max HP is computed first because regen, the current-HP clamp and the overshield cap
 * all depend on it. The object holds only constants and an immutable set.
 */
package com.ixralix.core.domain.math

import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.model.AstralBonuses
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId

/**
 * Stat aggregator for game characters.
 *
 * Collects level base stats + talent bonuses + equipped item bonuses and
 * multipliers into a single, flattened [CharacterStats] object.
 */
object CharacterStatsResolver {

    // --- Base stat constants ---
    const val BASE_MAX_HP = 1000.0
    const val BASE_ATTACK_POWER = 20.0
    const val BASE_ARMOR_RATING = 80.0
    /**
     * Added before the multipliers, so a character with no crit gear or talents still has 150
     * times the prestige and perk multipliers.
     */
    const val BASE_CRIT_RATING = 150.0
    const val BASE_ATTACK_SPEED_RATING = 100.0
    /**
     * Zero, so luck comes only from gear, talents and the collection bonus added afterwards.
     */
    const val BASE_LUCK_RATING = 0.0
    const val BASE_HP_REGEN = 5.0

    val MAPPED_STATS: Set<GameStatId> = setOf(
        GameStatId.VITALITY,
        GameStatId.ATTACK,
        GameStatId.DEFENCE,
        GameStatId.CRITICAL_RATE,
        GameStatId.ATK_SPEED,
        GameStatId.LUCK,
        GameStatId.REGEN,
        GameStatId.CRIT_DAMAGE,
        GameStatId.DODGE,
        GameStatId.PENETRATION,
        GameStatId.VAMP,
        GameStatId.THORNS,
        GameStatId.RESISTANCE,
        GameStatId.EXP_BOOST,
        GameStatId.IDLE_EFF,
        GameStatId.DROP_RATE
    )

    /**
     * Multipliers do not apply evenly. Relic multipliers reach only max HP and attack. Armor takes
     * collection and perk multipliers but no relic multiplier. Crit, attack speed, luck and the
     * advanced ratings take only the prestige and perk multipliers. For example, if heroMaxHp
     * gives 1200, vitality totals 300 and prestige is 1.1, with all other multipliers at 1.0, max
     * HP is 1650.
     */
    @Suppress("LongParameterList")
    /**
     * Aggregates multiple stat sources into a flattened [CharacterStats] object.
     *
     * Formula: (Level Base Stats + Equipped Ratings + Innate Talents) * Ascension Multiplier * Other Multipliers
     *
     * @param live → The character's current live stats (HP, overshield, dynamic values)
     * @param aggregate → The aggregated stats from all equipped items ([EquippedStatsAggregate])
     * @param ascensionMultiplier → Passive stat multiplier from Ascension tiers; non-finite or non-positive values count as 1.0
     * @param talentBonuses → Innate passive talent bonuses keyed by [GameStatId]
     * @param collectionBonuses → Global bonuses from the Collections system
     * @param astralBonuses → Astral bonuses (flat regen and overshield cap)
     * @param relicStatMultipliers → Multiplicative bonuses from equipped Relics
     * @param perkStatMultipliers → Multiplicative bonuses from perks
     */
    fun resolve(
        live: CharacterStats,
        aggregate: EquippedStatsAggregate,
        ascensionMultiplier: Double = 1.0,
        talentBonuses: Map<GameStatId, Double> = emptyMap(),
        collectionBonuses: CollectiblesEngine.CollectionBonuses = CollectiblesEngine.CollectionBonuses.NONE,
        astralBonuses: AstralBonuses = AstralBonuses.NONE,
        relicStatMultipliers: Map<GameStatId, Double> = emptyMap(),
        perkStatMultipliers: Map<GameStatId, Double> = emptyMap()
    ): CharacterStats {
        // A zero, negative, NaN or infinite multiplier falls back to 1.0, so a bad input can never
        // zero out or poison every stat; a value of 1.25 is kept as it is.
        val prestigeMultiplier = ascensionMultiplier.takeIf { it.isFinite() && it > 0.0 } ?: 1.0

        // Calculate raw maximum HP
        val rawMaxHp = (
            CombatMath.heroMaxHp(live.level)
                + statRating(aggregate, talentBonuses, GameStatId.VITALITY)
            ) * prestigeMultiplier *
            collectionBonuses.hpMult *
            collectionBonuses.allStatsMult *
            relicMultiplier(relicStatMultipliers, GameStatId.VITALITY) *
            perkMultiplier(perkStatMultipliers, GameStatId.VITALITY)

        // Calculate raw attack power
        val rawAttackPower = (
            CombatMath.heroBaseAtk(live.level)
                + statRating(aggregate, talentBonuses, GameStatId.ATTACK)
            ) * prestigeMultiplier *
            collectionBonuses.atkMult *
            collectionBonuses.allStatsMult *
            relicMultiplier(relicStatMultipliers, GameStatId.ATTACK) *
            perkMultiplier(perkStatMultipliers, GameStatId.ATTACK)

        // Calculate raw armor
        val rawArmorRating = (
            CombatMath.heroBaseDef(live.level)
                + statRating(aggregate, talentBonuses, GameStatId.DEFENCE)
            ) * prestigeMultiplier *
            collectionBonuses.defMult *
            collectionBonuses.allStatsMult *
            perkMultiplier(perkStatMultipliers, GameStatId.DEFENCE)

        // Calculate crit rating
        val rawCritRating = (
            statRating(aggregate, talentBonuses, GameStatId.CRITICAL_RATE) +
                    BASE_CRIT_RATING
            ) * prestigeMultiplier *
            perkMultiplier(perkStatMultipliers, GameStatId.CRITICAL_RATE)

        // The base of 100 is added before scaling: a rating of 50 with prestige 1.2 and perk 1.1
        // gives (50 + 100) × 1.2 × 1.1 = 198.
        val rawAttackSpeedRating = (
            statRating(aggregate, talentBonuses, GameStatId.ATK_SPEED) +
                    BASE_ATTACK_SPEED_RATING
            ) * prestigeMultiplier *
            perkMultiplier(perkStatMultipliers, GameStatId.ATK_SPEED)

        // luckBonus is added after the product, so prestige and perks do not scale it: a rating of
        // 40 with prestige 1.5 and luckBonus 10 gives 70.
        val rawLuckRating = (
            statRating(aggregate, talentBonuses, GameStatId.LUCK) +
                    BASE_LUCK_RATING
            ) * prestigeMultiplier *
            perkMultiplier(perkStatMultipliers, GameStatId.LUCK) + collectionBonuses.luckBonus

        // Asymptotic regen from the scaled regen rating + flat astral regen
        val calculatedRegen = CombatMath.calculateAsymptoticRegen(
            statRating(aggregate, talentBonuses, GameStatId.REGEN) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.REGEN),
            CombatMath.heroBaseRegen(live.level),
            rawMaxHp
        )
        // The astral flat regen is added outside the asymptotic call, so it is not passed through
        // that curve. The call itself needs rawMaxHp, which is why max HP is computed earlier.
        val totalRegen =
            calculatedRegen +
                    astralBonuses.flatRegenBonus

        // Keep current tracking states but cap them correctly
        val finalCurrentHp =
            live.currentHp.coerceIn(0.0, rawMaxHp)
        // The overshield cap grows with max HP: 2000 HP with an overshieldCapBonus of 0.25 gives a
        // cap of 2500.
        val finalOvershieldCap =
            rawMaxHp * (astralBonuses.overshieldCapBonus + 1.0)
        // An overshield of 3000 under a cap of 2500 becomes 2500. Both clamps need an upper bound
        // of at least 0, because coerceIn throws when the maximum is below the minimum.
        val finalOvershield =
            live.overshield.coerceIn(
                0.0,
                finalOvershieldCap
            )

        // Calculate absolute rating values for advanced stats
        val rawCritDamageRating = statRating(aggregate, talentBonuses, GameStatId.CRIT_DAMAGE) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.CRIT_DAMAGE)
        // The advanced ratings have no base constant and no collection multiplier, so with no gear
        // or talent rating they resolve to 0 whatever the multipliers are.
        val rawDodgeRating = statRating(aggregate, talentBonuses, GameStatId.DODGE) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.DODGE)
        val rawPenetrationRating = statRating(aggregate, talentBonuses, GameStatId.PENETRATION) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.PENETRATION)
        val rawVampRating = statRating(aggregate, talentBonuses, GameStatId.VAMP) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.VAMP)
        val rawThornsRating = statRating(aggregate, talentBonuses, GameStatId.THORNS) *
                prestigeMultiplier *
                perkMultiplier(perkStatMultipliers, GameStatId.THORNS)

        // copy keeps every field of live not listed here, such as level. Accuracy, crit defence,
        // resistance, exp boost, idle efficiency and drop rate are computed inline with the same
        // rating × prestige × perk pattern.
        return live.copy(
            maxHp = rawMaxHp,
            attackPower = rawAttackPower,
            armorRating = rawArmorRating,
            critRating = rawCritRating,
            luckRating = rawLuckRating,
            hpRegen = totalRegen,
            currentHp = finalCurrentHp,
            overshield = finalOvershield,
            attackSpeedRating = rawAttackSpeedRating,
            critDamageRating = rawCritDamageRating,
            dodgeRating = rawDodgeRating,
            penetrationRating = rawPenetrationRating,
            accuracyRating = (
                statRating(aggregate, talentBonuses, GameStatId.ACCURACY) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.ACCURACY)
                ),
            critDefenceRating = (
                statRating(aggregate, talentBonuses, GameStatId.CRIT_DEFENCE) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.CRIT_DEFENCE)
                ),
            vampRating = rawVampRating,
            thornsRating = rawThornsRating,
            resistanceRating = (
                statRating(aggregate, talentBonuses, GameStatId.RESISTANCE) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.RESISTANCE)
                ),
            expBoostRating = (
                statRating(aggregate, talentBonuses, GameStatId.EXP_BOOST) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.EXP_BOOST)
                ),
            idleEfficiencyRating = (
                statRating(aggregate, talentBonuses, GameStatId.IDLE_EFF) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.IDLE_EFF)
                ),
            dropRateRating = (
                statRating(aggregate, talentBonuses, GameStatId.DROP_RATE) *
                    prestigeMultiplier *
                    perkMultiplier(perkStatMultipliers, GameStatId.DROP_RATE)
                )
        )
    }

    /**
     * A missing, zero, negative, NaN or infinite relic entry counts as 1.0, so only valid positive
     * values change a stat; 1.2 is kept.
     */
    private fun relicMultiplier(
        relicStatMultipliers: Map<GameStatId, Double>,
        statId: GameStatId
    ): Double = relicStatMultipliers[statId]
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?: 1.0

    /**
     * Uses the same fallback rule as relics. Because relic and perk multipliers are applied as
     * separate factors they stack: 1.2 × 1.1 = 1.32 on max HP.
     */
    private fun perkMultiplier(
        perkStatMultipliers: Map<GameStatId, Double>,
        statId: GameStatId
    ): Double = perkStatMultipliers[statId]
        ?.takeIf { it.isFinite() && it > 0.0 }
        ?: 1.0

    /**
     * Adds the equipped rating and the talent bonus, with a missing talent counting as 0: an
     * aggregate rating of 300 plus a talent of 50 gives 350.
     */
    private fun statRating(
        aggregate: EquippedStatsAggregate,
        talentBonuses: Map<GameStatId, Double>,
        statId: GameStatId
    ): Double =
        aggregate.getRating(
            statId
        ) + (talentBonuses[statId] ?: 0.0)
}
