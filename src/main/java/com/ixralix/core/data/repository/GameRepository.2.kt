package com.ixralix.core.data.repository

import com.ixralix.core.data.debug.DevGates
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.model.SideGameEntryBlock
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.tools.ClaimIntent
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolTier
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.update

class GameRepository {
    private val _resetSignal = MutableStateFlow(0)
    /** Bumps whenever the account is reset to a fresh state. */
    val resetSignal: StateFlow<Int> = _resetSignal

    /** Bumps whenever another character becomes active. */
    private val _characterSwitchSignal = MutableStateFlow(0)
    val characterSwitchSignal: StateFlow<Int> = _characterSwitchSignal

    /**
     * Take [kind]/[tier] for [characterId], moving it off whoever held it. Returns the
     * character it was taken from (null when the rack did not change), or the rack's
     * failure.
     */
    fun takeTool(kind: ToolKind,
                 tier: ToolTier,
                 characterId: String): Result<String?> {
        // The transform may run more than once if another writer changes the state at the same
        // time. Each run overwrites this, so the value from the run that was committed is
        // returned.
        var result: Result<String?>? = null
        _gameState.update { state ->
            val holderBefore = state.toolRack.tools
                .filter { t -> t.kind == kind && t.tier == tier }
                .mapNotNull { t -> t.assignedCharacterId }
                .firstOrNull { holder -> holder != characterId }
            // holderBefore is read from the same snapshot the assignment starts from, so it names
            // whoever held the tool just before this take.
            val attempt = state.toolRack.assign(kind, tier, characterId, ClaimIntent.TAKE)
            val next = attempt.getOrNull()
            // A rack returned as the same instance means nothing moved, so no previous holder is
            // reported even if the assignment succeeded.
            result = attempt.map { if (next != null && next !== state.toolRack) holderBefore else null }
            // On failure or an unchanged rack the state is returned as it is, so no new value is
            // published.
            next?.takeIf { it !== state.toolRack }?.let { state.copy(toolRack = it) } ?: state
        }
        // update always runs the transform at least once, so this branch is not reached in
        // practice.
        return result ?: error("update never ran its transform")
    }

    /**
     * The holder's display name if [kind]/[tier] is held by a roster character other than
     * [characterId], falling back to the holder's id. Starter tiers and tools with a free
     * copy report null.
     */
    fun toolHeldByOther(kind: ToolKind,
                        tier: ToolTier,
                        characterId: String = getCurrent().activeCharacterId): String? {
        // Starter tiers are never reported as held by someone else.
        if (tier.isStarter) return null
        val p = getCurrent()
        val holderId = p.toolRack.tools
            .filter { it.kind == kind && it.tier == tier }
            .mapNotNull { it.assignedCharacterId }
            // Held elsewhere only when every copy is held and none of them by [characterId].
            .let { held ->
                val copies = p.toolRack.tools.count { it.kind == kind && it.tier == tier }
                // For example, with two copies and one held, a free copy remains, so this is null.
                // It is also null when [characterId] holds any copy.
                if (held.size < copies || characterId in held) null
                else held.firstOrNull()
            }
            ?: return null
        // The holder may be missing from the roster, in which case the raw id is shown.
        return (p.roster.firstOrNull { it.id == holderId })?.name ?: holderId
    }

    fun updateProfile(transform: (PlayerProfileState) -> PlayerProfileState) {
        _gameState.update(transform)
    }

    fun resetAccountToFresh() {
        // The default profile is a fresh account.
        _gameState.value = PlayerProfileState()
        // The signal is bumped only after the fresh profile is in place, so observers reading on
        // the bump see the reset state.
        _resetSignal.value = _resetSignal.value + 1
    }

    // --- Character switching -----------------------------------------------------

    /** Whether another character can be created right now. */
    fun canCreateCharacter(): Boolean = getCurrent().canCreateCharacter

    /**
     * Start a new character: park the active one, activate a fresh one named [name]
     * ("Hero" when blank), and bump [characterSwitchSignal]. Returns null when no slot is
     * free, otherwise the new id. Not persisted here.
     */
    fun createCharacter(name: String, nowEpochMs: Long): String? {
        val profile = getCurrent()
        if (!profile.canCreateCharacter) return null
        val id = nextCharacterId(profile)
        val fresh = CharacterState(
            id,
            name.trim().ifBlank { "Hero" },
            nowEpochMs,
        )
        // Park the outgoing character from the profile so its progress survives the swap.
        val parked = CharacterState.fromProfile(profile)
        // The outgoing character's roster entry is refreshed first, and then the new summary is
        // appended.
        val refreshedRoster = profile.rosterWithActiveRefreshed()
        _gameState.value = fresh.applyTo(profile).copy(
            roster = refreshedRoster + fresh.toSummary(),
            parkedCharacters = profile.parkedCharacters + (parked.id to parked),
        )
        // This is bumped after the state write so listeners see the new active character.
        _characterSwitchSignal.value += 1
        return fresh.id
    }

    /**
     * Make [id] the active character: park the current one, load the target from its parked
     * snapshot, and bump [characterSwitchSignal]. Returns false for the already-active id,
     * an id not in the roster, or one without a parked snapshot. Not persisted here.
     */
    fun switchActiveCharacter(id: String): Boolean {
        val profile = getCurrent()
        if (id == profile.activeCharacterId) return false
        if (profile.rosterEntry(id) == null) return false
        val target = profile.parkedCharacters[id] ?: return false // deliberate no-op
        val parked = CharacterState.fromProfile(profile)
        val outgoingFresh = profile.rosterWithActiveRefreshed()
        _gameState.value = target.applyTo(profile).copy(
            roster = outgoingFresh,
            parkedCharacters = (profile.parkedCharacters - id) + (parked.id to parked),
        )
        _characterSwitchSignal.value += 1
        return true
    }

    /**
     * Cache a loaded snapshot of a non-active character in `parkedCharacters`. No-op for
     * the active character.
     */
    fun cacheLoadedCharacter(character: CharacterState) {
        // The active character's progress is in the profile itself, so parking a copy of it would
        // duplicate it.
        if (character.id == getCurrent().activeCharacterId) return
        _gameState.update {
            it.copy(parkedCharacters = it.parkedCharacters + (character.id to character))
        }
    }

    /**
     * Rename a roster character (active or parked). Returns false if the id isn't in the
     * roster or [name] is blank. Updates the roster name and, for a parked one, its snapshot
     * name. Not persisted here.
     */
    fun renameCharacter(id: String, name: String): Boolean {
        val newName = name.trim()
        // The check runs after trimming, so a name of only spaces becomes empty and is rejected.
        if (newName.isEmpty()) return false
        val profile = getCurrent()
        if (profile.rosterEntry(id) == null) return false
        _gameState.update { p ->
            p.copy(
                roster = p.roster.map { if (it.id == id) it.copy(name = newName) else it },
                parkedCharacters = p.parkedCharacters[id]
                    ?.let { p.parkedCharacters + (id to it.copy(name = newName)) }
                    // Without a parked snapshot only the roster entry is renamed.
                    ?: p.parkedCharacters,
            )
        }
        return true
    }

    /**
     * Why entering [destination] is refused, or null when entry is clear. With
     * [handoverCharacterId] the chosen character is re-checked against the live roster.
     */
    fun entryBlock(
        destination: CharacterLocation,
        handoverCharacterId: String? = null,
    ): SideGameEntryBlock? {
        // Destinations that hold the arena are never refused, and this is checked before any
        // unlock requirement.
        if (destination.holdsArena) return null
        val profile = getCurrent()
        // A missing unlock outranks every handover check.
        profile.sideGameUnlockRequirement?.let {
            return SideGameEntryBlock.Locked(it)
        }
        if (!profile.arenaHandoverRequired) return null
        if (handoverCharacterId == null) {
            // With the dev bypass on and nobody to hand over to, entry is not refused.
            val candidates = profile.arenaHandoverCandidates
            if (candidates.isEmpty() &&
                DevGates.sideGamesUnlocked) return null
            return SideGameEntryBlock.ArenaWouldBeEmpty(candidates)
        }
        // The chosen character must still be in the roster and must not be the active one.
        val chosen = profile.rosterEntry(handoverCharacterId)
        // If the chosen character became active or was removed after it was picked, the handover
        // is refused.
        return if (chosen == null || chosen.id == profile.activeCharacterId)
            SideGameEntryBlock.HandoverUnavailable
        else null
    }

}
