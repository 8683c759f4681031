package com.ixralix.feature.sidegames.expedition

import com.ixralix.core.domain.mvi.MviState
import com.ixralix.core.domain.pets.PetId
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.roguelike.DungeonFloor
import com.ixralix.core.domain.sidegames.roguelike.DungeonTile
import com.ixralix.core.domain.sidegames.roguelike.PetParty
import com.ixralix.core.domain.sidegames.roguelike.PetPartyCombatState
import com.ixralix.core.domain.sidegames.roguelike.RiftBoonDef
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeRun

/**
 * One dungeon session's state.
 */
data class ExpeditionState(
    /** True once the account has loaded; mutations wait on this. */
    val isReady: Boolean = false,
    /** Another device is playing this account; mutations are blocked. */
    val isLocked: Boolean = false,
    val phase: ExpeditionPhase = ExpeditionPhase.OUTFITTING,
    /** Items the player could feed. */
    val bag: List<FeedCandidate> = emptyList(),
    val selectedIds: Set<String> = emptySet(),
    /** The staged offering. */
    val pendingSacrifice: List<ConsumedItem> = emptyList(),
    val runStats: SideGameStatBus.ActivityStats? = null,
    val runCharacterId: String? = null,
    /** The dungeon run; null outside an active run. */
    val run: RoguelikeRun? = null,
    /** What was actually fed. */
    val fedItems: List<ConsumedItem> = emptyList(),
    /** This floor's branching choice; empty when there is no pending decision. */
    val branchOffers: List<BranchOffer> = emptyList(),
    /** Stakes preview if the player retreats. */
    val ifRetreat: RunStakes? = null,
    /** Stakes preview if the party dies. */
    val ifDied: RunStakes? = null,
    val floors: List<FloorEntry> = emptyList(),
    /** Set when the run ends. */
    val result: ExpeditionResult? = null,
    /** Deepest depth reached; 0 when none. */
    val bestDepth: Int = 0,
    val party: PetParty = PetParty(),
    /** The squad to send. */
    val selectedPartyPetIds: List<PetId> = listOf(PetId.CYBER_PUP),
    /** Non-null during a playable run. */
    val dungeonFloor: DungeonFloor? = null,
    /** The squad's combat state during the run. */
    val activePartyCombat: PetPartyCombatState? = null,
    /** Latest revealed tile, used to present the encounter/event overlay. */
    val activeTile: DungeonTile? = null,
    /** Boon choices on offer for the targeted pet. */
    val activeBoonDrafts: List<RiftBoonDef> = emptyList(),
    val draftTargetPetId: PetId? = null,
) : MviState {
    /** The chosen items, preserving the bag's order. */
    val selectedItems: List<FeedCandidate>
        get() = bag.filter { it.id in selectedIds }

    /** Total power of the selected items. */
    val fedGearPower: Double
        get() = selectedItems.sumOf { it.power }

    /** The account-guard banner text (null when mutations are allowed). */
    val mutationBlock: String?
        get() = when {
            // Readiness is tested before the lock, so an account that is both unloaded and locked
            // shows the loading message. The other-device banner can only appear after loading
            // completes. Any non-null string here also acts as a gate: canBegin requires
            // mutationBlock to be null, so returning text blocks dispatch even during an
            // outfitting phase.
            !isReady -> "Still loading your account. Try again in a moment."
            // Reached only when the account is ready. When neither branch matches, the null result
            // leaves canBegin depending only on the phase being OUTFITTING or PARTY_OUTFITTING.
            isLocked -> "This account is being played on another device."
            else -> null
        }

    /** Whether dispatch is allowed right now (outfitting, with a ready + unlocked account). */
    val canBegin: Boolean
        get() = (phase == ExpeditionPhase.OUTFITTING || phase == ExpeditionPhase.PARTY_OUTFITTING) &&
            mutationBlock == null
}
