package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.storage.StorageLevels

/**
 * A read-only, at-a-glance digest of a [ResourceDepot].
 *
 * The raw [ResourceDepot] holds a flat balance map per resource. This folds those balances into
 * one row per stock line, pairs each with its **soft cap**, and sorts the result most-full-first.
 *
 * Pure functions over the depot plus the player's mastery snapshot — no UI types, no engine
 * state. The soft cap itself is [ResourceDepot.softCapFor]; this just applies it to the whole
 * depot.
 */
object DepotSummary {

    /**
     * One stock line: how much is held, the soft cap that governs it, and the resulting fill.
     *
     * @property line the stock line this row describes.
     * @property held how much the player has (exact, may exceed any threshold).
     * @property cap the soft cap in force for this line, from [ResourceDepot.softCapFor].
     * @property fillFraction `held / cap` clamped to `0.0..1.0` — the bar's fill.
     *   A non-positive cap reports `1.0` rather than dividing by zero.
     */
    data class Line(
        val line: Resource.StockLine,
        val held: InfinityValue,
        val cap: InfinityValue,
        val fillFraction: Double,
    ) {
        /** Whether [held] has reached or passed [cap] — i.e. the line is "full" for its mastery. */
        val isFull: Boolean get() = fillFraction >= 1.0
    }

    /**
     * Every positive-quantity line in [depot], each with its [Line.fillFraction], sorted
     * most-full-first.
     *
     * Zero (or negative) balances are dropped; positive balances of resources sharing a stock line
     * are summed into one row.
     *
     * Sort: descending [Line.fillFraction] (so the capped-out / nearly-capped stocks rise to the
     * top), ties broken by the raw [Line.held] descending, then by the line's kind name, then by its
     * tier ascending. A line exactly at its cap (fill 1.0) therefore floats above a merely-large one.
     *
     * @param depot the depot to summarise.
     * @param masteryLevels current per-activity mastery levels, for resolving each line's cap.
     * @param maxStage the deepest stage any zone has reached — the stage-aware-cap input.
     * @param storage storage upgrades that feed into each line's cap.
     */
    fun lines(
        depot: ResourceDepot,
        masteryLevels: Map<ActivityId, Int>,
        maxStage: Int,
        storage: StorageLevels = StorageLevels.NONE,
    ): List<Line> {
        // Dropping non-positive balances before grouping keeps a negative balance from cancelling
        // a positive one on the same line. A line with nothing positive gets no row at all.
        val built = depot.balances
            .asSequence()
            .filter { it.value.isPositive }
            .groupBy({ it.key.stockLine }, { it.value })
            .map { (line, amounts) ->
                val held = amounts.fold(InfinityValue.ZERO) { acc, a -> acc + a }
                // The cap depends on the governing mastery's level, which depends only on the line's
                // zone. Two lines in the same zone resolve to the same level.
                val masteryLevel = masteryLevelFor(line, masteryLevels)
                // The cap is resolved once per grouped line, so every resource sharing that line
                // shares one cap.
                val cap = ResourceDepot.softCapFor(line, masteryLevel, maxStage, storage)
                Line(
                    line = line,
                    held = held,
                    cap = cap,
                    fillFraction = fractionOf(held, cap),
                )
            }

        // Kind name and tier only matter when fill and held are both equal. They then order such
        // rows by the line itself rather than by balance-map order.
        return built.sortedWith(
            compareByDescending<Line> { it.fillFraction }
                .thenByDescending { it.held }
                .thenBy { it.line.kind.name }
                .thenBy { it.line.tier },
        )
    }

    /**
     * The current level of the mastery a stock line falls under. Defaults to 1 when the line has no
     * zone, the zone has no governing mastery, or the map carries no entry yet; never below 1.
     * The mastery is resolved through the line kind's zone and [getGoverningMastery].
     */
    private fun masteryLevelFor(line: Resource.StockLine, masteryLevels: Map<ActivityId, Int>): Int {
        val zone = line.kind.zone ?: return 1
        val activity = getGoverningMastery(zone) ?: return 1
        // A stored level of 0 or below is lifted to 1, the same as the no-entry default.
        return (masteryLevels[activity] ?: 1).coerceAtLeast(1)
    }

    /** `held / cap` clamped to `0..1`; a non-positive cap reads as full to avoid a `/0`. */
    private fun fractionOf(held: InfinityValue, cap: InfinityValue): Double {
        // A zero or negative cap marks the line full, so isFull is true for it.
        if (!cap.isPositive) return 1.0
        // Over-cap holdings pin at 1.0. For example, held 300 against cap 200 reads 1.0, and held
        // 50 against 200 reads 0.25.
        return (held / cap).toDouble().coerceIn(0.0, 1.0)
    }
}
