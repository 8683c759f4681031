package com.ixralix.core.data.idle

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource

/**
 * The "welcome back" modal's dataset: everything credited while the player
 * was away.
 */
data class OfflineWelcome(
    /** Total idle gold credited this away window. */
    val goldEarned: InfinityValue,
    /** Wall-clock seconds away. */
    val awaySeconds: Long,
    /** Lvl XP credited this away window. */
    val expEarned: InfinityValue = InfinityValue.ZERO,
    /** Idle efficiency factor for this away window. */
    val idleEfficiencyMultiplier: Double = 1.0,
    val settledAtEpochMs: Long = 0,
    val idleSecondsSpent: Long = 0,
    val settledLocation: CharacterLocation = CharacterLocation.Arena,
    /** Side-game gold credited this window. */
    val sideGameGoldEarned: InfinityValue = InfinityValue.ZERO,
    /** Side-game Crystals credited this window. */
    val sideGameCrystalsEarned: InfinityValue = InfinityValue.ZERO,

    // Per-resource credits for this away window.
    val shardsEarned: InfinityValue = InfinityValue.ZERO,
    val rariteEarned: InfinityValue = InfinityValue.ZERO,
    val epiciteEarned: InfinityValue = InfinityValue.ZERO,
    /** Legone credited this window. */
    val legoneEarned: InfinityValue = InfinityValue.ZERO,
    /** Pristones credited this window. */
    val pristoneEarned: InfinityValue = InfinityValue.ZERO,
    /** Equipment drops gained this window. */
    val equipmentLoot: List<EquipmentItem> = emptyList(),
    /** The bank-routed resources gained this window. */
    val resourcesBanked: List<ResourceLine> = emptyList(),
    /** Stardust banked this window. */
    val stardustEarned: InfinityValue = InfinityValue.ZERO,
    /** Total amount held back by the cap in this settlement; [cappedLines] are the lines that hit it. */
    val heldBackByCap: InfinityValue = InfinityValue.ZERO,
    val cappedLines: List<Resource.StockLine> = emptyList(),
    /** Deployed allies whose idle drip was paid, and those whose drip was not. */
    val deployedPaid: List<String> = emptyList(),
    val deployedUnpaid: List<String> = emptyList(),
    /** Whether the idle bank sat empty while the player was away. */
    val idleBankWasEmpty: Boolean = false,
) {
    /** True iff any gain line should render a row. */
    val hasEarnings: Boolean
        get() = goldEarned.isPositive || expEarned.isPositive ||
            sideGameGoldEarned.isPositive || sideGameCrystalsEarned.isPositive ||
            shardsEarned.isPositive || rariteEarned.isPositive ||
            epiciteEarned.isPositive || legoneEarned.isPositive ||
            pristoneEarned.isPositive || equipmentLoot.isNotEmpty() ||
            stardustEarned.isPositive || resourcesBanked.isNotEmpty() ||
            heldBackByCap.isPositive || deployedPaid.isNotEmpty()

    /** Should this settlement put up the "welcome back" modal at all? */
    val worthShowing: Boolean
        get() = hasEarnings || idleBankWasEmpty || deployedUnpaid.isNotEmpty()

    /** One per-resource line of [resourcesBanked]. */
    data class ResourceLine(val line: Resource.StockLine, val amount: InfinityValue)
}
