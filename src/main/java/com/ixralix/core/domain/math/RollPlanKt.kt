@file:JvmName("RollPlanKt")

package com.ixralix.core.domain.math

import com.ixralix.core.domain.model.EquipmentItem

/**
 * Whether this item can ever satisfy the plan — and if not, *why*, so the player can be told
 * before anything is spent. Returns null when the plan can be won.
 *
 * A plan is unwinnable when the item has no substats, when no stats are selected, when every
 * substat is locked, or when every selected stat is already held by a locked substat. The reason
 * is a string and not a boolean so each of these can be told apart.
 */
fun RollPlan.unsatisfiableReason(item: EquipmentItem): String? {
    val rollable = item.normalizedSubstats.filterNot { it.locked }
    return when {
        // Checked first: an item with no substats also has nothing rollable, and this message is
        // the more precise one.
        item.normalizedSubstats.isEmpty() ->
            "this item has no substats"
        wantedStats.isEmpty() ->
            "no stats are selected, so nothing can ever count as wanted"
        rollable.isEmpty() ->
            "every substat is locked, so nothing can roll"
        // all() on an empty set is true, which is why an empty selection must be caught before
        // this branch.
        wantedStats.all { stat -> item.normalizedSubstats.any { it.locked && it.statId == stat } } ->
            "every stat you selected is already locked in place, so no rolling slot can produce one"
        else -> null
    }
}

/**
 * Runs one crusade to its stop and says why. Stateless and synchronous: the rerolling itself is
 * the `reroll` the caller passes in, so this loop can be exercised end to end with numbers.
 */
fun rerollUntil(
    item: EquipmentItem,
    plan: RollPlan,
    maxAttempts: Int,
    costPerAttempt: (EquipmentItem) -> Double = { it.reforgeCostShards() },
    shouldStop: () -> Boolean = { false },
    reroll: (EquipmentItem) -> EquipmentItem,
): RollOutcome {
    // Everything below uses p, so a NaN budget acts as zero and the threshold stays within 0..40.
    val p = plan.normalised()

    // Order matters: a wanted stat already on the item, even on a locked substat, returns
    // AlreadySatisfied before the locked-stat check can call it impossible.
    when {
        // Checked against the item the loop was handed, before any shard is spent.
        item.normalizedSubstats.any(p::isWanted) ->
            return RollOutcome(item, RollStop.AlreadySatisfied, attempts = 0, spent = 0.0)
        p.unsatisfiableReason(item) != null ->
            return RollOutcome(item, RollStop.Impossible(p.unsatisfiableReason(item)!!), attempts = 0, spent = 0.0)
    }

    var current = item
    var attempts = 0
    var spent = 0.0
    while (attempts < maxAttempts) {
        if (shouldStop()) return RollOutcome(current, RollStop.StoppedByPlayer, attempts, spent)
        val cost = costPerAttempt(current)
        // A price that is not finite, or is negative, is refused before it is paid.
        if (!cost.isFinite() || cost < 0.0) {
            return RollOutcome(current, RollStop.Refused("this item has no usable reforge price"), attempts, spent)
        }
        // Checked *before* the roll is bought, against what this roll is about to cost.
        if (spent + cost > p.budgetShards) {
            return RollOutcome(current, RollStop.BudgetSpent, attempts, spent)
        }
        current = reroll(current)
        attempts++
        spent += cost
        if (current.normalizedSubstats.any(p::isWanted)) {
            return RollOutcome(current, RollStop.Satisfied, attempts, spent)
        }
    }
    return RollOutcome(current, RollStop.AttemptLimit, attempts, spent)
}
