/*
 * Works out which shrines (passive skills) and relics (unlock features) a player owns from their
 * collectible and shiny counts, keeps equipped id lists within slot limits, and turns equipped ids
 * into stat multipliers and tap and combat bonus totals. Every ownership and id lookup goes
 * through CollectiblesCatalog. The equip calls sanitize the stored list first, so stale, duplicate
 * or unowned ids drop out whenever the list changes. Bonus aggregation looks ids up only by shrine
 * id, so it expects lists that were already normalized.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.model.CombatShrineBonuses
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.PassiveSkillDef
import com.ixralix.core.domain.model.PassiveSkillEffect
import com.ixralix.core.domain.model.TapBonuses
import com.ixralix.core.domain.model.UnlockFeatureDef

import kotlin.math.max
import kotlin.random.Random

object SkillsRelicsEngine {

    /**
     * Shrine slot cap, enforced by sanitizing, equipping and activeCombatShrines.
     */
    const val MAX_SHRINE_SLOTS = 4
    /**
     * Relic slot cap, enforced by sanitizing, equipping and relicStatMultipliers.
     */
    const val MAX_RELIC_SLOTS = 2

    /**
     * Order matters because relicBoostFractions picks stats by index. Reordering this list or
     * adding to it changes the stats every relic rolls.
     */
    val BOOSTABLE_STATS: List<GameStatId> = listOf(
        GameStatId.ATTACK,
        GameStatId.VITALITY,
        GameStatId.CRIT_DAMAGE,
        GameStatId.PENETRATION,
        GameStatId.LUCK,
        GameStatId.EXP_BOOST,
    )

    /**
     * Collectibles without a passive skill are dropped, and the result keeps catalog order.
     */
    fun unlockedShrines(
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<PassiveSkillDef> =
        CollectiblesCatalog.ALL.mapNotNull { def ->
            def.passiveSkill?.takeIf { isOwned(def.id, collectibles, shiny) }
        }

    fun unlockedRelics(
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<UnlockFeatureDef> =
        CollectiblesCatalog.ALL.mapNotNull { def ->
            def.unlockFeature?.takeIf { isOwned(def.id, collectibles, shiny) }
        }

    /**
     * A missing, zero or negative count in both maps counts as not owned.
     */
    private fun isOwned(id: String, collectibles: Map<String, Long>, shiny: Map<String, Long>) =
        (collectibles[id] ?: 0L) > 0L || (shiny[id] ?: 0L) > 0L

    /**
     * Accepts either a shrine id or the id of the collectible that carries the shrine, and returns
     * null when neither matches. Checking shrine ids first means an id valid as both resolves to
     * itself.
     */
    fun normalizeShrineId(id: String): String? {
        if (CollectiblesCatalog.shrineById.containsKey(id)) return id
        return CollectiblesCatalog.byId[id]?.passiveSkill?.id
    }

    fun normalizeRelicId(id: String): String? {
        if (CollectiblesCatalog.byUnlockFeatureId.containsKey(id)) return id
        return CollectiblesCatalog.byId[id]?.unlockFeature?.id
    }

    /**
     * The steps run as normalize, drop unowned, dedupe, then truncate. So duplicates collapse
     * before the cap counts: [a, collectible of a, b, c, d, e], all owned, becomes [a, b, c, d].
     */
    fun sanitizeEquippedShrines(
        equipped: List<String>,
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<String> {
        val unlocked = unlockedShrines(collectibles, shiny).map { it.id }.toSet()
        return equipped
            .mapNotNull { normalizeShrineId(it) }
            .filter { it in unlocked }
            .distinct()
            .take(MAX_SHRINE_SLOTS)
    }

    fun sanitizeEquippedRelics(
        equipped: List<String>,
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<String> {
        val unlocked = unlockedRelics(collectibles, shiny).map { it.id }.toSet()
        return equipped
            .mapNotNull { normalizeRelicId(it) }
            .filter { it in unlocked }
            .distinct()
            .take(MAX_RELIC_SLOTS)
    }

    /**
     * Every no-op path returns the cleaned list rather than the input, so callers should store the
     * result even when nothing was added.
     */
    fun equipShrine(
        equipped: List<String>,
        shrineId: String,
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<String> {
        val cleaned = sanitizeEquippedShrines(equipped, collectibles, shiny)
        val normalized = normalizeShrineId(shrineId) ?: return cleaned
        if (normalized in cleaned || cleaned.size >= MAX_SHRINE_SLOTS) return cleaned
        // Rejects an id that normalizes to a real shrine the player does not own.
        if (unlockedShrines(collectibles, shiny).none { it.id == normalized }) return cleaned
        return cleaned + normalized
    }

    /**
     * Does no ownership check. It removes both the raw id and its normalized form, so an entry
     * stored under either the collectible id or the shrine id goes away. If normalization fails,
     * it matches the raw id only.
     */
    fun unequipShrine(equipped: List<String>, shrineId: String): List<String> {
        val normalized = normalizeShrineId(shrineId) ?: shrineId
        return equipped.filterNot { it == shrineId || it == normalized }
    }

    fun equipRelic(
        equipped: List<String>,
        relicId: String,
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): List<String> {
        val cleaned = sanitizeEquippedRelics(equipped, collectibles, shiny)
        val normalized = normalizeRelicId(relicId) ?: return cleaned
        if (normalized in cleaned || cleaned.size >= MAX_RELIC_SLOTS) return cleaned
        if (unlockedRelics(collectibles, shiny).none { it.id == normalized }) return cleaned
        return cleaned + normalized
    }

    fun unequipRelic(equipped: List<String>, relicId: String): List<String> {
        val normalized = normalizeRelicId(relicId) ?: relicId
        return equipped.filterNot { it == relicId || it == normalized }
    }

    /**
     * Gives one boost plus one per full five copies. For example, 0 to 4 copies give 1, 5 give 2
     * and 12 give 3, and negative counts clamp to 1.
     */
    fun boostCount(totalCopies: Long): Int = 1 + (maxOf(0L, totalCopies) / 5L).toInt()

    // Seeded by the owner's id so each relic always rolls the same stats.
    fun relicBoostFractions(ownerCollectibleId: String, totalCopies: Long): Map<GameStatId, Double> {
        // Each iteration draws one nextInt and one nextDouble from the same seeded sequence.
        // Gaining copies therefore only appends rolls, and the earlier boosts keep their stats and
        // values.
        val seed = ownerCollectibleId.hashCode().toLong()
        val r = Random(seed)
        val bonus = mutableMapOf<GameStatId, Double>()
        repeat(boostCount(totalCopies)) {
            val stat = BOOSTABLE_STATS[r.nextInt(BOOSTABLE_STATS.size)]
            // Each roll falls in [BOOST_MIN, BOOST_MAX), roughly 0.1% to just under 1%. Rolls that
            // land on the same stat add together.
            val pct = BOOST_MIN + r.nextDouble() * (BOOST_MAX - BOOST_MIN)
            bonus[stat] = (bonus[stat] ?: 0.0) + pct
        }
        return bonus
    }

    fun relicStatMultipliers(
        equippedRelics: List<String>,
        collectibles: Map<String, Long>,
        shiny: Map<String, Long>,
    ): Map<GameStatId, Double> {
        val totals = mutableMapOf<GameStatId, Double>()
        // Expects normalized relic ids. Only the first two entries are read, and ids that are not
        // relics are skipped.
        equippedRelics.take(MAX_RELIC_SLOTS).forEach { relicId ->
            val owner = CollectiblesCatalog.byUnlockFeatureId[relicId] ?: return@forEach
            // Normal and shiny copies together set the boost count.
            val copies = (collectibles[owner.id] ?: 0L) + (shiny[owner.id] ?: 0L)
            relicBoostFractions(owner.id, copies).forEach { (stat, pct) ->
                totals[stat] = (totals[stat] ?: 0.0) + pct
            }
        }
        // Converts summed fractions to multipliers, so an ATTACK total of 0.012 yields 1.012.
        // Stats never rolled are absent from the map rather than set to 1.0.
        return totals.mapValues { (_, pct) -> 1.0 + pct }
    }

    /**
     * Sums every entry with no slot cap, so a duplicated id adds its value twice. Ids not found in
     * shrineById, such as collectible ids, are ignored.
     */
    fun aggregateTapBonuses(equippedShrines: List<String>): TapBonuses {
        var power = 0.0
        var crit = 0.0
        var multistrike = 0.0
        var siphon = 0.0
        var execute = 0.0
        var goldProc = 0.0
        var goldPct = 0.0

        equippedShrines.forEach { id ->
            val def = CollectiblesCatalog.shrineById[id] ?: return@forEach
            // This guard lets only tap effects reach the when. The else covers tap effects that
            // have no branch.
            if (!def.effectType.isTap) return@forEach
            when (def.effectType) {
                PassiveSkillEffect.TAP_POWER -> power += def.value
                PassiveSkillEffect.TAP_CRIT -> crit += def.value
                PassiveSkillEffect.TAP_MULTISTRIKE -> multistrike += def.value
                PassiveSkillEffect.TAP_SIPHON -> siphon += def.value
                // TAP_SURGE feeds executeBonus.
                PassiveSkillEffect.TAP_SURGE -> execute += def.value
                PassiveSkillEffect.TAP_GOLD -> {
                    goldProc += def.procChance
                    goldPct += def.value
                }
                else -> Unit
            }
        }

        // The multiplier starts at 1.0, so two TAP_POWER shrines of 0.1 give 1.2. Of the fields,
        // only the multistrike and gold-touch chances are capped.
        return TapBonuses(
            tapMultiplier = 1.0 + power,
            critChanceBonus = crit,
            multistrikeChance = multistrike.coerceAtMost(MULTISTRIKE_CHANCE_CAP),
            siphonPct = siphon,
            executeBonus = execute,
            goldTouchChance = goldProc.coerceAtMost(1.0),
            goldTouchPct = goldPct,
        )
    }

    /**
     * Filtering before take means tap shrines never use up any of the four combat slots.
     */
    fun activeCombatShrines(equippedShrines: List<String>): List<PassiveSkillDef> =
        equippedShrines
            .mapNotNull { CollectiblesCatalog.shrineById[it] }
            .filter { !it.effectType.isTap }
            .take(MAX_SHRINE_SLOTS)

    /**
     * Merges with two rules. Chances, and a few strengths, take the maximum across shrines, while
     * percentage amounts add up. For example, CLEAVE shrines with procChance 0.2 and 0.3 and value
     * 0.5 each give cleaveChance 0.3 and cleavePct 1.0.
     */
    fun aggregateCombatBonuses(equippedShrines: List<String>): CombatShrineBonuses {
        var executeThreshold = 0.0
        var executeProc = 0.0
        var goldBurstProc = 0.0
        var goldBurstPct = 0.0
        var shardProc = 0.0
        // A multiplier, so it starts at 1.0 and max keeps it from ever falling below 1.
        var shardBonus = 1.0
        var cleaveProc = 0.0
        var cleavePct = 0.0
        var novaProc = 0.0
        var novaPct = 0.0
        var dodgeProc = 0.0
        var dodgePct = 0.0
        var drainPct = 0.0
        var warpProc = 0.0
        var warpPct = 0.0
        var vanguardReduction = 0.0
        var berserkerPct = 0.0
        var crystalBonus = 0.0
        var titanPct = 0.0

        activeCombatShrines(equippedShrines).forEach { def ->
            when (def.effectType) {
                PassiveSkillEffect.EXECUTE -> {
                    // Execute keeps the strongest threshold and chance rather than summing them.
                    executeThreshold = max(executeThreshold, def.value)
                    executeProc = max(executeProc, def.procChance)
                }
                PassiveSkillEffect.GOLD_BURST -> {
                    goldBurstProc = max(goldBurstProc, def.procChance)
                    goldBurstPct += def.value
                }
                PassiveSkillEffect.SHARD_DUPLICATOR -> {
                    shardProc = max(shardProc, def.procChance)
                    shardBonus = max(shardBonus, def.value)
                }
                PassiveSkillEffect.CLEAVE_DAMAGE -> {
                    cleaveProc = max(cleaveProc, def.procChance)
                    cleavePct += def.value
                }
                PassiveSkillEffect.OVERCHARGE_NOVA -> {
                    novaProc = max(novaProc, def.procChance)
                    novaPct += def.value
                }
                PassiveSkillEffect.LETHAL_DODGE -> {
                    dodgeProc = max(dodgeProc, def.procChance)
                    dodgePct += def.value
                }
                PassiveSkillEffect.SOUL_DRAIN -> drainPct += def.value
                PassiveSkillEffect.TIME_WARP -> {
                    warpProc = max(warpProc, def.procChance)
                    // TIME_WARP takes the maximum for both its chance and its bonus.
                    warpPct = max(warpPct, def.value)
                }
                PassiveSkillEffect.VANGUARD_SHIELD -> vanguardReduction += def.value
                PassiveSkillEffect.BERSERKER_FRENZY -> berserkerPct += def.value
                // Crystal harvest reads procChance, not value, and keeps the highest.
                PassiveSkillEffect.CRYSTAL_HARVEST -> crystalBonus = max(crystalBonus, def.procChance)
                PassiveSkillEffect.TITAN_SLAYER -> titanPct += def.value
                else -> Unit
            }
        }

        // Only vanguardReduction and crystalChance are capped here, and every other sum passes
        // through unchanged.
        return CombatShrineBonuses(
            executeThreshold = executeThreshold,
            executeChance = executeProc,
            goldBurstChance = goldBurstProc,
            goldBurstPct = goldBurstPct,
            shardDupChance = shardProc,
            shardDupMult = shardBonus,
            cleaveChance = cleaveProc,
            cleavePct = cleavePct,
            novaChance = novaProc,
            novaPct = novaPct,
            dodgeHealChance = dodgeProc,
            dodgeHealPct = dodgePct,
            soulDrainPct = drainPct,
            timeWarpChance = warpProc,
            timeWarpBonus = warpPct,
            vanguardReduction = vanguardReduction.coerceAtMost(VANGUARD_REDUCTION_CAP),
            berserkerBonus = berserkerPct,
            crystalChance = crystalBonus.coerceAtMost(1.0),
            titanBonus = titanPct,
        )
    }

    /**
     * Bounds for each relic roll, as fractions of a stat.
     */
    const val BOOST_MIN = 0.001
    const val BOOST_MAX = 0.0099
    /**
     * Upper limit on the summed vanguard reduction, applied after adding all shrines.
     */
    const val VANGUARD_REDUCTION_CAP = 0.9
    /**
     * Upper limit on the summed multistrike chance from tap shrines.
     */
    const val MULTISTRIKE_CHANCE_CAP = 0.95
}
