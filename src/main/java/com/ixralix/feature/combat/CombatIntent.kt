package com.ixralix.feature.combat

import com.ixralix.core.domain.mvi.MviIntent

/**
 * Intents flowing from the Combat screen UI. Tapping skills, changing formation position,
 * jumping to a stage, or flipping the auto-battle toggle all map to one of these.
 */
sealed interface CombatIntent : MviIntent {
    /**
     * Being a data class, two intents for the same skill id are equal and hash alike. Only the id
     * travels here, so looking up the skill it names is left to whoever handles the intent.
     */
    data class UseActiveSkill(val skillId: String) : CombatIntent
    /**
     * Carries the absolute target position rather than a relative step, so repeating the same
     * intent asks for the same position again instead of moving further, unlike the delta in
     * StepStage.
     */
    data class SetFormationPosition(val position: FormationPosition) : CombatIntent

    /** Jump the selection to the ally stage. */
    data object JumpToAllyStage : CombatIntent

    /** Step the selected stage by `delta` (-1 = previous, +1 = next). */
    data class StepStage(val delta: Int) : CombatIntent

    /** Toggle auto battle on/off. */
    data object ToggleAutoBattle : CombatIntent

    /** Equip a pet by id. */
    data class EquipPet(val petId: String) : CombatIntent

    /** Clear the pet slot. */
    data object UnequipPet : CombatIntent

    /** Claim the heal bubble. */
    data object ClaimHealBubble : CombatIntent

    /** Tap-to-attack at a position given as width/height fractions; defaults to the center. */
    data class TapToAttack(
        val xFraction: Float = 0.5f,
        val yFraction: Float = 0.5f,
    ) : CombatIntent

    /** Collect a single floor loot item by id. */
    data class CollectFloorItem(val id: Long, val isTap: Boolean = true) : CombatIntent

    /** Collect multiple floor loot items at once. */
    data class CollectMultipleFloorItems(val ids: List<Long>, val isTap: Boolean = true) : CombatIntent

    /** Rotate to the next auto-battle mode. */
    data object CycleAutoMode : CombatIntent

    /** Reset the current battle. */
    data object ResetBattle : CombatIntent

    /** Toggle auto advance on/off. */
    data object ToggleAutoAdvance : CombatIntent

    /** Open the shared vault. */
    data object OpenSharedVault : CombatIntent

    /** Dismiss an unlock popup by its id. */
    data class DismissUnlock(val id: String) : CombatIntent

    /** Select a specific stage by id. */
    data class SelectStage(val stageId: Int) : CombatIntent
}
