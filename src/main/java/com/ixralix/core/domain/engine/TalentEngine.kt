/*
 * Computes talent-tree progression without side effects: points earned from level and stage,
 * points spent according to catalog costs, and whether a node may take one more level. canAllocate
 * and allocate read node definitions from TalentTreeCatalog, and allocate repeats the full check
 * before it returns an updated copy of the state. aggregate walks every allocated node's effects
 * into per-kind tables, then the private builders turn those tables into the bonus bundles inside
 * TalentBonuses. Stance modifiers depend only on the active stance, so capstone ownership is
 * checked in selectStance and not in aggregate.
 */
package com.ixralix.core.domain.engine

import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.CombatProcField
import com.ixralix.core.domain.model.CombatShrineBonuses
import com.ixralix.core.domain.model.EffectChannel
import com.ixralix.core.domain.model.EnemyModField
import com.ixralix.core.domain.model.EnemyModifierBonuses
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.OvershieldFeed
import com.ixralix.core.domain.model.StanceModifiers
import com.ixralix.core.domain.model.TalentBonuses
import com.ixralix.core.domain.model.TalentCategory
import com.ixralix.core.domain.model.TalentEffect
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.model.TapBonuses
import com.ixralix.core.domain.model.TapProcField

/**
 * Pure, deterministic talent-tree math: the point economy, allocation rules, stance selection
 * and the aggregation of allocated nodes into [TalentBonuses].
 *
 * [aggregate] is the single place effect magnitudes are read; every other function here works
 * in levels / points and never inspects a per-effect `perLevel`.
 */
object TalentEngine {

    // ---- Point economy ----------------------------------------------------

    /** Points earned so far: 1 per 2 levels + 1 per 5 stages reached. Negative inputs count as 0. */
    fun earnedPoints(maxStage: Int, level: Int): Int {
        // Integer division floors each part. For example, maxStage 14 gives 2 stage points and
        // level 7 gives 3 level points, for 5 in total. Clamping first keeps a value such as -7
        // from dividing to -1.
        val stagePoints = maxStage.coerceAtLeast(0) / 5
        val levelPoints = level.coerceAtLeast(0) / 2
        return levelPoints + stagePoints
    }

    /** Points already committed (Σ over allocated nodes of level × pointCost). */
    fun spentPoints(state: TalentTreeState): Int =
        state.nodeLevels.entries.sumOf { (id, lvl) ->
            if (lvl <= 0) 0 else (TalentTreeCatalog.node(id)?.pointCost ?: 0) * lvl
        }

    /**
     * Nothing clamps the difference, so the result drops below zero whenever the state has spent
     * more points than the given stage and level earn.
     */
    fun availablePoints(state: TalentTreeState, maxStage: Int, level: Int): Int =
        earnedPoints(maxStage, level) - spentPoints(state)

    /** Σ points committed within [category] — the investment total a node's
     *  `minCategoryPoints` gates read against. Only points in levels > 0 count. */
    fun pointsInCategory(state: TalentTreeState, category: TalentCategory): Int =
        state.nodeLevels.entries.sumOf { (id, lvl) ->
            if (lvl <= 0) 0 else {
                // A node id missing from the catalog adds nothing. A node listed under several
                // categories counts its full cost toward each of them, so cost 2 at level 3 adds 6
                // to every category it belongs to.
                val node = TalentTreeCatalog.node(id)
                if (node != null && category in node.categories)
                    node.pointCost * lvl else 0
            }
        }

    // ---- Allocation ------------------------------------------------------

    sealed interface Allocation {
        /**
         * Only Ok lets allocate change the state. Every other value names the first rule that
         * failed, in the order canAllocate checks them.
         */
        data object Ok : Allocation
        data object UnknownNode : Allocation
        data object AlreadyMaxed : Allocation
        /**
         * Holds the first id in node.requires whose level is absent or not positive.
         */
        data class MissingPrereq(val nodeId: String) : Allocation
        /**
         * Holds the first id in node.excludes that has at least one level.
         */
        data class Blocked(val byNodeId: String) : Allocation
        /**
         * needed is the threshold from minCategoryPoints, not the shortfall.
         */
        data class InsufficientInvestment(
            val category: TalentCategory,
            val needed: Int,
        ) : Allocation
        data object NotEnoughPoints : Allocation
    }

    /** Can the player add ONE level to [nodeId] right now? Enforces, in order: known node, room
     *  left, prerequisite, exclusivity, minimum category investment, then points. */
    fun canAllocate(
        state: TalentTreeState,
        nodeId: String,
        maxStage: Int,
        level: Int,
    ): Allocation {
        val node = TalentTreeCatalog.node(nodeId) ?: return Allocation.UnknownNode
        // An absent entry counts as level 0, so the first allocation stores level 1.
        val current = state.nodeLevels[nodeId] ?: 0
        // The >= test also treats stored levels above maxLevel as maxed.
        if (current >= node.maxLevel) return Allocation.AlreadyMaxed
        // A required node counts only at level 1 or more. An entry stored as 0 is treated as
        // missing.
        node.requires.firstOrNull { (state.nodeLevels[it] ?: 0) <= 0 }?.let {
            return Allocation.MissingPrereq(it)
        }
        node.excludes.firstOrNull { (state.nodeLevels[it] ?: 0) > 0 }?.let {
            return Allocation.Blocked(it)
        }
        // The return inside forEach ends canAllocate at the first category below its threshold, in
        // the order minCategoryPoints yields them. Investment counts only points already spent, so
        // the level being bought never counts toward its own gate.
        node.minCategoryPoints.forEach { (category, needed) ->
            if (pointsInCategory(state, category) < needed)
                return Allocation.InsufficientInvestment(category, needed)
        }
        // Only one pointCost is checked because allocate adds exactly one level. With 3 points
        // available, a cost-2 node gives Ok and a cost-4 node gives NotEnoughPoints.
        if (availablePoints(state, maxStage, level) < node.pointCost) {
            return Allocation.NotEnoughPoints
        }
        return Allocation.Ok
    }

    /** Add one level to [nodeId] if [canAllocate] allows it; otherwise return [state] unchanged. */
    fun allocate(
        state: TalentTreeState,
        nodeId: String,
        maxStage: Int,
        level: Int,
    ): TalentTreeState {
        // A refused allocation returns the same state instance and no reason, so a caller that
        // needs the reason must call canAllocate itself.
        if (canAllocate(state, nodeId, maxStage, level) != Allocation.Ok) return state
        val current = state.nodeLevels[nodeId] ?: 0
        // Map plus builds a new map with this key replaced. The activeStance and other fields
        // carry over through copy.
        return state.copy(nodeLevels = state.nodeLevels + (nodeId to current + 1))
    }

    /** Full refund: every level cleared and the stance unequipped. */
    fun respec(@Suppress("UNUSED_PARAMETER") state: TalentTreeState): TalentTreeState =
        TalentTreeState()

    /** Equip [stance], gated on owning its capstone. [ActiveStance.NONE] is ungated. */
    fun selectStance(state: TalentTreeState, stance: ActiveStance): TalentTreeState {
        // Clearing the stance needs no capstone, so it succeeds even on an empty tree.
        if (stance == ActiveStance.NONE) return state.copy(activeStance = ActiveStance.NONE)
        // A stance with no capstone entry cannot be equipped, and the state comes back unchanged,
        // just as when the capstone has no level.
        val capstoneId = TalentTreeCatalog.capstones[stance] ?: return state
        if ((state.nodeLevels[capstoneId] ?: 0) <= 0) return state
        return state.copy(activeStance = stance)
    }

    // ---- Aggregation (the ONE place per-effect numbers appear) ----------

    /** Σ rated channels + multipliers + combat procs + overshield + perks + storage across all
     *  allocated nodes, capstones included. An empty state with no stance returns
     *  [TalentBonuses.EMPTY]. */
    fun aggregate(state: TalentTreeState): TalentBonuses {
        // The shortcut needs both conditions. A map that holds only zero-level entries still runs
        // the full walk below.
        if (state.nodeLevels.isEmpty() && state.activeStance == ActiveStance.NONE) {
            return TalentBonuses.EMPTY
        }
        // Linked collections keep first-insertion order, so the output maps list keys in the order
        // nodes are visited in nodeLevels.
        val flat = LinkedHashMap<GameStatId, Double>()
        val channelFrac = LinkedHashMap<EffectChannel, Double>()
        val proc = LinkedHashMap<CombatProcField, Double>()
        val tap = LinkedHashMap<TapProcField, Double>()
        val enemy = LinkedHashMap<EnemyModField, Double>()
        val overshieldFeeds = LinkedHashSet<OvershieldFeed>()
        val unlockedPerks = LinkedHashSet<String>()
        var storageCapacityBonus = 0
        for ((nodeId, rawLevel) in state.nodeLevels) {
            // Zero or negative levels and ids missing from the catalog are skipped without error.
            if (rawLevel <= 0) continue
            val node = TalentTreeCatalog.node(nodeId) ?: continue
            // Stored levels above maxLevel are capped, so level 7 on a node with maxLevel 5
            // contributes as level 5.
            val lvl = rawLevel.coerceAtMost(node.maxLevel)
            for (effect in node.effects) {
                // Rating, multiplier, tap and enemy effects sum per key, combat procs go through
                // mergeProc, and overshield feeds and perks are set unions, so duplicates
                // collapse. For example, two multipliers on one channel, 0.05 at level 3 and 0.1
                // at level 1, sum to 0.25, which becomes 1.25 below.
                when (effect) {
                    is TalentEffect.RatingGrant ->
                        flat.merge(effect.statId, effect.ratingPerLevel * lvl, Double::plus)
                    is TalentEffect.Multiplier ->
                        channelFrac.merge(effect.channel, lvl * effect.perLevelBonus, Double::plus)
                    is TalentEffect.CombatProc ->
                        proc[effect.field] = mergeProc(effect.field, proc[effect.field], lvl * effect.perLevel)
                    is TalentEffect.TapProc ->
                        tap.merge(effect.field, effect.perLevel * lvl, Double::plus)
                    is TalentEffect.EnemyMod ->
                        enemy.merge(effect.field, effect.perLevel * lvl, Double::plus)
                    is TalentEffect.OvershieldUnlock ->
                        overshieldFeeds += effect.feed
                    is TalentEffect.PerkUnlock ->
                        unlockedPerks += effect.perkId
                    is TalentEffect.StorageGrant ->
                        storageCapacityBonus += effect.slotsPerLevel * lvl
                    is TalentEffect.Capstone -> Unit // gameplay flags come from activeStance
                }
            }
        }

        // HIGH_ROLLER floors elite chance, elite stat power and extra-enemy chance.
        val modifiers = buildEnemyModifiers(enemy).let { base ->
            val isHighRoller = state.activeStance == ActiveStance.HIGH_ROLLER
            // maxOf only raises values. A base eliteChance of 0.1 becomes 0.25, while 0.4 stays
            // 0.4. An eliteStatMult of 1.0 from no elite talents becomes 2.0.
            if (isHighRoller) {
                base.copy(
                    eliteChance = maxOf(base.eliteChance, HIGH_ROLLER_ELITE_CHANCE),
                    eliteStatMult = maxOf(base.eliteStatMult, HIGH_ROLLER_ELITE_STAT_MULT),
                    extraEnemyChance = maxOf(base.extraEnemyChance, HIGH_ROLLER_EXTRA_ENEMY_CHANCE),
                )
            } else {
                base
            }
        }
        // Only channels that appeared get a multiplier entry. flatStatGrants keeps raw summed
        // ratings, and stanceModifiers comes from activeStance alone, whatever Capstone effects
        // were seen.
        return TalentBonuses(
            flatStatGrants = flat,
            multipliers = channelFrac.mapValues { it.value + 1.0 },
            combatBonuses = buildCombatBonuses(proc),
            tapBonuses = buildTapBonuses(tap),
            enemyModifiers = modifiers,
            overshieldFeeds = overshieldFeeds,
            stance = state.activeStance,
            stanceModifiers = stanceModifiers(state.activeStance),
            unlockedPerks = unlockedPerks,
            storageCapacityBonus = storageCapacityBonus,
        )
    }

    // The consumer-facing modifier for each capstone stance. Fields not passed keep their
    // "no effect" defaults, so each branch only sets the fields it changes.
    fun stanceModifiers(stance: ActiveStance): StanceModifiers = when (stance) {
        // Each branch depends only on the stance value and reads no node levels.
        ActiveStance.NONE -> StanceModifiers.NONE

        // Tank: the leading block of fields.
        ActiveStance.TANK -> StanceModifiers(true, true, 2.0, 2.0, 0.6, 1.5, true)

        // Named arguments here, unlike the positional TANK call, bind by name, so reordering
        // StanceModifiers parameters leaves this branch correct.
        ActiveStance.RAMPAGER -> StanceModifiers(
            unchainAttackTimer = true,
            atkSpeedToMultistrike = true,
            overkillCarry = true,
            incomingDamageMult = 1.75,
            heatRampPerTick = 0.04,
            heatMaxBonus = 3.0,
        )

        // HIGH_ROLLER's enemy-side floors are applied in aggregate, not here; only its reward
        // fields are set in this branch.
        ActiveStance.HIGH_ROLLER -> StanceModifiers(
            rewardGamble = true,
            houseEdge = 0.9,
        )

        ActiveStance.SHADOW_ASSASSIN -> StanceModifiers(
            assassinCritBoost = true,
            assassinDodgeHealMult = 2.0,
            assassinExecuteThreshold = 0.25,
        )

        ActiveStance.GRAND_TACTICIAN -> StanceModifiers(
            tacticianAuraBoost = 2.0,
            tacticianPartyProcShare = true,
            tacticianBonusLootShare = 1.25,
        )

        ActiveStance.SPELLWEAVER -> StanceModifiers(
            spellweaverAetherBurst = true,
            spellweaverNovaDamageMult = 2.5,
        )
    }

    // ---- proc table ↦ bundles ----

    private val MAX_PROC = setOf(
        CombatProcField.EXECUTE_THRESHOLD,
        CombatProcField.EXECUTE_CHANCE,
        CombatProcField.GOLD_BURST_CHANCE,
        CombatProcField.SHARD_DUP_CHANCE,
        CombatProcField.SHARD_DUP_MULT,
        CombatProcField.CLEAVE_CHANCE,
        CombatProcField.NOVA_CHANCE,
        CombatProcField.DODGE_HEAL_CHANCE,
        CombatProcField.TIME_WARP_CHANCE,
        CombatProcField.TIME_WARP_BONUS,
        CombatProcField.CRYSTAL_CHANCE,
    )

    /** Fields in [MAX_PROC] take the highest contribution; all others stack additively. */
    private fun mergeProc(field: CombatProcField, existing: Double?, value: Double): Double =
        if (existing == null) value
        else if (field in MAX_PROC) maxOf(existing, value)
        else existing + value

    /**
     * Fields in MAX_PROC hold the largest single contribution, and the others hold sums.
     * EXECUTE_THRESHOLD contributions of 0.1 and 0.15 give 0.15, while CLEAVE_PCT contributions of
     * 0.1 and 0.15 give 0.25. An absent field defaults to 0.0, except shardDupMult, which defaults
     * to 1.0 and is otherwise used raw.
     */
    private fun buildCombatBonuses(procs: Map<CombatProcField, Double>): CombatShrineBonuses {
        if (procs.isEmpty()) return CombatShrineBonuses.NONE
        return CombatShrineBonuses(
            executeThreshold = procs[CombatProcField.EXECUTE_THRESHOLD] ?: 0.0,
            executeChance = procs[CombatProcField.EXECUTE_CHANCE] ?: 0.0,
            goldBurstChance = procs[CombatProcField.GOLD_BURST_CHANCE] ?: 0.0,
            goldBurstPct = procs[CombatProcField.GOLD_BURST_PCT] ?: 0.0,
            shardDupChance = procs[CombatProcField.SHARD_DUP_CHANCE] ?: 0.0,
            shardDupMult = procs[CombatProcField.SHARD_DUP_MULT] ?: 1.0,
            cleaveChance = procs[CombatProcField.CLEAVE_CHANCE] ?: 0.0,
            cleavePct = procs[CombatProcField.CLEAVE_PCT] ?: 0.0,
            novaChance = procs[CombatProcField.NOVA_CHANCE] ?: 0.0,
            novaPct = procs[CombatProcField.NOVA_PCT] ?: 0.0,
            dodgeHealChance = procs[CombatProcField.DODGE_HEAL_CHANCE] ?: 0.0,
            dodgeHealPct = procs[CombatProcField.DODGE_HEAL_PCT] ?: 0.0,
            soulDrainPct = procs[CombatProcField.SOUL_DRAIN_PCT] ?: 0.0,
            timeWarpChance = procs[CombatProcField.TIME_WARP_CHANCE] ?: 0.0,
            timeWarpBonus = procs[CombatProcField.TIME_WARP_BONUS] ?: 0.0,
            vanguardReduction = procs[CombatProcField.VANGUARD_REDUCTION] ?: 0.0,
            berserkerBonus = procs[CombatProcField.BERSERKER_BONUS] ?: 0.0,
            crystalChance = procs[CombatProcField.CRYSTAL_CHANCE] ?: 0.0,
            titanBonus = procs[CombatProcField.TITAN_BONUS] ?: 0.0,
        )
    }

    /**
     * tapMultiplier is 1 plus the summed fraction (0.2 + 0.3 gives 1.5); every other tap field is used
     * raw.
     */
    private fun buildTapBonuses(taps: Map<TapProcField, Double>): TapBonuses {
        // Every tap field was summed in aggregate, with no largest-value rule as combat procs
        // have, and an empty table yields the NONE bundle.
        if (taps.isEmpty()) return TapBonuses.NONE
        return TapBonuses(
            tapMultiplier = (taps[TapProcField.TAP_MULT] ?: 0.0) + 1.0,
            critChanceBonus = taps[TapProcField.CRIT_CHANCE_BONUS] ?: 0.0,
            multistrikeChance = taps[TapProcField.MULTISTRIKE_CHANCE] ?: 0.0,
            siphonPct = taps[TapProcField.SIPHON_PCT] ?: 0.0,
            executeBonus = taps[TapProcField.EXECUTE_BONUS] ?: 0.0,
            goldTouchChance = taps[TapProcField.GOLD_TOUCH_CHANCE] ?: 0.0,
            goldTouchPct = taps[TapProcField.GOLD_TOUCH_PCT] ?: 0.0,
        )
    }

    /**
     * Both chance fields are used raw, and every multiplier field is 1 plus the summed fraction.
     * ENEMY_ATK_MULT contributions of 0.1 and 0.15 give 1.25, and an absent multiplier field gives
     * 1.0.
     */
    private fun buildEnemyModifiers(enemies: Map<EnemyModField, Double>): EnemyModifierBonuses {
        if (enemies.isEmpty()) return EnemyModifierBonuses.NONE
        return EnemyModifierBonuses(
            eliteChance = enemies[EnemyModField.ELITE_CHANCE] ?: 0.0,
            eliteStatMult = (enemies[EnemyModField.ELITE_STAT_MULT] ?: 0.0) + 1.0,
            eliteRewardMult = (enemies[EnemyModField.ELITE_REWARD_MULT] ?: 0.0) + 1.0,
            extraEnemyChance = enemies[EnemyModField.EXTRA_ENEMY_CHANCE] ?: 0.0,
            extraEnemyRewardMult = (enemies[EnemyModField.EXTRA_ENEMY_REWARD_MULT] ?: 0.0) + 1.0,
            globalRewardMult = (enemies[EnemyModField.GLOBAL_REWARD_MULT] ?: 0.0) + 1.0,
            enemyAtkMult = (enemies[EnemyModField.ENEMY_ATK_MULT] ?: 0.0) + 1.0,
            enemyHpMult = (enemies[EnemyModField.ENEMY_HP_MULT] ?: 0.0) + 1.0,
        )
    }

    // HIGH_ROLLER stance floors applied to the enemy-modifier bundle.
    private const val HIGH_ROLLER_ELITE_CHANCE = 0.25
    /**
     * These act as minimums through maxOf in aggregate and never lower a larger value that comes
     * from talents.
     */
    private const val HIGH_ROLLER_ELITE_STAT_MULT = 2.0
    private const val HIGH_ROLLER_EXTRA_ENEMY_CHANCE = 0.15
}
