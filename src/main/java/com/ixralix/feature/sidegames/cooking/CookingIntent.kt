package com.ixralix.feature.sidegames.cooking

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.Resource

/**
 * What the Cooking MVI screen can be asked to do.
 */
sealed interface CookingIntent : MviIntent {
    /** Selects the ingredient to cook. */
    data class SelectIngredient(val resource: Resource) : CookingIntent

    /** Selects the fuel for the cook. */
    data class SelectFuel(val resource: Resource) : CookingIntent

    /** Selects a fish by its index. */
    data class SelectFish(val index: Int) : CookingIntent

    /** Begins cooking. */
    data object StartCook : CookingIntent

    /** Dismisses the finished meal. */
    data object DismissMeal : CookingIntent

    /** Stokes the fire up. */
    data object StokeUp : CookingIntent

    /** Stokes the fire down. */
    data object StokeDown : CookingIntent

    /** Refreshes the buffs. */
    data object RefreshBuffs : CookingIntent

    /** Dismisses the current notice. */
    data object DismissNotice : CookingIntent

    /** Acts on the current cue. */
    data object ActOnCue : CookingIntent

    /** Advances the cook by [deltaSeconds] of time. */
    data class Tick(val deltaSeconds: Double) : CookingIntent
}
