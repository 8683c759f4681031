package com.ixralix.feature.character

import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.domain.mvi.MviState

/**
 * Everything the Roster screen renders.
 *
 * @property activeCharacterId the slot currently writing save data.
 * @property characterCap hard roster cap: how many characters the account
 *   can ever hold, not how many are revealed.
 * @property unlockedSlots how many roster rows are currently revealed.
 * @property nextUnlockStage the `accountMaxStage` threshold the next
 *   stage-gated slot unlocks at, or `null` when there is none.
 */
data class RosterState(
    val characters: List<CharacterSummary> = emptyList(),
    val activeCharacterId: String = "",
    val isReady: Boolean = false,
    val isLocked: Boolean = false,
    val switchingToId: String? = null,
    val renamingId: String? = null,
    val nameDraft: String = "",
    val isCreating: Boolean = false,
    val characterCap: Int = 0,
    val unlockedSlots: Int = 0,
    val nextUnlockStage: Long? = null,
    val accountMaxStage: Int = 1,
) : MviState {

    /** The row whose id matches [activeCharacterId], if any. */
    val activeCharacter: CharacterSummary? get() = characters.firstOrNull { it.id == activeCharacterId }

    /** The roster is at [characterCap]; no more characters can be created. */
    val isRosterFull: Boolean get() = characters.size >= characterCap

    /**
     * Every revealed slot is taken but the roster isn't at [characterCap] yet,
     * distinct from [isRosterFull].
     */
    val isStageLocked: Boolean get() = !isRosterFull && characters.size >= unlockedSlots

    /** A character switch is in flight. */
    val isBusy: Boolean get() = switchingToId != null

    /**
     * Gates on unlockedSlots rather than characterCap, so a free revealed row is required and a
     * stage-locked roster can't create even below the cap. Creation is also off until the roster
     * is ready, while the engine is locked out, and during a switch. With 3 characters and 3
     * unlocked slots, creation is blocked whatever characterCap is.
     */
    val canCreate: Boolean get() = isReady && !isLocked && characters.size < unlockedSlots && !isBusy

    /** [nameDraft] trimmed, or `null` if it's blank (a blank draft isn't a usable name). */
    val usableDraft: String? get() = nameDraft.trim().takeIf(String::isNotBlank)
}
