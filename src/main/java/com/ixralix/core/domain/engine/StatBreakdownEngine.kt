/*
 * Builds one stat breakdown per stat id: an ordered list of labelled contributions, the rating
 * folded from them, a displayed effect value and a display format. compute asks the collectibles,
 * astral, relic, talent, ascension and starlight engines for their bonuses once. It then appends,
 * for each stat, the level base, gear, talent, buff, multiplier, flat-add and effect-factor lines
 * in a fixed order, and reduces them with foldRating. Max HP is rebuilt from the same inputs by
 * foldMaxHp because the REGEN effect depends on it.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.math.CombatExternals
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.model.ContributionKind
import com.ixralix.core.domain.model.EffectFormat
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.PlayerBreakdownInputs
import com.ixralix.core.domain.model.StatBreakdown
import com.ixralix.core.domain.model.StatContribution
import com.ixralix.core.domain.model.StatSource
import com.ixralix.core.domain.model.TalentEffect
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentState

/**
 * Builds an ordered contribution breakdown for every [GameStatId], reusing each engine's bonuses:
 * additive sources sum on a base, multiplicative sources fold on top, flat adds come last, and
 * effect-only factors are listed without touching the rating.
 */
object StatBreakdownEngine {
    // Payout stats skip the ascension-crystal, museum and relic multipliers; their rating adds, the
    // ascension perk multiplier and their effect factors still apply.
    private val PAYOUT_STATS = setOf(GameStatId.GOLD_BOOST, GameStatId.SHARD_BOOST)

    fun compute(inputs: PlayerBreakdownInputs): Map<GameStatId, StatBreakdown> {
        // These bonuses feed the museum multiplier lines, the luck flat add, the max-HP fold and
        // the externals; the astral result is read for its flat regen bonus and passed to the
        // externals.
        val c = CollectiblesEngine.collectionBonuses(inputs.collectibles, inputs.shinyCollectibles)
        val a = AstralEngine.getAstralBonuses(inputs.astralUnlockedRanks)
        val relicMul = SkillsRelicsEngine.relicStatMultipliers(
            inputs.equippedRelics, inputs.collectibles, inputs.shinyCollectibles,
        )
        val perStar = perNodeUniverse(inputs.talentField, inputs.talentState)
        val perTree = perNodeTree(inputs)
        val asc = AscensionEngine.ascensionCombatMultiplier(inputs.totalCrystalsEarned)

        val tree = TalentEngine.aggregate(inputs.talentTreeState).multipliers
        val starlight = StarlightForgeEngine.activeBonuses(inputs.starlightForge, inputs.equippedSlots)
        // The result supplies the effect-only factor lists that effectFactorsFor picks per stat;
        // they are shown but never enter the rating.
        val ext = CombatExternals.compute(c, a, relicMul, tree, starlight)

        val equipped = inputs.equippedItems
        val stage = inputs.playerMaxStage
        val level = inputs.level

        // associateWith yields one entry per enum entry. Each list keeps insertion order, which is
        // the display order; foldRating only sums and multiplies, so that order does not change
        // the rating.
        return GameStatId.entries.associateWith { stat ->
            val contribs = mutableListOf<StatContribution>()

            // Base rating.
            val base = baseRating(stat, level)
            // Only the five stats with a base in baseRating get a base line; every other stat
            // starts from zero with no line.
            if (base != 0.0) {
                contribs.add(StatContribution(StatSource.LEVEL_BASE, "Hero level $level base", ContributionKind.BASE, base))
            }
            // Equipment (flat rating adds).
            for (item in equipped) {
                // Items giving nothing to this stat are left out, so the list holds only gear that
                // matters.
                val g = itemStatContribution(item, stat, stage)
                if (g != 0.0) {
                    contribs.add(StatContribution(StatSource.GEAR, item.name, ContributionKind.RATING_ADD, g))
                }
            }
            // Talent universe (per star node).
            for ((label, v) in perStar[stat].orEmpty()) {
                contribs.add(StatContribution(StatSource.TALENT_UNIVERSE, label, ContributionKind.RATING_ADD, v))
            }
            // Talent tree (rating grants).
            for ((label, v) in perTree[stat].orEmpty()) {
                contribs.add(StatContribution(StatSource.TALENT_TREE, label, ContributionKind.RATING_ADD, v))
            }
            // Active buffs (flat rating adds).
            val buff = inputs.buffRatings[stat] ?: 0.0
            // A stat missing from buffRatings counts as no buff and gets no line.
            if (buff != 0.0) {
                contribs.add(StatContribution(StatSource.BUFF, "Active buff", ContributionKind.RATING_ADD, buff))
            }
            // Payout stats skip this whole block.
            if (stat !in PAYOUT_STATS) {
                // Ascension crystal meta-multiplier, listed even when it is 1.
                addMul(contribs, StatSource.ASCENSION, "Ascension crystals", asc, always = true)
                // Category-locked collection families + relics.
                when (stat) {
                    GameStatId.VITALITY -> {
                        addMul(contribs, StatSource.COLLECTION, "Museum HP", c.hpMult)
                        addMul(contribs, StatSource.COLLECTION, "Museum all-stats", c.allStatsMult)
                        // Only VITALITY and ATTACK get a relic line; DEFENCE gets the museum
                        // factors alone. A missing relic entry defaults to 1.0, which addMul then
                        // drops.
                        addMul(contribs, StatSource.RELIC, "Relics", relicMul[stat] ?: 1.0)
                    }
                    GameStatId.ATTACK -> {
                        addMul(contribs, StatSource.COLLECTION, "Museum ATK", c.atkMult)
                        addMul(contribs, StatSource.COLLECTION, "Museum all-stats", c.allStatsMult)
                        addMul(contribs, StatSource.RELIC, "Relics", relicMul[stat] ?: 1.0)
                    }
                    GameStatId.DEFENCE -> {
                        addMul(contribs, StatSource.COLLECTION, "Museum DEF", c.defMult)
                        addMul(contribs, StatSource.COLLECTION, "Museum all-stats", c.allStatsMult)
                    }
                    else -> Unit
                }
            }
            // Ascension perk multiplier applies to every stat, payouts included.
            addMul(contribs, StatSource.ASCENSION, "Ascension perk", inputs.perkStatMultipliers[stat] ?: 1.0)
            // Flat luck bonus from the museum.
            if (stat == GameStatId.LUCK && c.luckBonus != 0.0) {
                // Being a FLAT_ADD, this is added after the multiplier product and is not scaled
                // by it.
                contribs.add(StatContribution(StatSource.COLLECTION, "Museum luck (50 uniques)", ContributionKind.FLAT_ADD, c.luckBonus))
            }
            // Effect-only factors; they don't touch the rating.
            for (f in effectFactorsFor(stat, ext)) {
                // These lines are stored as EFFECT_MULTIPLIER, which foldRating ignores, so they
                // show up in the list but leave finalRating unchanged.
                contribs.add(StatContribution(sourceOf(f.source), f.label, ContributionKind.EFFECT_MULTIPLIER, f.value))
            }

            val finalRating = foldRating(contribs)
            // The value depends only on the inputs, not on the current stat, and effectValue reads
            // it only for REGEN.
            val maxHp = foldMaxHp(equipped, level, stage, perStar, perTree, asc, c, relicMul,
                inputs.perkStatMultipliers[GameStatId.VITALITY] ?: 1.0, inputs.buffRatings[GameStatId.VITALITY] ?: 0.0)
            val effect = effectValue(stat, finalRating, a.flatRegenBonus, maxHp, level)

            StatBreakdown(stat, contribs, finalRating, effect, formatFor(stat))
        }
    }

    /** base + rating-adds, ×multiplier product, + flat adds. Effect multipliers don't touch the rating. */
    private fun foldRating(cs: List<StatContribution>): Double {
        // Worked example: base 100, gear 20, multipliers 1.1 and 1.2, flat 5 gives (100 + 20) ×
        // 1.32 + 5 = 163.4. An empty list gives 0 × 1 + 0 = 0.
        var sum = 0.0
        var mul = 1.0
        var flat = 0.0
        for (c in cs) when (c.kind) {
            ContributionKind.BASE, ContributionKind.RATING_ADD -> sum += c.value
            ContributionKind.MULTIPLIER -> mul *= c.value
            ContributionKind.FLAT_ADD -> flat += c.value
            ContributionKind.EFFECT_MULTIPLIER -> Unit
        }
        // Flat adds stay outside the product, so a multiplier never scales them.
        return sum * mul + flat
    }

    /**
     * Only these six stats carry effect factors; every other stat gets an empty list and no effect
     * lines.
     */
    private fun effectFactorsFor(stat: GameStatId, e: CombatExternals.Result): List<CombatExternals.Factor> =
        when (stat) {
            GameStatId.EXP_BOOST -> e.expFactors
            GameStatId.CRIT_DAMAGE -> e.critDamageFactors
            GameStatId.PENETRATION -> e.penetrationFactors
            GameStatId.LUCK -> e.luckFactors
            GameStatId.GOLD_BOOST -> e.goldFactors
            GameStatId.SHARD_BOOST -> e.shardFactors
            else -> emptyList()
        }

    /**
     * The when has no else branch, so adding a FactorSource entry will not compile until it is
     * mapped to a StatSource here.
     */
    private fun sourceOf(s: CombatExternals.FactorSource): StatSource = when (s) {
        CombatExternals.FactorSource.COLLECTION -> StatSource.COLLECTION
        CombatExternals.FactorSource.ASTRAL -> StatSource.ASTRAL
        CombatExternals.FactorSource.RELIC -> StatSource.RELIC
        CombatExternals.FactorSource.STARLIGHT -> StatSource.STARLIGHT
        CombatExternals.FactorSource.TALENT_TREE -> StatSource.TALENT_TREE
    }

    /** Adds a multiplier line. Non-positive or non-finite factors clamp to 1; identity factors are skipped
     *  unless [always]. */
    private fun addMul(into: MutableList<StatContribution>, source: StatSource, label: String, factor: Double, always: Boolean = false) {
        // A factor of 0, a negative one or NaN becomes 1.0, so a bad input shows as a neutral line
        // instead of zeroing or poisoning the product.
        val safe = if (factor.isFinite() && factor > 0.0) factor else 1.0
        // Identity factors are dropped to keep the list short; the ascension crystal line passes
        // always so it is listed even at 1.
        if (always || safe != 1.0) {
            into.add(StatContribution(source, label, ContributionKind.MULTIPLIER, safe))
        }
    }

    private fun baseRating(stat: GameStatId, level: Int): Double = when (stat) {
        GameStatId.VITALITY -> CombatMath.heroMaxHp(level)
        GameStatId.ATTACK -> CombatMath.heroBaseAtk(level)
        GameStatId.DEFENCE -> CombatMath.heroBaseDef(level)
        // Critical rate and attack speed have fixed bases that do not scale with level, unlike the
        // three CombatMath-derived bases.
        GameStatId.CRITICAL_RATE -> 150.0
        GameStatId.ATK_SPEED -> 100.0
        else -> 0.0
    }

    /** Sums an item's contribution to one stat: primary + secondary base stat + substats. */
    fun itemStatContribution(item: EquipmentItem, stat: GameStatId, stage: Int): Double {
        var total = 0.0
        if (item.primaryBaseStat.statId == stat) {
            total += EquipmentStatEvaluator.primaryMagnitude(item, stage)
        }
        if (item.secondaryBaseStat?.statId == stat) {
            // A null secondary stat, or a null magnitude from the evaluator, adds nothing.
            EquipmentStatEvaluator.secondaryMagnitude(item, stage)?.let { total += it }
        }
        for (sub in item.normalizedSubstats) {
            if (sub.statId == stat) {
                total += EquipmentStatEvaluator.substatMagnitude(item, sub, stage)
            }
        }
        return total
    }

    /** Per-star-node rating grants, labelled by the node's tier. */
    private fun perNodeUniverse(
        field: TalentField,
        state: TalentState,
    ): Map<GameStatId, List<Pair<String, Double>>> {
        val out = HashMap<GameStatId, MutableList<Pair<String, Double>>>()
        for (nodeId in state.acquiredNodeIds) {
            // Node ids the seeded universe does not resolve are skipped without error.
            val node = TalentUniverseEngine.nodeById(field.seed, nodeId) ?: continue
            for ((stat, v) in node.statGrant) {
                if (v != 0.0) {
                    out.getOrPut(stat) { mutableListOf() }
                        .add("Universe star (${node.tier})" to v)
                }
            }
        }
        return out
    }

    /** Per-node [TalentEffect.RatingGrant] lines from the talent tree, levels capped at each node's max level. */
    private fun perNodeTree(inputs: PlayerBreakdownInputs): Map<GameStatId, List<Pair<String, Double>>> {
        val out = HashMap<GameStatId, MutableList<Pair<String, Double>>>()
        for ((nodeId, levels) in inputs.talentTreeState.nodeLevels) {
            // Nodes with zero or negative levels add nothing and are skipped before the catalog
            // lookup.
            if (levels <= 0) continue
            val node = TalentTreeCatalog.node(nodeId) ?: continue
            // Stored levels above the cap are clipped. For example, level 7 on a node with
            // maxLevel 5 grants 5 × ratingPerLevel and is labelled Lv5.
            val lv = levels.coerceAtMost(node.maxLevel)
            for (effect in node.effects) {
                // Other effect kinds are not rating grants and are left to the aggregated tree
                // multipliers used by the externals.
                if (effect is TalentEffect.RatingGrant) {
                    val v = effect.ratingPerLevel * lv
                    if (v != 0.0) {
                        out.getOrPut(effect.statId) { mutableListOf() }
                            .add("${node.displayName} (Lv${lv})" to v)
                    }
                }
            }
        }
        return out
    }

    /** Max HP = (level base + vitality buff + flat adds) × ascension × museum HP × museum all-stats ×
     *  vitality relic × vitality perk. */
    private fun foldMaxHp(
        equipped: List<EquipmentItem>,
        level: Int,
        stage: Int,
        perStar: Map<GameStatId, List<Pair<String, Double>>>,
        perTree: Map<GameStatId, List<Pair<String, Double>>>,
        m: Double,
        c: com.ixralix.core.domain.engine.CollectiblesEngine.CollectionBonuses,
        relicMul: Map<GameStatId, Double>,
        perkVitalityMul: Double,
        vitalityBuff: Double = 0.0,
    ): Double {
        // This repeats the VITALITY fold without building contribution lines. The buff joins the
        // level base before any multiplier, and m is the ascension crystal multiplier passed in as
        // asc.
        var rating = CombatMath.heroMaxHp(level) + vitalityBuff
        for (item in equipped) {
            rating += itemStatContribution(item, GameStatId.VITALITY, stage)
        }
        perStar[GameStatId.VITALITY]?.forEach { rating += it.second }
        perTree[GameStatId.VITALITY]?.forEach { rating += it.second }
        // The relic and perk factors are clamped to 1 when non-finite or non-positive, as addMul
        // does; the museum multipliers and m are used as they are.
        val hpRelic = relicMul[GameStatId.VITALITY]?.takeIf { it.isFinite() && it > 0.0 } ?: 1.0
        val hpPerk = perkVitalityMul.takeIf { it.isFinite() && it > 0.0 } ?: 1.0
        return rating * m * c.hpMult * c.allStatsMult * hpRelic * hpPerk
    }

    /** The played effect value of a stat, per its formula and display unit. */
    private fun effectValue(stat: GameStatId, r: Double, flatRegen: Double, maxHp: Double, level: Int): Double =
        when (stat) {
            // The when has no else branch, so a new GameStatId entry will not compile until it
            // gets an effect formula here.
            GameStatId.VITALITY -> r
            // The asymptotic regen uses the folded rating, the level's base regen and the max HP
            // from foldMaxHp. The astral flat regen is added after that formula, so it is not
            // shaped by it.
            GameStatId.REGEN -> CombatMath.calculateAsymptoticRegen(r, CombatMath.heroBaseRegen(level), maxHp) + flatRegen
            GameStatId.ATTACK -> r
            GameStatId.DEFENCE -> r
            GameStatId.CRIT_DAMAGE -> CombatMath.calculateCritMultiplier(r) * 100.0
            GameStatId.PENETRATION -> CombatMath.calculatePenetrationFraction(r) * 100.0
            GameStatId.EXP_BOOST -> r
            GameStatId.LUCK -> r
            GameStatId.GOLD_BOOST -> r
            GameStatId.SHARD_BOOST -> r
            GameStatId.IDLE_EFF -> r
            GameStatId.DROP_RATE -> r
            GameStatId.ACCURACY -> r
            GameStatId.CRIT_DEFENCE -> r
            // Chance-like results come back as fractions and are scaled by 100 here for display.
            GameStatId.CRITICAL_RATE -> CombatMath.calculateCritChance(r) * 100.0
            GameStatId.ATK_SPEED -> CombatMath.calculateAttacksPerSecond(r)
            GameStatId.DODGE -> CombatMath.calculateDodgeChance(r) * 100.0
            GameStatId.VAMP -> CombatMath.calculateVampFraction(r) * 100.0
            GameStatId.RESISTANCE -> CombatMath.calculateResistanceFraction(r) * 100.0
            GameStatId.THORNS -> CombatMath.calculateThornsFraction(r) * 100.0
        }

    /**
     * Stats not listed fall back to RAW, so a new stat without a branch displays its effect
     * unformatted.
     */
    private fun formatFor(stat: GameStatId): EffectFormat = when (stat) {
        GameStatId.CRIT_DAMAGE -> EffectFormat.MULTIPLIER_X
        GameStatId.PENETRATION, GameStatId.CRITICAL_RATE, GameStatId.ACCURACY,
        GameStatId.CRIT_DEFENCE, GameStatId.DODGE, GameStatId.VAMP,
        GameStatId.RESISTANCE, GameStatId.THORNS -> EffectFormat.PERCENT
        GameStatId.ATK_SPEED -> EffectFormat.APS
        GameStatId.REGEN -> EffectFormat.PER_SECOND
        else -> EffectFormat.RAW
    }
}
