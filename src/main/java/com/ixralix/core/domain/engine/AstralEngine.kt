package com.ixralix.core.domain.engine

import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.AstralBonuses
import com.ixralix.core.domain.model.AstralEffectType
import com.ixralix.core.domain.model.AstralNode
import com.ixralix.core.domain.model.AstralState

/**
 * The stateless math orchestrator for the Astral layer.
 * Handles Stardust accumulation, Astral Node unlocking, and generating the
 * permanent passive bonuses granted by unlocked nodes.
 * 100% pure Kotlin.
 */
object AstralEngine {

    /**
     * block is null whenever canUnlock is true.
     */
    data class UnlockCheck(
        val canUnlock: Boolean,
        val block: UnlockBlock? = null
    )

    enum class UnlockBlock {
        MAX_RANK,
        INSUFFICIENT_STARDUST,
        PREREQUISITE_LOCKED,
        UNKNOWN_NODE
    }

    // ======================================================================
    // 1. CALCULATE PASSIVE BONUSES
    // ======================================================================

    /**
     * Scans the tree to calculate the absolute sum of all passive effects.
     * Because these are permanent, flat passive buffs, they are summed additively.
     */
    fun getAstralBonuses(unlockedNodeRanks: Map<String, Int>): AstralBonuses {
        var critDmg = 0.0
        var luck = 0.0
        var overshieldCap = 0.0
        var socket = 0.0
        var regen = 0.0
        var idle = 0.0

        // Ranks of zero or below and ids missing from the catalog contribute nothing.
        for ((nodeId, rank) in unlockedNodeRanks) {
            if (rank <= 0) continue

            val node = AstralConstellationsCatalog.NODES_BY_ID[nodeId] ?: continue
            // A rank stored above maxRank is capped, so extra ranks add nothing.
            val effectiveRank = rank.coerceAtMost(node.maxRank)
            // valuePerRank 0.05 at rank 3 contributes 0.15.
            val total = node.valuePerRank * effectiveRank

            // Each AstralEffectType needs a branch here and a matching field in AstralBonuses.
            when (node.effectType) {
                AstralEffectType.CRIT_DMG_MULTIPLIER -> critDmg += total
                AstralEffectType.LUCK_MULTIPLIER -> luck += total
                AstralEffectType.OVERSHIELD_CAP_BONUS -> overshieldCap += total
                AstralEffectType.STARLIGHT_SOCKET_BONUS -> socket += total
                AstralEffectType.FLAT_REGEN_BONUS -> regen += total
                AstralEffectType.IDLE_EFFICIENCY_BONUS -> idle += total
            }
        }

        // CRIT_DMG and LUCK are injected as raw rolls/multipliers. We initialize a multiplier at 1.0
        // so the caller can blindly multiply their base roll by this field to apply the Astral Buff.
        return AstralBonuses(
            critDmgMultiplier = 1.0 + critDmg,
            luckMultiplier = 1.0 + luck,
            overshieldCapBonus = overshieldCap,
            starlightSocketBonus = socket,
            flatRegenBonus = regen,
            idleEfficiencyBonus = idle
        )
    }

    // ======================================================================
    // 2. NODE UNLOCKING MECHANICS
    // ======================================================================

    /**
     * Authoritative source of truth for node unlock legality.
     *
     * Checks run in order: unknown node, max rank, locked prerequisite, insufficient Stardust.
     */
    fun canUnlockNode(
        nodeId: String,
        state: AstralState,
    ): UnlockCheck {
        // The unknown-node check must run first because every later check reads the node.
        val node = AstralConstellationsCatalog.NODES_BY_ID[nodeId]
            ?: return UnlockCheck(canUnlock = false, block = UnlockBlock.UNKNOWN_NODE)

        val currentRank = state.unlockedNodeRanks[nodeId] ?: 0
        if (currentRank >= node.maxRank) {
            return UnlockCheck(canUnlock = false, block = UnlockBlock.MAX_RANK)
        }

        // A node with no prerequisite skips this check. The prerequisite counts as unlocked once
        // it reaches rank 1.
        if (node.prerequisiteNodeId?.let { prereqId ->
                (state.unlockedNodeRanks[prereqId] ?: 0) <= 0
            } == true
        ) {
            return UnlockCheck(canUnlock = false, block = UnlockBlock.PREREQUISITE_LOCKED)
        }

        if (state.stardust < InfinityValue.of(node.stardustCost.toDouble())) {
            return UnlockCheck(canUnlock = false, block = UnlockBlock.INSUFFICIENT_STARDUST)
        }

        return UnlockCheck(canUnlock = true)
    }

    /**
     * The only legal way to purchase or upgrade an Astral Node.
     *
     * This function is no-op safe: illegal unlocks return the original state without
     * mutating rank or Stardust.
     */
    fun unlockNode(nodeId: String, state: AstralState): AstralState {
        val check = canUnlockNode(nodeId, state)
        if (!check.canUnlock) return state

        // The node was already found by canUnlockNode, so this fallback only keeps the lookup
        // non-null.
        val node = AstralConstellationsCatalog.NODES_BY_ID[nodeId] ?: return state
        val currentRank = state.unlockedNodeRanks[nodeId] ?: 0

        // canUnlockNode has already confirmed stardust >= cost, so the bank cannot go negative
        // here.
        return state.copy(
            stardust = state.stardust - InfinityValue.of(node.stardustCost.toDouble()),
            unlockedNodeRanks = state.unlockedNodeRanks + (nodeId to (currentRank + 1))
        )
    }

    /**
     * Adds [amount] to both the spendable Stardust bank and lifetime earnings.
     *
     * Non-positive amounts leave the state unchanged.
     */
    fun earnStardust(amount: InfinityValue, state: AstralState): AstralState {
        // Rejecting zero and negative amounts keeps totalStardustEarned from ever decreasing.
        if (!amount.isPositive) return state

        return state.copy(
            stardust = state.stardust + amount,
            totalStardustEarned = state.totalStardustEarned + amount
        )
    }

}
