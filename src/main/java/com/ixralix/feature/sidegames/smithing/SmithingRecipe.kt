package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.SpendOutcome

/**
 * A fully-costed craft waiting at the anvil: the input cost, the highest rarity
 * this craft can yield and its odds are all computed up front.
 *
 * [spendOutcome] carries the depot spend check on the recipe itself, so a craft
 * the policy refuses is known before the confirm tap.
 */
data class SmithingRecipe(
    val ore: Resource,
    val fuel: Resource,
    val lines: List<RecipeLine>,
    val rarityCap: Rarity,
    /** The chance of the craft succeeding, 0..1. */
    val successChance: Double,
    /** 0..1 fuel grade. */
    val fuelGrade: Double,
    /** The depot spend check for this craft, or null when none applies. */
    val spendOutcome: SpendOutcome? = null,
) {
    /** True when every line is affordable and the depot policy does not block the spend. */
    val affordable: Boolean
        get() = lines.all { it.affordable } && spendOutcome !is SpendOutcome.BlockedByPolicy
}
