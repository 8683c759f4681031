/*
 * Holds one immutable snapshot of a resource-zone screen: the zone, its skill, resolved activity
 * stats, passive rate, depot and floating-loot lists, plus separate fields for the mining,
 * lumbering, farming and foraging mini-games. Every field has a default, so ZoneState() starts on
 * mining with a 10 HP tier-1 rock, an 8 HP tree, four farm plots and three bushes. Level, yield
 * multiplier and reachable tier are read from skill rather than stored.
 */
package com.ixralix.feature.sidegames.zones

import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.zones.ZoneSkill

/**
 * Zone and skill default to MINING separately, so a copy that changes only zone keeps the mining
 * skill until skill is replaced too.
 */
data class ZoneState(
    val zone: ResourceZone = ResourceZone.MINING,
    val skill: ZoneSkill = ZoneSkill(ResourceZone.MINING),
    val stats: SideGameStatBus.ActivityStats = SideGameStatBus.resolve(CharacterStats()),
    /** Expected units/second from this zone's passive loop. */
    val passiveRatePerSec: Double = 0.0,
    val isLockedOut: Boolean = false,
    /** Snapshot of the shared resource depot. */
    val depotItems: List<DepotStockItem> = emptyList(),
    /** Transient gains for the floating-number VFX layer. */
    val floatingLoots: List<FloatingLoot> = emptyList(),

    // ── Mining smash mini-game ----------------------------------------
    val rockHp: Int = 10,
    val maxRockHp: Int = 10,
    val rockTier: Int = 1,
    val rocksBrokenCount: Int = 0,
    val isRockShaking: Boolean = false,

    // ── Lumbering smash mini-game -------------------------------------
    val treeHp: Int = 8,
    val maxTreeHp: Int = 8,
    val treeTier: Int = 1,
    val treesFelledCount: Int = 0,
    val isTreeShaking: Boolean = false,

    // ── Farming plot mini-game ----------------------------------------
    val plots: List<FarmPlot> = listOf(
        FarmPlot(0), FarmPlot(1), FarmPlot(2), FarmPlot(3),
    ),
    val selectedCrop: ResourceKind = ResourceKind.CROP_WHEAT,

    // ── Foraging mini-game --------------------------------------------
    val forageBushes: List<ForageBush> = listOf(
        ForageBush(0), ForageBush(1), ForageBush(2),
    ),
) : MviState {

    // Derived from the zone skill.
    val reachableTier: Int
        get() = skill.reachableTier

    /**
     * Each getter re-reads skill on access, so a copy with a new skill reports new values without
     * any field of its own to update.
     */
    val yieldMultiplier: Double
        get() = skill.yieldMultiplier

    val level: Int
        get() = skill.level
}
