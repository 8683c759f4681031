package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.Resource

/**
 * The forge, as the smith is shown it.
 */
data class SmithingState(
    val isReady: Boolean = false,
    val isLocked: Boolean = false,
    val oreStacks: List<SmithingStock> = emptyList(),
    val fuelStacks: List<SmithingStock> = emptyList(),
    val selectedOre: Resource? = null,
    val selectedFuel: Resource? = null,
    /** The fully-costed craft, once both slots are filled. */
    val recipe: SmithingRecipe? = null,
    val forge: ForgeSnapshot? = null,
    val lastStrike: StrikeFlash? = null,
    val result: CraftResult? = null,
    val masteryLevel: Int = 1,
    val masteryProgress: Float = 0f,
    val bestScore: Double = 0.0,
    val bestLabel: String = "",
    val depotSpendPolicy: DepotSpendPolicy = DepotSpendPolicy.DEFAULT,
) : MviState {

    /**
     * A finished forge still in state is not forging, yet it keeps canBegin false because that
     * needs forge to be null, so a new craft waits until the snapshot is cleared.
     */
    val isForging: Boolean get() = forge != null && !forge.finished

    /** No forge running, ready, unlocked, and an affordable recipe in place. */
    val canBegin: Boolean
        get() = forge == null && isReady && !isLocked && recipe?.affordable == true
}
