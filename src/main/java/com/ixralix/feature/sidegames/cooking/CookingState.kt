package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.SpendOutcome
import com.ixralix.core.domain.sidegames.cooking.CookingMath
import com.ixralix.core.domain.sidegames.cooking.CookingPan
import com.ixralix.core.domain.sidegames.fishing.CaughtFish

/**
 * The Kitchen's entire UI state.
 */
data class CookingState(
    val isReady: Boolean = false,
    val isLocked: Boolean = false,

    val depot: ResourceDepot = ResourceDepot(),

    /** The pantry rows a fish is picked from. */
    val pantry: List<PantryRow> = emptyList(),

    /** Cookable ingredients the player can pick from. */
    val ingredients: List<StockRow> = emptyList(),

    /** Fuels the player can pick from. */
    val fuels: List<StockRow> = emptyList(),

    /**
     * Index into [pantry] of the fish being loaded into the pan - null until the
     * player picks one.
     */
    val selectedFishIndex: Int? = null,

    /** The ingredient being loaded into the pan - null until the player picks one. */
    val selectedIngredient: Resource? = null,

    val selectedFuel: Resource? = null,

    val pan: CookingPan? = null,

    /** The player is actively holding the stoke input. */
    val isStoking: Boolean = false,

    /** Last event from stoking. */
    val lastEvent: CookingPan.Event = CookingPan.Event.NONE,

    /** Seconds left in the current cue's window - 0 when none is live. */
    val cueWindowSeconds: Double = 0.0,

    /** A just-served meal banner. */
    val served: ServedMeal? = null,

    /** One-shot message shown to the player. */
    val notice: String? = null,

    /** Active kitchen timed buffs. */
    val activeBuffs: List<ActiveBuff> = emptyList(),
    val nowEpochMs: Long = 0L,

    /** Cooking mastery. */
    val masteryLevel: Int = 1,
    val masteryProgress: Double = 0.0,

    /** The record score and its label. */
    val recordScore: Double = 0.0,
    val recordLabel: String = "",

    val depotSpendPolicy: DepotSpendPolicy = DepotSpendPolicy.DEFAULT,
    /** Last surfaced cook-spend result. */
    val spendOutcome: SpendOutcome? = null,
) : MviState {
    /** The fish actually resolved (or null if nothing picked/empty pantry). */
    val selectedFish: CaughtFish? get() = pantry.getOrNull(selectedFishIndex ?: -1)?.fish

    /**
     * A null pan compares as false, so there is no cooking until a pan exists and it is not
     * finished.
     */
    val isCooking: Boolean get() = pan?.finished == false

    /**
     * The recipe cost of the current selection, ignoring affordability - null if
     * something is not picked or the pairing itself cannot be cooked.
     */
    val mealCost: Map<Resource, Double>? get() {
        val food = selectedIngredient ?: return null
        val fuel = selectedFuel ?: return null
        // Both picks must be valid for their role; any mismatch gives null, which blockedReason
        // reports as uncookable.
        return if (food.isCookableIngredient() && fuel.isFuel) CookingMath.mealCost(food, fuel) else null
    }

    /** The stat this meal is for - null until a valid food is picked. */
    val plannedStat: GameStatId? get() {
        val food = selectedIngredient?.takeIf { it.isCookableIngredient() } ?: return null
        return CookingMath.statForIngredient(food)
    }

    /** Affordability, as the screen needs it: null until a spend outcome is known. */
    val canAfford: Boolean? get() = spendOutcome?.let { it is SpendOutcome.Paid }

    /**
     * Expiry is judged against the stored nowEpochMs, not the clock, so a buff stays live until
     * that value moves past its end.
     */
    fun liveBuffs(): List<ActiveBuff> = activeBuffs.filter { it.isActive(nowEpochMs) }

    /**
     * Why the Begin button is greyed, as one specific line - or null when a meal can be
     * cooked right now. Checked in order: still loading, wrong lock state, already
     * mid-cook, nothing/incompatible picked, blocked by policy, broke.
     */
    val blockedReason: String? get() = when {
        !isReady -> "Still loading your account."
        isLocked -> "This account is being played on another device."
        // Mid-cook is reported before any selection check, so clearing or changing picks while a
        // pan is live never surfaces a selection reason here.
        isCooking -> "A meal is already cooking."
        // Also null when the stored index falls outside the pantry, such as after the pantry
        // shrinks.
        selectedFish == null -> "Pick a fish from the pantry."
        selectedIngredient == null -> "Pick produce or a herb."
        selectedFuel == null -> "Pick a fuel."
        mealCost == null -> "That combination cannot be cooked."
        // Checked before affordability, so a rarity switched off by policy is reported instead of
        // a plain shortage.
        spendOutcome is SpendOutcome.BlockedByPolicy ->
            "Blocked by Depot spend policy: " +
                spendOutcome.rarities.sorted().joinToString { it.displayName } + " is switched off."
        // Compared with false so a null canAfford, meaning no spend outcome yet, does not block
        // Begin.
        canAfford == false -> "Not enough in the depot at that grade or better."
        else -> null
    }
}
