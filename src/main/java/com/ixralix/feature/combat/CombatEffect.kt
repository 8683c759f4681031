package com.ixralix.feature.combat

import com.ixralix.core.domain.model.LootItem
import com.ixralix.core.domain.mvi.MviEffect

/**
 * One-shot UI events for the combat feature.
 */
sealed interface CombatEffect : MviEffect {

    /** Open the Shared Vault modal. */
    data object OpenSharedVaultModal : CombatEffect

    /** Play a brief tap flash. */
    data object PlayTapFlash : CombatEffect

    /**
     * Floating damage number.
     * [xFraction] / [yFraction] give its position as fractions of the canvas.
     */
    data class ShowDamageNumber(
        val amount: Double,
        val isCritical: Boolean,
        val wasEvaded: Boolean,
        val xFraction: Float,
        val yFraction: Float,
        /**
         * Defaults to 1 for a critical hit and 0 otherwise.
         */
        val critTier: Int = if (isCritical) 1 else 0,
    ) : CombatEffect

    /**
     * Floating heal number.
     */
    data class ShowHealFloater(
        val amount: Double,
    ) : CombatEffect

    /** A toast announcing a loot item. */
    data class ShowLootToast(
        val item: LootItem,
    ) : CombatEffect

    /**
     * Floating label shown in the given colour, optionally styled as a crit.
     */
    data class ShowPetFloater(
        val text: String,
        val colorHex: Long,
        val isCrit: Boolean = false,
    ) : CombatEffect

    /** Short error toast. */
    data class ShowErrorToast(val message: String) : CombatEffect

    /**
     * Fires when the player levels up, carrying the [newLevel].
     */
    data class PlayLevelUpAnimation(val newLevel: Int) : CombatEffect

    /**
     * Requests playback of a combat sound.
     */
    data class PlayCombatSound(val sound: CombatSound) : CombatEffect
}
