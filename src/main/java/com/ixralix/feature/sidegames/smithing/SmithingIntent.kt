package com.ixralix.feature.sidegames.smithing

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.sidegames.Resource

/**
 * Every input to the smithing forge; because the interface is sealed, a `when` over it must cover
 * all six cases or have an else branch.
 */
sealed interface SmithingIntent : MviIntent {
    /** Advances the forge by the elapsed time. */
    data class Tick(val deltaSeconds: Double) : SmithingIntent

    /** Hammer strike. */
    data object Strike : SmithingIntent

    /** Selects the ore to forge with. */
    data class SelectOre(val resource: Resource) : SmithingIntent

    /** Selects the fuel to forge with. */
    data class SelectFuel(val resource: Resource) : SmithingIntent

    /** Starts a craft. */
    data object BeginCraft : SmithingIntent

    /** Resets the forge. */
    data object Reset : SmithingIntent
}
