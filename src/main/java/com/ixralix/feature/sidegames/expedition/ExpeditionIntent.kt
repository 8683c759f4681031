package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.mvi.MviIntent
import com.ixralix.core.domain.pets.PetId
import com.ixralix.core.domain.sidegames.roguelike.RiftBoonDef
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeRun

/**
 * Sealed, so a when over intents can be exhaustive without an else branch, and any new intent must
 * be handled there before it compiles.
 */
sealed interface ExpeditionIntent : MviIntent {
    data object StartPartyDungeonRun : ExpeditionIntent
    /** Advance party combat by [deltaSec] seconds. */
    data class TriggerPartyCombatTick(val deltaSec: Double) : ExpeditionIntent
    /** Toggle whether a pet is in the active expedition short list. */
    data class ToggleSelectPartyPet(val petId: PetId) : ExpeditionIntent

    /** Assign a boon to one party pet. */
    data class AssignBoonToPartyPet(val petId: PetId, val boon: RiftBoonDef) : ExpeditionIntent

    /** Descend along the given branch. */
    data class Descend(val branch: RoguelikeRun.Branch) : ExpeditionIntent

    /** Bank current run value and leave. */
    data object BankOnLeaving : ExpeditionIntent

    /** Dismiss the result card. */
    data object DismissResult : ExpeditionIntent
    /** Move the party to the given tile. */
    data class MovePartyToTile(val x: Int, val y: Int) : ExpeditionIntent
    data class ToggleFeedItem(val itemId: String) : ExpeditionIntent
    /**
     * Carries no payload; ConfirmSacrifice and CancelSacrifice below are the follow-up answers to
     * this request.
     */
    data object RequestSacrifice : ExpeditionIntent
    /** Interact with the tile at the given position. */
    data class InteractWithTile(val x: Int, val y: Int) : ExpeditionIntent
    /** Draft an offered boon for a pet. */
    data class DraftBoonForPet(val boon: RiftBoonDef, val petId: PetId) : ExpeditionIntent
    /** Respond to the NPC with the chosen option. */
    data class RespondToNpc(val choiceIndex: Int) : ExpeditionIntent
    data object DisarmActiveTrap : ExpeditionIntent

    data object OpenActiveChest : ExpeditionIntent

    /**
     * Carries only an index, so its meaning depends on the option list of the active puzzle.
     */
    data class SolveActivePuzzle(val optionIndex: Int) : ExpeditionIntent

    /** Cast a short-list pet's active skill. */
    data class CastPetActiveSkill(val petId: PetId) : ExpeditionIntent
    data object MineActiveNode : ExpeditionIntent
    data object ClearFeed : ExpeditionIntent

    data object CloseInteractions : ExpeditionIntent

    /** Player-confirmed sacrifice. */
    data object ConfirmSacrifice : ExpeditionIntent
    data object CancelSacrifice : ExpeditionIntent

    data object Retreat : ExpeditionIntent
}
