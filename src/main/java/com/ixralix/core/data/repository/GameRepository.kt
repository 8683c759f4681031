package com.ixralix.core.data.repository

import com.ixralix.core.data.debug.DevGates
import com.ixralix.core.data.model.CharacterState
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.model.SideGameEntryBlock
import com.ixralix.core.data.remote.ProfileSerializer
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.engine.MarketplaceEngine
import com.ixralix.core.domain.engine.SkillsRelicsEngine
import com.ixralix.core.domain.engine.StarlightForgeEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.math.CharacterStatsResolver
import com.ixralix.core.domain.math.CombatExternals
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.InsufficientMaterialsException
import com.ixralix.core.domain.math.InventoryFullException
import com.ixralix.core.domain.math.RollPlan
import com.ixralix.core.domain.math.RollStop
import com.ixralix.core.domain.math.SubstatLeveling
import com.ixralix.core.domain.math.SymbioticLeveling
import com.ixralix.core.domain.math.TransmutationEngine
import com.ixralix.core.domain.math.TransmuteResult
import com.ixralix.core.domain.math.rerollUntil
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.CollectibleChestDrop
import com.ixralix.core.domain.model.CollectibleDrop
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.StarlightCoreRarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.TalentBonuses
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.pets.PetCombatEngine
import com.ixralix.core.domain.pets.PetDefinition
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.fishing.FishingMath
import com.ixralix.core.domain.sidegames.fishing.RodAcquisition
import com.ixralix.core.domain.sidegames.fishing.RodProgression
import com.ixralix.core.domain.sidegames.fishing.RodRecipe
import com.ixralix.core.domain.sidegames.fishing.RodTier
import com.ixralix.core.domain.sidegames.getGoverningMastery
import com.ixralix.core.domain.sidegames.running.RunningMath
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.tools.ClaimIntent
import com.ixralix.core.domain.sidegames.tools.ToolCraft
import com.ixralix.core.domain.sidegames.tools.ToolCraftContext
import com.ixralix.core.domain.sidegames.tools.ToolCraftRefusal
import com.ixralix.core.domain.sidegames.tools.ToolCraftRefusalException
import com.ixralix.core.domain.sidegames.tools.ToolCraftRequest
import com.ixralix.core.domain.sidegames.tools.ToolHolder
import com.ixralix.core.domain.sidegames.tools.ToolInstance
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolTier
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import com.ixralix.core.domain.sidegames.zones.ZoneSkill
import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

/**
 * The **Repository** that owns the player's game state: arena progress,
 * level/exp, balances and idle settlements.
 */
class GameRepository {

    private companion object {
        /** Scrap shards per level. */
        @Deprecated(
            message = "Deprecated.",
            level = kotlin.DeprecationLevel.WARNING,
        )
        const val SCRAP_SHARDS_PER_LEVEL = 2.0
    }

    private val _gameState = MutableStateFlow(PlayerProfileState())
    val gameState: StateFlow<PlayerProfileState> = _gameState.asStateFlow()

    private val _isHydrated = MutableStateFlow(false)
    val isHydrated: StateFlow<Boolean> = _isHydrated.asStateFlow()

    /** Signal raised on a reset. */
    private val _resetSignal = MutableStateFlow(0)
    val resetSignal: StateFlow<Int> = _resetSignal.asStateFlow()

    /** Signal raised on an active-character switch. */
    private val _characterSwitchSignal = MutableStateFlow(0)
    val characterSwitchSignal: StateFlow<Int> = _characterSwitchSignal.asStateFlow()

    /**
     * This is a snapshot. Another writer may replace it before a caller acts on it, which is why
     * the mutations re-read the state inside update.
     */
    val current: PlayerProfileState get() = _gameState.value
    @JvmName("currentSnapshot") fun getCurrent(): PlayerProfileState = current

    fun setHydrated(value: Boolean) {
        // Both heals run before isHydrated turns true, so observers waiting on hydration see the
        // healed state.
        if (value) {
            healToolGrants()
            healCurrencies()
        }
        _isHydrated.value = value
    }

    /**
     * Heals crystal balances no normal play could produce. The sensible figure is the
     * per-stage formula of [AscensionEngine.calculateCrystalsEarned] for the furthest
     * stage reached; a balance is corrupted when its exponent exceeds 10, or when it
     * exceeds 50x that figure (at least 10,000) before stage 5000. Corrupted balances
     * are reset to twice the sensible figure (at least 100), after which the currency
     * invariant is applied.
     */
    private fun healCurrencies() {
        _gameState.update { state ->
            val reachedStage = maxOf(state.lifetimeMaxStage, state.playerMaxStage).coerceAtLeast(1)
            val sensible = AscensionEngine.calculateCrystalsEarned(reachedStage)
            // For example, if sensible is 100, the ceiling is max(10,000, 5,000) = 10,000, and a
            // corrupted balance is restored to max(100, 200) = 200.
            val corruptionCeiling = InfinityValue.of(max(10_000.0, sensible * 50.0))
            val balance = state.ascensionState.totalCrystalsEarned
            // Players past stage 5000 may legitimately exceed the ceiling.
            val corrupted = balance.exponent > 10 || (balance > corruptionCeiling && state.lifetimeMaxStage < 5_000)
            val healed = if (corrupted) {
                val restored = InfinityValue.of(max(100.0, sensible * 2.0))
                state.copy(
                    ascensionState = state.ascensionState.copy(totalCrystalsEarned = restored),
                    characterStatistics = state.characterStatistics
                        .recordCurrencyEarned(astralCrystals = restored),
                    crystalBalance = restored,
                )
            } else {
                state
            }
            // The invariant is applied to every state, whether or not the balance was reset.
            ProfileSerializer.healCurrencyInvariant(healed)
        }
    }

    /**
     * Grants every rod the current fishing mastery level has already earned.
     * Saves without a fishing track are left untouched.
     */
    private fun healToolGrants() {
        _gameState.update { state ->
            val fishing = state.masteryTracks[ActivityId.FISHING] ?: return@update state
            val owed = RodProgression.rodsEarnedAt(state.toolRack, fishing.level)
            // Returning the same instance when nothing is owed leaves the state untouched.
            if (owed == state.toolRack) state else state.copy(toolRack = owed)
        }
    }

    /**
     * Assigns the [tier] tool of [kind] to [characterId]. Returns the updated rack,
     * or the rack's refusal.
     */
    fun assignTool(
        kind: ToolKind,
        tier: ToolTier,
        characterId: String = current.activeCharacterId,
    ): Result<ToolRack> {
        // MutableStateFlow.update may run the lambda more than once when another writer races it,
        // so this is overwritten on every attempt and ends up holding the result of the attempt
        // that was committed.
        var outcome: Result<ToolRack>? = null
        _gameState.update { state ->
            val attempt = state.toolRack.assign(kind, tier, characterId)
            outcome = attempt
            attempt
                .fold(
                    onSuccess = { rack -> state.copy(toolRack = rack) },
                    onFailure = { state },
                )
        }
        // Never null here, because update runs the lambda at least once before returning.
        return outcome!!
    }

    /**
     * Crafts a copy of [rod] for [characterId], paying its materials and gold.
     *
     * Pure gates ([ToolCraft.quote]) are checked first against one snapshot, then spend
     * and grant are applied in a single `_gameState.update` so a concurrent balance
     * change cannot be clobbered. Materials and gold are rechecked against the live
     * state; a refusal there surfaces as a [ToolCraftRefusalException] without any
     * state mutation. The crafted copy joins the rack unassigned and is then assigned
     * to [characterId] when the rack allows it.
     */
    fun craftRod(
        rod: RodTier,
        characterId: String = current.activeCharacterId,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): Result<ToolInstance> {
        // The gates are checked against this snapshot only. The spend below re-reads the live
        // state.
        val snapshot = current
        val request = ToolCraftRequest(
            kind = ToolKind.ROD,
            tier = RodProgression.toolTier(rod),
            characterId = characterId,
        )
        // A trial spend on the snapshot. Only whether spend returns null matters; the spent depot
        // it returns is thrown away.
        val materials = RodRecipe.cost(rod, RodAcquisition.CRAFTED_COPY)
        // A save without a fishing track is treated as level 1 when finding the current best rod.
        val level = snapshot.masteryTracks[ActivityId.FISHING]?.level ?: 1
        val quote = ToolCraft.quote(
            request = request,
            ctx = ToolCraftContext(
                rack = snapshot.toolRack,
                buffs = snapshot.activeBuffs,
                nowEpochMs = nowEpochMs,
                unlockedTier = RodProgression.toolTier(RodProgression.best(level)),
                materials = materials,
                goldCost = rod.goldCost,
                goldHeld = snapshot.goldBalance.toDouble(),
                materialsAffordable = materials.isEmpty() ||
                    snapshot.depot.spend(
                        ResourceCost.automatic(materials),
                        snapshot.depotSpendPolicy,
                    ) != null,
            ),
        ).getOrElse { refusal ->
            return Result.failure(refusal)
        }
        val granted = ToolCraft.produce(request)

        var refusalError: Throwable? = null
        _gameState.update { state ->
            refusalError = null
            val paidDepot = if (quote.materials.isEmpty()) {
                state.depot
            } else {
                state.depot.spend(
                    ResourceCost.automatic(quote.materials),
                    state.depotSpendPolicy,
                ) ?: run {
                    refusalError = ToolCraftRefusalException(
                        ToolCraftRefusal.MaterialsUnaffordable(quote.materials),
                    )
                    // Returning the state unchanged commits nothing new, so neither the depot nor
                    // the gold is spent.
                    return@update state
                }
            }
            val goldCost = InfinityValue.of(quote.goldCost)
            if (state.goldBalance < goldCost) {
                refusalError = ToolCraftRefusalException(
                    ToolCraftRefusal.GoldShort(quote.goldCost, state.goldBalance.toDouble()),
                )
                return@update state
            }
            // The copy joins the rack before assignment. If assign refuses, the copy stays in the
            // rack unassigned and the craft still succeeds.
            val grown = state.toolRack.copy(tools = state.toolRack.tools + granted.copy(assignedCharacterId = null))
            val rack = grown.assign(granted.kind, granted.tier, characterId)
                .getOrElse { grown }
            state.copy(
                goldBalance = state.goldBalance - goldCost,
                depot = paidDepot,
                toolRack = rack,
            )
        }
        refusalError?.let { return Result.failure(it) }
        return Result.success(granted.copy(assignedCharacterId = null))
    }

    /** The requesting character's best usable tool of [kind], or null if none. */
    fun heldTool(
        kind: ToolKind,
        characterId: String = current.activeCharacterId,
    ): ToolInstance? = current.toolRack.bestUsable(kind, characterId)

    /**
     * Which other character holds the [tier] tool of [kind] that [characterId] lacks.
     *
     * Surfaces only when the tier is not a starter, at least one copy exists, every
     * copy is assigned, none to [characterId], and at least one to a different
     * character. Then the first such holder is returned with its roster name (or its
     * id) and, for rods, whether it is currently in the fishing side game.
     */
    fun toolHolder(
        kind: ToolKind,
        tier: ToolTier,
        characterId: String = current.activeCharacterId,
    ): ToolHolder? {
        if (tier.isStarter) return null
        val snapshot = current
        val sameTier = snapshot.toolRack.tools.filter { it.kind == kind && it.tier == tier }
        if (sameTier.isEmpty()) return null
        // An unassigned copy exists, so the tool can be taken without asking another character for
        // it.
        if (sameTier.any { it.assignedCharacterId == null }) return null
        // The requesting character already holds a copy, so there is no other holder to report.
        if (sameTier.any { it.assignedCharacterId == characterId }) return null
        val heldById = sameTier.mapNotNull { it.assignedCharacterId }
            .firstOrNull { it != characterId }
            ?: return null
        val row = snapshot.roster.firstOrNull { it.id == heldById }
        // Falls back to the raw id when the holder is not on the roster.
        val name = row?.name ?: heldById
        val stationed = when (kind) {
            ToolKind.ROD ->
                row?.location == CharacterLocation.SideGame(ActivityId.FISHING)
            else -> false
        }
        return ToolHolder(characterId = heldById, name = name, isStationedAtIt = stationed)
    }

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
        var createdId: String? = null
        _gameState.update { profile ->
            createdId = null
            if (!profile.canCreateCharacter) return@update profile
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
            createdId = fresh.id
            fresh.applyTo(profile).copy(
                roster = refreshedRoster + fresh.toSummary(),
                parkedCharacters = profile.parkedCharacters + (parked.id to parked),
            )
        }
        val newId = createdId ?: return null
        // This is bumped after the state write so listeners see the new active character.
        _characterSwitchSignal.value += 1
        return newId
    }

    /**
     * Make [id] the active character: park the current one, load the target from its parked
     * snapshot, and bump [characterSwitchSignal]. Returns false for the already-active id,
     * an id not in the roster, or one without a parked snapshot. Not persisted here.
     */
    fun switchActiveCharacter(id: String): Boolean {
        var switched = false
        _gameState.update { profile ->
            switched = false
            if (id == profile.activeCharacterId) return@update profile
            if (profile.rosterEntry(id) == null) return@update profile
            val target = profile.parkedCharacters[id] ?: return@update profile // deliberate no-op
            val parked = CharacterState.fromProfile(profile)
            val outgoingFresh = profile.rosterWithActiveRefreshed()
            switched = true
            target.applyTo(profile).copy(
                roster = outgoingFresh,
                parkedCharacters = (profile.parkedCharacters - id) + (parked.id to parked),
            )
        }
        if (!switched) return false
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

    /**
     * Moves the active character to [destination], or recalls them to The Arena when the
     * destination holds the arena. When the profile requires an arena handover, the named
     * ally takes the active character's place in The Arena.
     */
    fun enterPlace(destination: CharacterLocation, handoverCharacterId: String?): Boolean {
        // A blocked entry returns false before any state is read or changed, so a rejected move
        // never leaves a partial roster update.
        if (entryBlock(destination, handoverCharacterId) != null) return false

        // A destination that holds the arena is treated as a recall of the active character, and
        // any handover id is ignored.
        if (destination.holdsArena) return moveToArena(current.activeCharacterId)

        _gameState.update { state ->
            val activeId = state.activeCharacterId

            // Only a named ally other than the active character can take over The Arena.
            val handoverId =
                if (handoverCharacterId != null && state.arenaHandoverRequired &&
                    handoverCharacterId != activeId
                ) {
                    handoverCharacterId
                } else {
                    null
                }

            val roster =
                state.roster.map { row ->
                    when {
                        // The active row is matched first, so it can never also be treated as the
                        // handover row. An unknown handoverId changes no row.
                        row.id == activeId -> row.copy(location = destination)
                        row.id == handoverId -> row.copy(location = CharacterLocation.Arena)
                        else -> row
                    }
                }
            state.copy(roster = roster)
        }
        return true
    }

    /** Why the active character can't enter the side game [activity], or null if it can. */
    fun sideGameEntryBlock(
        activity: ActivityId,
        handoverCharacterId: String? = null,
    ): SideGameEntryBlock? = entryBlock(CharacterLocation.SideGame(activity), handoverCharacterId)

    fun enterSideGame(
        activity: ActivityId,
        handoverCharacterId: String? = null,
    ): Boolean = enterPlace(CharacterLocation.SideGame(activity), handoverCharacterId)

    /** Check whether [zone] can be entered; see [sideGameEntryBlock] for the handover gate. */
    fun zoneEntryBlock(
        zone: ResourceZone,
        handoverCharacterId: String? = null,
    ): SideGameEntryBlock? = entryBlock(CharacterLocation.Zone(zone), handoverCharacterId)

    /**
     * Moves the active character to [zone]. See [sideGameEntryBlock] for the handover gate.
     */
    fun deployToZone(
        zone: ResourceZone,
        handoverCharacterId: String? = null,
    ): Boolean = enterPlace(CharacterLocation.Zone(zone), handoverCharacterId)

    /** Leave the active character's current side game / zone and recall them to The Arena. */
    fun leaveSideGame(): Boolean = moveToArena(current.activeCharacterId)

    /** Recalls the roster character [characterId] to The Arena. */
    fun recallToArena(characterId: String): Boolean = moveToArena(characterId)

    /** Re-key [characterId] onto The Arena. No-op if they are unknown or already there. */
    private fun moveToArena(characterId: String): Boolean {
        // This early check reads the current snapshot outside update. A missing row or an arena
        // location returns false without writing state.
        val row = current.rosterEntry(characterId) ?: return false
        if (row.location.holdsArena) return false
        _gameState.update { state ->
            val roster =
                state.roster.map { item ->
                    if (item.id == characterId) {
                        item.copy(location = CharacterLocation.Arena)
                    } else {
                        item
                    }
                }
            state.copy(roster = roster)
        }
        return true
    }

    /**
     * The next unused `cN` roster id. Scans both the live roster and the parked characters
     * so a parked ally's key is never reissued to a fresh character.
     */
    private fun nextCharacterId(profile: PlayerProfileState): String {
        // Parked keys count as taken. For example, with roster {c1, c3} and parked {c2}, the next
        // id is c4. An empty profile gets c1.
        val taken = profile.roster.map { it.id }.toSet() + profile.parkedCharacters.keys
        var n = 1
        while ("c$n" in taken) n++
        return "c$n"
    }

    /** Result of handling a looted item. */
    enum class LootOutcome {
        NONE,
        STORED,
        AUTO_SCRAPPED,
        BAG_OVERFLOW,
        BAG_FULL_SALVAGED,
    }

    fun awardCombatRewards(
        goldEarned: Double,
        expEarned: Double,
        shardsEarned: Double = 0.0,
        stageReached: Int,
        droppedEquipment: EquipmentItem? = null,
        collectibleDrops: List<CollectibleDrop> = emptyList(),
        droppedChest: CollectibleChestDrop? = null,
        nowEpochMs: Long = System.currentTimeMillis(),
    ): LootOutcome {
        // MutableStateFlow.update can run its lambda more than once under contention, so outcome
        // is set inside it and only the value from the run that was applied is returned.
        var outcome = LootOutcome.NONE
        _gameState.update { state ->
            val shouldScrap =
                droppedEquipment != null &&
                    state.autoScrapOnGainEnabled &&
                    state.autoScrapFilter.matches(droppedEquipment)
            val bagHasRoom = state.inventoryItems.size < state.maxInventoryCapacity

            // The order of these checks matters. Auto-scrap wins even when the bag has room. A
            // full bag still keeps an item with mods, so the inventory can grow past
            // maxInventoryCapacity.
            outcome =
                when {
                    droppedEquipment == null -> LootOutcome.NONE
                    shouldScrap -> LootOutcome.AUTO_SCRAPPED
                    bagHasRoom -> LootOutcome.STORED
                    droppedEquipment.mods.isNotEmpty() -> LootOutcome.BAG_OVERFLOW
                    else -> LootOutcome.BAG_FULL_SALVAGED
                }

            // Only STORED and BAG_OVERFLOW add the item to the inventory. AUTO_SCRAPPED and
            // BAG_FULL_SALVAGED turn it into salvage shards instead.
            val keptItem = droppedEquipment?.takeIf { outcome == LootOutcome.STORED || outcome == LootOutcome.BAG_OVERFLOW }

            val bonuses = CollectiblesEngine.collectionBonuses(state.collectibles, state.shinyCollectibles)
            val treeMultipliers = treeBonuses(state).multipliers
            val goldCollectMul = CombatExternals.product(CombatExternals.goldFactors(bonuses, treeMultipliers))
            val shardCollectMul = CombatExternals.product(CombatExternals.shardFactors(bonuses, treeMultipliers))

            // The summed ratings are scaled by the ascension perk first, and the collection/tree
            // product is applied to the yielded payout afterwards.
            val goldPayout =
                CombatMath.applyYield(
                    InfinityValue.of(goldEarned),
                    (
                        state.aggregateStats.getRating(GameStatId.GOLD_BOOST) +
                            state.activeBuffs.ratingFor(GameStatId.GOLD_BOOST, nowEpochMs) +
                            talentBonus(state, GameStatId.GOLD_BOOST)
                    ) *
                        AscensionEngine.perkMultiplier(state.ascensionState, GameStatId.GOLD_BOOST),
                    GameStatId.GOLD_BOOST,
                ).times(goldCollectMul)
            val shardPayout =
                CombatMath.applyYield(
                    InfinityValue.of(shardsEarned),
                    (
                        state.aggregateStats.getRating(GameStatId.SHARD_BOOST) +
                            state.activeBuffs.ratingFor(GameStatId.SHARD_BOOST, nowEpochMs) +
                            talentBonus(state, GameStatId.SHARD_BOOST)
                    ) *
                        AscensionEngine.perkMultiplier(state.ascensionState, GameStatId.SHARD_BOOST),
                    GameStatId.SHARD_BOOST,
                ).times(shardCollectMul)

            var newCollectibles = state.collectibles
            var newShiny = state.shinyCollectibles
            // Each drop adds one to its count, so duplicate drops in the same list are all
            // counted. Shiny and normal copies are kept in separate maps.
            collectibleDrops.forEach { drop ->
                if (drop.shiny) {
                    newShiny = newShiny + (drop.collectibleId to (newShiny[drop.collectibleId] ?: 0L) + 1L)
                } else {
                    newCollectibles = newCollectibles + (drop.collectibleId to (newCollectibles[drop.collectibleId] ?: 0L) + 1L)
                }
            }
            droppedChest?.let { chest ->
                val key = "chest_${chest.chestRarity.name.lowercase()}"
                newCollectibles = newCollectibles + (key to (newCollectibles[key] ?: 0L) + 1L)
            }

            // Salvage is twice the item's baseLevel and bypasses the shard boosts. For example, a
            // baseLevel 15 item gives 30 shards.
            val salvageShards =
                when (outcome) {
                    LootOutcome.AUTO_SCRAPPED, LootOutcome.BAG_FULL_SALVAGED ->
                        InfinityValue.of((droppedEquipment?.baseLevel ?: 0) * 2.0)
                    else -> InfinityValue.ZERO
                }

            val totalShardsPayout = shardPayout + salvageShards

            // Crystals, and the stardust derived from them, are earned only when stage
            // progression sets a new lifetime high.
            val newLifetimeMax = maxOf(state.lifetimeMaxStage, stageReached)
            // The delta covers only stages above the previous lifetime high. With a lifetime max
            // of 40, reaching stage 35 passes the same value twice.
            val crystalDelta =
                InfinityValue.of(AscensionEngine.stageCrystalDelta(state.lifetimeMaxStage, newLifetimeMax))
            val newAstral = AstralEngine.earnStardust(crystalDelta, state.astralState)
            val newAscensionState =
                if (crystalDelta.isPositive) {
                    state.ascensionState.copy(
                        totalCrystalsEarned = state.ascensionState.totalCrystalsEarned + crystalDelta,
                    )
                } else {
                    state.ascensionState
                }

            state.copy(
                goldBalance = state.goldBalance + goldPayout,
                shardBalance = state.shardBalance + totalShardsPayout,
                crystalBalance = state.crystalBalance + crystalDelta,
                ascensionState = newAscensionState,
                lifetimeMaxStage = newLifetimeMax,
                playerMaxStage = maxOf(state.playerMaxStage, stageReached),
                characterStatistics =
                    state.characterStatistics.recordCurrencyEarned(
                        gold = goldPayout,
                        shards = totalShardsPayout,
                        astralCrystals = crystalDelta,
                    ),
                collectibles = newCollectibles,
                shinyCollectibles = newShiny,
                astralState = newAstral,
                inventoryItems =
                    if (keptItem != null) {
                        state.inventoryItems + keptItem
                    } else {
                        state.inventoryItems
                    },
            )
        }
        return outcome
    }

    fun applyDeathKnockback(penaltyStage: Int) {
        _gameState.update { state ->
            val newMax = max(1, state.playerMaxStage - penaltyStage)
            state.copy(
                playerMaxStage = newMax,
            )
        }
    }

    fun syncPlayerStats(stats: CharacterStats) {
        _gameState.update {
            it.copy(playerStats = stats)
        }
    }

    /**
     * Accrue Earned Idle from elapsed active play, capped by the balance limit of the
     * storage levels.
     */
    fun accrueEarnedIdle(
        activePlaySeconds: Long,
        bonusMultiplier: Double = 1.0,
    ) {
        _gameState.update { state ->
            val result =
                IdleEconomy.accrueEarnedIdle(
                    currentBalanceSeconds = state.idleBalanceSeconds,
                    activePlaySeconds = activePlaySeconds,
                    bonusMultiplier = bonusMultiplier,
                    cap = IdleEconomy.maxIdleBalanceSeconds(state.storageLevels),
                )
            // The storage-level cap is applied inside IdleEconomy, so only the returned balance is
            // stored here.
            state.copy(idleBalanceSeconds = result.newBalanceSeconds)
        }
    }

    fun markInactive(nowEpochMs: Long) {
        _gameState.update { current ->
            current.copy(
                lastActiveEpochMs = nowEpochMs,
            )
        }
    }

    // ── Daily free idle ───────────────────────────────────────────────────

    /**
     * Grants the daily free idle time through [IdleEconomy], capped at the
     * storage-dependent idle balance maximum.
     */
    fun grantDailyFreeIdle(nowEpochMs: Long = System.currentTimeMillis()) {
        _gameState.update { current ->
            val result = IdleEconomy.grantDailyFreeIdle(
                currentBalanceSeconds = current.idleBalanceSeconds,
                lastGrantedEpochDay = current.dailyFreeIdleGrantedEpochDay,
                nowEpochMs = nowEpochMs,
                cap = IdleEconomy.maxIdleBalanceSeconds(current.storageLevels),
            )
            current.copy(
                idleBalanceSeconds = result.newBalanceSeconds,
                dailyFreeIdleGrantedEpochDay = result.newGrantedEpochDay,
            )
        }
    }

    // ── Offline settlement ────────────────────────────────────────────────

    /**
     * Settles the player's idle progress from the last active time to
     * [nowEpochMs] **without running a single combat tick**.
     *
     * The idle balance is liquidated through [IdleEconomy.settleIdleBalance]
     * and paid out at the active location:
     *   • Gold, EXP, shards and loot  (if the player is in the Arena)
     *   • Activity gold / crystals  (if the player is doing a side activity)
     *   • Zone resources and gems  (if the player is in a resource zone)
     * Idle-assigned characters are then settled at their own locations.
     *
     * Returns an [OfflineSettlement] describing what was earned.
     *
     * @param nowEpochMs current time; defaults to the system clock.
     */
    fun settleOfflineEarnings(nowEpochMs: Long = System.currentTimeMillis()): OfflineSettlement {
        // The update lambda can run more than once if another write lands first, so each retry
        // rerolls loot and reassigns result. The last run is the one whose state gets committed,
        // so the returned settlement always matches the stored state.
        lateinit var result: OfflineSettlement
        _gameState.update { current ->
            val idleRating = resolveStats(current.playerStats, nowEpochMs, state = current).idleEfficiencyRating
            val settlement = IdleEconomy.settleIdleBalance(
                currentBalanceSeconds = current.idleBalanceSeconds,
                lastActiveEpochMs = current.lastActiveEpochMs,
                nowEpochMs = nowEpochMs,
                idleEffRating = idleRating,
                currentStage = current.playerMaxStage,
            )

            val baseSnapshot = activityStats(nowEpochMs, state = current)

            var newState = current.copy(
                idleBalanceSeconds = settlement.newBalanceSeconds,
                lastActiveEpochMs = settlement.newLastActiveEpochMs,
            )

            // Gold and EXP start at zero so that any non-Arena location reports no arena income.
            // The other settlement fields, such as simulated seconds, are kept.
            var arenaAccepted = settlement.copy(goldEarned = InfinityValue.ZERO, expEarned = InfinityValue.ZERO)
            var sideGameGold = InfinityValue.ZERO
            var sideGameCrystals = InfinityValue.ZERO
            var killShards = InfinityValue.ZERO
            var rariteAmt   = InfinityValue.ZERO
            var epiciteAmt  = InfinityValue.ZERO
            var legoneAmt   = InfinityValue.ZERO
            var pristoneAmt = InfinityValue.ZERO
            val generatedOfflineLoot = mutableListOf<EquipmentItem>()
            var zoneResult: ResourceZoneEngine.Settlement? = null
            var throttledZoneLines: List<Resource.StockLine> = emptyList()

            val totalSecondsSettled = settlement.simulatedCombatSeconds.toDouble()
            // Falls back to level 1 outside a zone, or when the zone's governing track has no
            // entry.
            val goveringMastery = when (val active = current.activeLocation) {
                is CharacterLocation.Zone -> {
                    val track = current.masteryTracks[getGoverningMastery(active.zone)]
                    track?.level ?: 1
                }
                else -> 1
            }

            val completedZones = mutableListOf<String>()
            val pausedZones = mutableListOf<String>()

            when (val loc = current.activeLocation) {
                is CharacterLocation.Arena -> {
                    val astralBonuses = AstralEngine.getAstralBonuses(current.astralState.unlockedNodeRanks)
                    // The astral bonus is additive on top of 1. For example, a bonus of 0.2 gives
                    // 1.2, so 100 settled gold becomes 120 before the gold-boost yield.
                    val idleMult = astralBonuses.idleEfficiencyBonus + 1.0

                    val rGold = settlement.goldEarned * idleMult
                    val rExp  = settlement.expEarned * idleMult
                    // The rating sums equipment stats, active buffs and talents. The ascension
                    // perk then scales the whole sum.
                    val goldBoostRating = current.aggregateStats.getRating(GameStatId.GOLD_BOOST) +
                        current.activeBuffs.ratingFor(GameStatId.GOLD_BOOST, nowEpochMs) +
                        talentBonus(current, GameStatId.GOLD_BOOST)
                    val goldPayout = CombatMath.applyYield(
                        rGold,
                        AscensionEngine.perkMultiplier(current.ascensionState, GameStatId.GOLD_BOOST) * goldBoostRating,
                        GameStatId.GOLD_BOOST,
                    )
                    arenaAccepted = settlement.copy(
                        goldEarned    = goldPayout,
                        expEarned     = rExp
                    )

                    // One kill per simulated combat second.
                    val kills = (totalSecondsSettled * IdleEconomy.IDLE_KILLS_PER_SECOND).toLong()
                    if (kills > 0L) {
                        killShards = InfinityValue.of((kills * 0.25).toLong().toDouble())
                        val rolls = min(30, (kills * 0.05).toInt())
                        val luckRating = current.aggregateStats.getRating(GameStatId.LUCK)
                        for (i in 0 until rolls) {
                            generatedOfflineLoot.add(
                                ItemGenerationEngine.generateItem(
                                    currentStage = max(current.playerMaxStage, current.accountLifetimeMaxStage),
                                    maxStage = current.playerMaxStage,
                                    luckRating = luckRating,
                                    randomSupplier = { Random.nextDouble() }
                                )
                            )
                        }
                    }

                    var updatedInventory = newState.inventoryItems.toMutableList()
                    var autoScrapShards = InfinityValue.ZERO
                    // A matching auto-scrap item becomes baseLevel * 2 shards. Any other item is
                    // kept only while the inventory is below capacity, and the rest are dropped
                    // silently. equipmentLoot still lists every rolled item.
                    for (item in generatedOfflineLoot) {
                        if (current.autoScrapOnGainEnabled && current.autoScrapFilter.matches(item)) {
                            autoScrapShards += InfinityValue.of(item.baseLevel * 2.0)
                        } else if (updatedInventory.size < current.maxInventoryCapacity) {
                            updatedInventory.add(item)
                        }
                    }
                    // Both shard sources go to the balance and statistics. shardsEarned in the
                    // result carries only the kill shards.
                    val totalShardsEarned = killShards + autoScrapShards

                    // The level is recomputed from cumulative EXP, so a large settlement can jump
                    // several levels at once.
                    val newTotalExp = current.playerStats.exp + rExp
                    newState = newState.copy(
                        playerStats = current.playerStats.copy(
                            level = CombatMath.calculateLevelFromExp(newTotalExp),
                            exp = newTotalExp
                        ),
                        inventoryItems = updatedInventory,
                        characterStatistics = current.characterStatistics.recordCurrencyEarned(goldPayout, totalShardsEarned),
                        goldBalance = current.goldBalance + goldPayout,
                        shardBalance = current.shardBalance + totalShardsEarned,
                    )
                }

                is CharacterLocation.SideGame -> {
                    when (loc.activity) {
                        ActivityId.FISHING -> {
                            val highScore = current.activityHighScores[ActivityId.FISHING]?.score ?: 0.0
                            sideGameGold = InfinityValue.of(
                                FishingMath.idleGoldYield(
                                    bestCatchScore = highScore,
                                    stats = baseSnapshot,
                                    seconds = totalSecondsSettled
                                )
                            )
                            // Balances and statistics are touched only for a positive yield, so a
                            // zero high score leaves the state untouched.
                            if (sideGameGold.isPositive) {
                                newState = newState.copy(
                                    goldBalance = newState.goldBalance + sideGameGold,
                                    characterStatistics = newState.characterStatistics.recordCurrencyEarned(sideGameGold),
                                )
                            }
                        }
                        ActivityId.RUNNING -> {
                            val highScore = current.activityHighScores[ActivityId.RUNNING]?.score ?: 0.0
                            sideGameCrystals = RunningMath.idleCrystalYield(
                                bestDistance = highScore,
                                stats = baseSnapshot,
                                seconds = totalSecondsSettled
                            )
                            if (sideGameCrystals.isPositive) {
                                newState = newState.copy(
                                    crystalBalance = newState.crystalBalance + sideGameCrystals,
                                    ascensionState = newState.ascensionState.copy(
                                        totalCrystalsEarned = newState.ascensionState.totalCrystalsEarned + sideGameCrystals
                                    ),
                                    characterStatistics = newState.characterStatistics.recordCurrencyEarned(astralCrystals = sideGameCrystals),
                                )
                            }
                        }
                        // These activities have no idle yield and earn nothing offline.
                        ActivityId.ROGUELIKE, ActivityId.SMITHING, ActivityId.COOKING -> {}
                    }
                }

                is CharacterLocation.Zone -> {
                    val (settledState, stl) = settleZoneInto(
                        newState, loc.zone, baseSnapshot, totalSecondsSettled,
                        masteryLevel = goveringMastery
                    ) { Random.nextDouble() }
                    newState = settledState
                    zoneResult = stl
                    // Throttling is computed from the state after the zone payout, using its
                    // lifetime stage and storage levels.
                    throttledZoneLines = throttledLines(stl, goveringMastery, newState.accountLifetimeMaxStage, newState.storageLevels)
                    rariteAmt   = gemCredit(stl, ResourceKind.GEM_RARITE)
                    epiciteAmt  = gemCredit(stl, ResourceKind.GEM_EPICITE)
                    legoneAmt   = gemCredit(stl, ResourceKind.GEM_LEGONE)
                    pristoneAmt = gemCredit(stl, ResourceKind.GEM_PRISTONE)
                }
            }

            // Pay idle characters. A deployment is settled only when its parked
            // snapshot exists; otherwise it is listed as paused. A deployment that
            // leaves the state unchanged is listed as paused as well.
            //
            // The display name comes from the roster and falls back to the id.
            current.idleAssignments.forEach { (characterId, location) ->
                val name = current.roster.firstOrNull { it.id == characterId }?.name
                    ?: characterId
                // return@forEach skips only this character and moves to the next assignment. It
                // does not leave the update.
                val standIn = newState.parkedCharacters[characterId] ?: run {
                    pausedZones.add(name); return@forEach
                }
                // Stats come from the live state with the parked character's stats, gear and buffs
                // swapped in. Everything else, such as talents, stays account-wide.
                val idleStats = activityStats(
                    nowEpochMs,
                    state = current.copy(playerStats = standIn.playerStats, aggregateStats = standIn.aggregateStats, activeBuffs = standIn.activeBuffs),
                )
                val before = newState
                // Deployments are applied one after another on top of the active-location payout,
                // so later ones see earlier credits.
                newState = settleDeployed(newState, location, idleStats, totalSecondsSettled)
                // This is an identity check. The deployment counts as completed whenever
                // settleDeployed returns a different instance, even one equal in content.
                val yielded = newState !== before
                if (yielded) completedZones.add(name)
                else pausedZones.add(name)
            }

            // Assigned on every run of the lambda, so a retried update overwrites any earlier
            // value.
            result = OfflineSettlement(
                arena = arenaAccepted,
                settledLocation = current.activeLocation,
                sideGameGold = sideGameGold,
                sideGameCrystals = sideGameCrystals,
                shardsEarned = killShards,
                rariteEarned   = rariteAmt,
                epiciteEarned  = epiciteAmt,
                legoneEarned   = legoneAmt,
                pristoneEarned = pristoneAmt,
                equipmentLoot = generatedOfflineLoot.toList(),
                zone = zoneResult,
                cappedLines = throttledZoneLines,
                deployedPaid = completedZones.toList(),
                deployedUnpaid = pausedZones.toList(),
            )

            newState
        }
        return result
    }

    /**
     * Settles a deployed character's activity location into the profile.
     * Returns the state unchanged when the location pays nothing passively.
     */
    private fun settleDeployed(
        state: PlayerProfileState,
        location: CharacterLocation,
        stats: SideGameStatBus.ActivityStats,
        elapsedSeconds: Double
    ): PlayerProfileState = when (location) {
        is CharacterLocation.SideGame -> when (location.activity) {
            ActivityId.FISHING -> {
                // No recorded high score is treated as 0.0.
                val gold = InfinityValue.of(
                    FishingMath.idleGoldYield(
                        bestCatchScore = state.activityHighScores[ActivityId.FISHING]?.score ?: 0.0,
                        stats = stats,
                        seconds = elapsedSeconds
                    )
                )
                // Zero or negative yield returns the same state, so statistics never record an
                // empty payout.
                if (gold.isPositive) {
                    state.copy(
                        goldBalance = state.goldBalance + gold,
                        characterStatistics = state.characterStatistics.recordCurrencyEarned(gold = gold)
                    )
                } else state
            }
            ActivityId.RUNNING -> {
                val crystals = RunningMath.idleCrystalYield(
                    bestDistance = state.activityHighScores[ActivityId.RUNNING]?.score ?: 0.0,
                    stats = stats,
                    seconds = elapsedSeconds
                )
                if (crystals.isPositive) {
                    // Crystals also raise the ascension total earned, which gold has no
                    // counterpart for.
                    state.copy(
                        crystalBalance = state.crystalBalance + crystals,
                        ascensionState = state.ascensionState.copy(
                            totalCrystalsEarned = state.ascensionState.totalCrystalsEarned + crystals
                        ),
                        characterStatistics = state.characterStatistics.recordCurrencyEarned(astralCrystals = crystals)
                    )
                } else state
            }
            // These side-games have no idle yield.
            ActivityId.ROGUELIKE,
            ActivityId.SMITHING,
            ActivityId.COOKING -> state
        }
        is CharacterLocation.Zone -> settleZoneInto(
            state = state,
            zone = location.zone,
            activityStats = stats,
            seconds = elapsedSeconds,
            masteryLevel = state.masteryTracks[getGoverningMastery(location.zone)]?.level ?: 1,
            randomSupplier = { Random.nextDouble() }
        ).first
        is CharacterLocation.Arena -> state
    }

    /**
     * Removes the unlocked ids among [ids] from the inventory, banking
     * their fragments/cores, and returns the removed items. Pure, so it
     * can run inside the update loops of [consumeItems], [scrapItem] and
     * [scrapMatching].
     */
    private fun takeItems(
        state: PlayerProfileState,
        ids: Set<String>
    ): Pair<PlayerProfileState, List<EquipmentItem>> {
        // Locked items are never taken, even when their id is requested; unknown ids are ignored.
        val taken = state.inventoryItems.filter { it.id in ids && !it.isLocked }
        // No match leaves the state instance untouched, so the caller's update commits the same
        // value.
        if (taken.isEmpty()) return state to emptyList()
        val takenIds = taken.mapTo(HashSet()) { it.id }
        val fragmentYield = TransmutationEngine.calculateBatchModFragmentsYield(taken)
        val extractedCores = TransmutationEngine.extractSocketedModCores(taken)
        
        val updatedFragments = state.modFragments.toMutableMap()
        // Each yield is added with toInt, so any fraction is truncated before it is banked.
        fragmentYield.forEach { (modId, amount) ->
            updatedFragments[modId] = (updatedFragments[modId] ?: 0) + amount.toInt()
        }
        
        val updatedCores = state.modCores.toMutableMap()
        // Every extracted core adds one to its count, so duplicates in the list stack.
        extractedCores.forEach { core ->
            updatedCores[core] = (updatedCores[core] ?: 0) + 1
        }
        
        val newState = state.copy(
            inventoryItems = state.inventoryItems.filterNot { it.id in takenIds },
            modFragments = updatedFragments,
            modCores = updatedCores
        )
        return newState to taken
    }

    /**
     * Removes the given unlocked inventory items, banking fragments + cores,
     * in one atomic update. Returns the items actually removed.
     */
    fun consumeItems(itemIds: Set<String>): List<EquipmentItem> {
        if (itemIds.isEmpty()) return emptyList()
        var taken: List<EquipmentItem> = emptyList()
        _gameState.update { state ->
            val (newState, items) = takeItems(state, itemIds)
            // Overwritten on every attempt, so after update returns it holds the items from the
            // attempt that committed, not from a discarded retry.
            taken = items
            newState
        }
        return taken
    }

    /**
     * Flips the lock on a specific item in inventory OR equipped slots and
     * returns the NEW lock state (true = locked). The flip is computed from
     * the value read in the CAS closure, so the returned state is exactly
     * the one that committed. Returns false when no item has [itemId].
     */
    fun toggleItemLock(itemId: String): Boolean {
        var newLockState = false
        // Reset on every attempt, because update can rerun this block after a lost race; otherwise
        // a retry that no longer finds the item would return the earlier attempt's value.
        _gameState.update { state ->
            newLockState = false
            val inInventory = state.inventoryItems.any { it.id == itemId }
            val equipped = state.equippedSlots.values.filterNotNull().find { it.id == itemId }
            // Inventory is checked first, so if an id is both held and worn, only the inventory
            // copy flips.
            val targetItem = state.inventoryItems.find { it.id == itemId } ?: equipped
                ?: return@update state

            newLockState = !targetItem.isLocked
            if (inInventory) {
                state.copy(
                    inventoryItems = state.inventoryItems.map {
                        if (it.id == itemId) it.copy(isLocked = newLockState) else it
                    }
                )
            } else {
                state.copy(
                    equippedSlots = state.equippedSlots.mapValues { (_, worn) ->
                        if (worn?.id == itemId) worn.copy(isLocked = newLockState) else worn
                    }
                )
            }
        }
        return newLockState
    }

    /**
     * Scraps one unlocked inventory item, banking its fragments and cores.
     * Returns whether the item was removed.
     */
    fun scrapItem(itemId: String): Boolean {
        var removed: List<EquipmentItem> = emptyList()
        _gameState.update { state ->
            val (newState, items) = takeItems(state, setOf(itemId))
            // As in consumeItems, only the committed attempt's result survives a retry.
            removed = items
            newState
        }
        return removed.isNotEmpty()
    }

    /** Scraps every common inventory item in one atomic update. */
    fun scrapAllCommonItems(): Int = scrapMatching(AutoScrapFilter.COMMONS_ONLY)

    /** Sets the auto-scrap switch and the filter it applies. */
    fun setAutoScrapRule(enabled: Boolean, filter: AutoScrapFilter) {
        _gameState.update {
            it.copy(autoScrapOnGainEnabled = enabled, autoScrapFilter = filter)
        }
    }

    /** Turns the switch warnings on or off. */
    fun setSwitchWarningsEnabled(enabled: Boolean) {
        _gameState.update { it.copy(switchWarningsEnabled = enabled) }
    }

    /** Marks the heal bubble as claimed; a no-op once it is. */
    fun markHealBubbleClaimed() {
        _gameState.update { state ->
            if (state.hasClaimedHealBubble) state else state.copy(hasClaimedHealBubble = true)
        }
    }

    /** Records [noteId] as seen, once. */
    fun markUnlockNoteSeen(noteId: String) {
        _gameState.update { state ->
            if (noteId in state.seenUnlockNotes) state
            else state.copy(seenUnlockNotes = state.seenUnlockNotes + noteId)
        }
    }

    /**
     * Scraps every unlocked inventory item matching [filter] in one atomic
     * update, paying two shards per base level. Returns the number of items
     * scrapped.
     */
    fun scrapMatching(filter: AutoScrapFilter): Int {
        // An inert filter returns before touching state, so no update is issued.
        if (filter.isInert) return 0
        var removedCount = 0
        _gameState.update { state ->
            val ids = state.inventoryItems.filter(filter::matches).mapTo(HashSet()) { it.id }
            val (newState, removed) = takeItems(state, ids)
            // Set before the early return so a retry that finds nothing reports 0 rather than an
            // earlier attempt's count.
            removedCount = removed.size
            if (removed.isEmpty()) return@update state
            // Two shards per base level, e.g. base levels 3 and 5 pay (3 + 5) × 2 = 16 shards.
            val shards = InfinityValue.of(removed.sumOf { it.baseLevel * 2.0 })
            newState.copy(
                shardBalance = newState.shardBalance + shards,
                characterStatistics = newState.characterStatistics.recordCurrencyEarned(shards = shards)
            )
        }
        return removedCount
    }

    // Changes the player's equipment, inventory, transmutation, astral node and Starlight core
    // state through atomic updates of the shared profile flow.

    // ── Mutations ─────────────────────────────────────────────────────────
    // All are atomic via MutableStateFlow.update().

    /**
     * Replaces a single item in both the equipped slots and the inventory list
     * with [updated], without disturbing any other part of the profile.
     */
    fun replaceItem(updated: EquipmentItem) {
        _gameState.update { state ->
            val newMap = state.equippedSlots.mapValues { (_, item) ->
                if (item?.id == updated.id) updated else item
            }
            // Recomputed from the new map because the replaced item may be equipped and change the
            // totals.
            val aggregate = EquipmentStatEvaluator.aggregateEquippedStats(newMap, state.playerMaxStage)
            // The inventory copy keeps the lock flag of the entry it replaces, while the equipped
            // copy takes [updated] as given.
            val inv = state.inventoryItems.map { if (it.id == updated.id) updated.copyWithLockState(state) else it }
            val pp = EquipmentStatEvaluator.calculateEquippedPowerPoints(aggregate)
            state.copy(equippedSlots = newMap, inventoryItems = inv, aggregateStats = aggregate, equippedPowerPoints = pp)
        }
    }

    /** Keeps the locked state of the matching inventory entry. */
    private fun EquipmentItem.copyWithLockState(state: PlayerProfileState): EquipmentItem {
        val original = state.inventoryItems.find { it.id == id } ?: return this
        return copy(isLocked = original.isLocked)
    }

    /**
     * Deducts the given currency amounts from the player's balances.
     * Does nothing if any balance would go below zero.
     *
     * @return true if the deduction was applied, false if already insolvent.
     */
    fun spendCurrency(
        gold: Double = 0.0,
        shards: Double = 0.0,
        transmuteGems: Double = 0.0,
        crystals: Double = 0.0,
    ): Boolean {
        // Converted once, outside the update block, so a rerun of the block does not repeat the
        // conversions.
        val aGold = InfinityValue.of(gold)
        val aShards = InfinityValue.of(shards)
        val aTransmuteGems = InfinityValue.of(transmuteGems)
        val aCrystals = InfinityValue.of(crystals)
        var spent = false
        _gameState.update { state ->
            spent = false
            if (
                state.goldBalance >= aGold &&
                state.shardBalance >= aShards &&
                state.transmuteGemsBalance >= aTransmuteGems &&
                state.crystalBalance >= aCrystals
            ) {
                spent = true
                state.copy(
                    goldBalance = state.goldBalance - aGold,
                    shardBalance = state.shardBalance - aShards,
                    transmuteGemsBalance = state.transmuteGemsBalance - aTransmuteGems,
                    crystalBalance = state.crystalBalance - aCrystals,
                )
            } else state
        }
        return spent
    }

    fun equipItem(item: EquipmentItem) {
        _gameState.update { state ->
            val newEquippedMap =
                try {
                    EquipmentStatEvaluator.equipItem(
                        currentEquipped = state.equippedSlots,
                        currentBagCount = state.inventoryItems.size,
                        maxInventoryCapacity = state.maxInventoryCapacity,
                        newItem = item,
                    )
                } catch (e: InventoryFullException) {
                    // A full inventory leaves the profile unchanged.
                    return@update state
                }

            // Items displaced from the new item's slots are read from the old map. A multi-slot
            // item appears once per slot it occupies, so distinctBy keeps one inventory entry per
            // item.
            val replacedItems =
                item.occupiedSlots
                    .mapNotNull { state.equippedSlots[it] }
                    .distinctBy { it.id }
            // The equipped item leaves the inventory by id, and displaced items are appended.
            val newInventory =
                state.inventoryItems.filter { it.id != item.id } + replacedItems
            val newAggregate =
                EquipmentStatEvaluator.aggregateEquippedStats(newEquippedMap, state.playerMaxStage)
            val newPP = EquipmentStatEvaluator.calculateEquippedPowerPoints(newAggregate)
            state.copy(
                equippedSlots = newEquippedMap,
                inventoryItems = newInventory,
                aggregateStats = newAggregate,
                equippedPowerPoints = newPP,
            )
        }
    }

    fun unequipSlot(slot: EquipmentSlot) {
        _gameState.update { state ->
            val item = state.equippedSlots[slot] ?: return@update state
            // The unequipped item goes back into the inventory, so a full inventory leaves
            // everything equipped.
            if (state.inventoryItems.size < state.maxInventoryCapacity) {
                val newEquippedState =
                    state.equippedSlots.toMutableMap().apply {
                        // Clears every slot the item occupies, not only [slot].
                        item.occupiedSlots.forEach { this[it] = null }
                    }
                val newAggregate =
                    EquipmentStatEvaluator.aggregateEquippedStats(newEquippedState, state.playerMaxStage)
                val newPP = EquipmentStatEvaluator.calculateEquippedPowerPoints(newAggregate)
                state.copy(
                    equippedSlots = newEquippedState,
                    aggregateStats = newAggregate,
                    equippedPowerPoints = newPP,
                    inventoryItems = state.inventoryItems + item,
                )
            } else {
                state
            }
        }
    }

    /**
     * Bulk transmutes the given [items]: removes them from inventory, calculates
     * all resource yields via [TransmutationEngine], and applies them to the
     * player's resource wallet. Nothing changes if the crystal balance can't
     * cover the cost.
     */
    fun transmuteItems(items: List<EquipmentItem>): StarlightCoreType? {
        // An empty list returns before touching the state.
        if (items.isEmpty()) return null
        _gameState.update { state ->
            val ids = items.map { it.id }.toHashSet()
            // Only ids found in the inventory are removed. If none match, the state stays as it
            // was.
            val (stateAfterRemoval, removedGear) = takeItems(state, ids)
            if (removedGear.isEmpty()) return@update state

            val result: TransmuteResult = TransmutationEngine.evaluateBulkTransmutation(removedGear)
            val totalCrystalCost = InfinityValue.of(result.astralCrystalCost)
            // Checked against the state before removal. Returning `state` here also discards the
            // removal.
            if (state.crystalBalance < totalCrystalCost) return@update state

            val nextAstral =
                if (result.stardustYield > 0.0) {
                    AstralEngine.earnStardust(InfinityValue.of(result.stardustYield), state.astralState)
                } else {
                    state.astralState
                }

            // Inventory, modFragments and modCores come from stateAfterRemoval; the balances come
            // from the original state plus the yields.
            state.copy(
                inventoryItems = stateAfterRemoval.inventoryItems,
                crystalBalance = state.crystalBalance - totalCrystalCost,
                rariteBalance = state.rariteBalance + InfinityValue.of(result.rariteYield),
                epiciteBalance = state.epiciteBalance + InfinityValue.of(result.epiciteYield),
                legoneBalance = state.legoneBalance + InfinityValue.of(result.legoneYield),
                pristoneBalance = state.pristoneBalance + InfinityValue.of(result.pristoneYield),
                astralState = nextAstral,
                modFragments = stateAfterRemoval.modFragments,
                modCores = stateAfterRemoval.modCores,
            )
        }
        return null
    }

    fun unlockAstralNode(nodeId: String): Boolean {
        var unlocked = false
        _gameState.update { state ->
            val nextAstral = AstralEngine.unlockNode(nodeId, state.astralState)
            // Counts as unlocked only when unlockNode returns a state that is both a different
            // object and unequal to the current one.
            unlocked = nextAstral !== state.astralState && nextAstral != state.astralState
            if (unlocked) {
                state.copy(astralState = nextAstral)
            } else {
                state
            }
        }
        return unlocked
    }

    fun upgradeStarlightCore(type: StarlightCoreType): Boolean {
        var upgraded = false
        _gameState.update { state ->
            upgraded = false
            val gate = StarlightForgeEngine.upgradeBlock(
                type = type,
                state = state.starlightForge,
                stardust = state.astralState.stardust,
                rarite = state.rariteBalance,
                epicite = state.epiciteBalance,
                legone = state.legoneBalance,
                pristone = state.pristoneBalance,
            )
            // A non-null gate blocks the upgrade, and nothing is spent.
            if (gate != null) return@update state
            // Read before upgradeCore so the costs charged are those of the current level.
            val level = StarlightForgeEngine.coreLevel(state.starlightForge, type)
            val dustCost = InfinityValue.of(StarlightForgeEngine.dustUpgradeCost(level))
            val gemCost = StarlightForgeEngine.gemUpgradeCost(type, level)
            upgraded = true
            state.copy(
                starlightForge = StarlightForgeEngine.upgradeCore(type, state.starlightForge),
                astralState = state.astralState.copy(stardust = state.astralState.stardust - dustCost),
                rariteBalance = state.rariteBalance - InfinityValue.of(gemCost.rarite),
                epiciteBalance = state.epiciteBalance - InfinityValue.of(gemCost.epicite),
                legoneBalance = state.legoneBalance - InfinityValue.of(gemCost.legone),
                pristoneBalance = state.pristoneBalance - InfinityValue.of(gemCost.pristone),
            )
        }
        return upgraded
    }

    fun socketStarlightCore(type: StarlightCoreType) {
        _gameState.update { state ->
            if (StarlightForgeEngine.coreLevel(state.starlightForge, type) <= 0) return@update state
            state.copy(
                starlightForge = StarlightForgeEngine.socketCore(type, state.starlightForge),
            )
        }
    }

    /** Unslot whatever core is socketed on [slot], free the slot up. */
    fun unsocketStarlightSlot(slot: EquipmentSlot) {
        _gameState.update { current ->
            current.copy(starlightForge = StarlightForgeEngine.unsocketSlot(slot, current.starlightForge))
        }
    }

    /**
     * Recycle a core of [type] for a stardust refund scaled by its level; if
     * the type is at level 0 there's nothing to recycle and nothing changes.
     */
    fun recycleStarlightCore(type: StarlightCoreType) {
        _gameState.update { current ->
            val level = StarlightForgeEngine.coreLevel(current.starlightForge, type)
            // A level of 0 or less gives no refund and leaves the forge as it was.
            if (level <= 0) return@update current
            // The refund uses the level read before recycling, because recycleCore is applied
            // afterwards in the same copy.
            val refund = InfinityValue.of(StarlightForgeEngine.recycleRefund(level))
            current.copy(
                astralState = current.astralState.copy(
                    stardust = current.astralState.stardust.plus(refund),
                ),
                starlightForge = StarlightForgeEngine.recycleCore(type, current.starlightForge),
            )
        }
    }

    /** Equip a shrine. See [SkillsRelicsEngine.equipShrine]. */
    fun equipShrine(shrineId: String) {
        _gameState.update { current ->
            current.copy(
                equippedShrines = SkillsRelicsEngine.equipShrine(
                    current.equippedShrines,
                    shrineId,
                    current.collectibles,
                    current.shinyCollectibles,
                ),
            )
        }
    }

    /** Unequip a shrine. See [SkillsRelicsEngine.unequipShrine]. */
    fun unequipShrine(shrineId: String) {
        _gameState.update { current ->
            current.copy(equippedShrines = SkillsRelicsEngine.unequipShrine(current.equippedShrines, shrineId))
        }
    }

    /** Credits tap-touch gold to the balance and records it as earned currency. */
    fun awardTapTouchGold(gold: Double) {
        // Zero or negative amounts return early, so neither the balance nor the statistics record
        // them.
        if (gold <= 0.0) return
        // The value is converted once outside update, so a retried lambda reuses the same
        // InfinityValue.
        val goldValue = InfinityValue.of(gold)
        _gameState.update { current ->
            current.copy(
                goldBalance = current.goldBalance.plus(goldValue),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(gold = goldValue),
            )
        }
    }

    /** Credits combat-bonus gold to the balance and records it as earned currency. */
    fun awardCombatBonusGold(gold: Double) {
        if (gold <= 0.0) return
        val goldValue = InfinityValue.of(gold)
        _gameState.update { current ->
            current.copy(
                goldBalance = current.goldBalance.plus(goldValue),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(gold = goldValue),
            )
        }
    }

    /**
     * Awards `count` bonus crystals: adds them to the balance and to the
     * ascension's total earned, and records them as bonus crystals.
     */
    fun awardBonusCrystals(count: Int) {
        // A count of 0 or less returns before any state is touched.
        if (count <= 0) return
        _gameState.update { current ->
            val bonus = InfinityValue.of(count)
            current.copy(
                crystalBalance = current.crystalBalance.plus(bonus),
                ascensionState = current.ascensionState.copy(
                    totalCrystalsEarned = current.ascensionState.totalCrystalsEarned.plus(bonus),
                ),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(astralCrystals = bonus),
            )
        }
    }

    /** Equip a collectible relic. See [SkillsRelicsEngine.equipRelic]. */
    fun equipRelic(relicId: String) {
        _gameState.update { current ->
            current.copy(
                equippedRelics = SkillsRelicsEngine.equipRelic(
                    current.equippedRelics,
                    relicId,
                    current.collectibles,
                    current.shinyCollectibles,
                ),
            )
        }
    }

    /** Unequip a collectible relic. See [SkillsRelicsEngine.unequipRelic]. */
    fun unequipRelic(relicId: String) {
        _gameState.update { current ->
            current.copy(equippedRelics = SkillsRelicsEngine.unequipRelic(current.equippedRelics, relicId))
        }
    }

    /**
     * Equip a pet. The pet must already be in
     * [PlayerProfileState.unlockedPets]; otherwise nothing changes.
     */
    fun equipPet(petId: String) {
        // An id not found in unlockedPets leaves the state unchanged, including any pet that is
        // already equipped.
        _gameState.update { current ->
            if (petId in current.unlockedPets) current.copy(equippedPetId = petId) else current
        }
    }

    /** Stop using any pet (empty pet slot again). */
    fun unequipPet() {
        _gameState.update { current -> current.copy(equippedPetId = null) }
    }

    /** Records a pet as unlocked. No-op if it was already unlocked. */
    fun unlockPet(petId: String) {
        _gameState.update { current ->
            if (petId in current.unlockedPets) current else current.copy(unlockedPets = current.unlockedPets + petId)
        }
    }

    /**
     * The expanded talent universe, cached and regenerated only when its
     * seed changes or there was no cache to begin with.
     */
    private var cachedField: TalentField? = null

    fun talentField(): TalentField {
        val seed = getCurrent().talentState.seed
        val cached = cachedField
        // The cache is keyed only on the seed, so an equal seed always reuses the field that was
        // already generated.
        if (cached != null && cached.seed == seed) return cached
        val fresh = TalentUniverseEngine.generateField(seed)
        cachedField = fresh
        return fresh
    }

    /**
     * User clicks a node on the expanded talent universe. Only possible once
     * a stance is active and max stage 100 is reached. Returns the engine's
     * result, or null when nothing was selected; the state update itself goes
     * through [MutableStateFlow.update].
     */
    fun selectTalent(nodeId: String): TalentUniverseEngine.SelectionResult? {
        var result: TalentUniverseEngine.SelectionResult? = null
        _gameState.update { current ->
            result = null
            // These two gates match isUniverseUnlocked. When either one fails, the state is left
            // as it was and the result stays null.
            if (current.talentTreeState.activeStance == ActiveStance.NONE) return@update current
            if (current.playerMaxStage < TalentUniverseEngine.UNIVERSE_UNLOCK_STAGE) return@update current
            val field = talentField()
            val selection = TalentUniverseEngine.select(field, current.talentState, nodeId, current.playerMaxStage)
            result = selection
            // A null selection keeps the state as it was. Otherwise only talentState is replaced.
            if (selection == null) current else current.copy(talentState = selection.newState)
        }
        return result
    }

    /** Whether the expanded universe is open: a stance is active and the
     * player's max stage is at least 100. */
    fun isUniverseUnlocked(state: PlayerProfileState = getCurrent()): Boolean {
        return state.talentTreeState.activeStance != ActiveStance.NONE && state.playerMaxStage >= TalentUniverseEngine.UNIVERSE_UNLOCK_STAGE
    }

    /** Whether a Big Bang can be generated for [state]. */
    fun canGenerateBigBang(state: PlayerProfileState = getCurrent()): Boolean {
        return isUniverseUnlocked(state) && TalentUniverseEngine.canBigBang(talentField(), state.talentState, state.playerMaxStage)
    }

    /** Generate a Big Bang. Returns `true` if it fired. The state change
     *  runs through [MutableStateFlow.update] for atomicity. */
    fun generateBigBang(): Boolean {
        var fired = false
        _gameState.update { current ->
            if (!canGenerateBigBang(current)) return@update current
            fired = true
            current.copy(talentState = TalentUniverseEngine.generateBigBang(current.talentState))
        }
        return fired
    }

    /** Last talent tree state aggregated, and its bonuses. */
    private var cachedTreeState: TalentTreeState? = null
    private var cachedTreeBonuses: TalentBonuses? = null

    /** Sum of the universe grants and the talent tree's flat grants for [statId]. */
    private fun talentBonus(state: PlayerProfileState, statId: GameStatId): Double {
        var field = cachedField
        // The seed comes from the state passed in, not from getCurrent(), so bonuses for any state
        // use that state's field. This refreshes the shared cache just as talentField() does.
        if (field == null || field.seed != state.talentState.seed) {
            field = TalentUniverseEngine.generateField(state.talentState.seed)
            cachedField = field
        }
        val universe = TalentUniverseEngine.totalStatGrants(field, state.talentState)[statId] ?: 0.0
        return universe + (treeBonuses(state).flatStatGrants[statId] ?: 0.0)
    }

    @Synchronized
    private fun treeBonuses(state: PlayerProfileState): TalentBonuses {
        val ts = state.talentTreeState
        val cached = cachedTreeState
        // cachedTreeState is written only together with cachedTreeBonuses, so a match (structural
        // equality) means the stored bonuses were aggregated from an equal tree state.
        if (cached == ts) return cachedTreeBonuses!!
        val fresh = TalentEngine.aggregate(ts)
        // Bonuses are stored before the state they belong to, so a matching cachedTreeState never
        // points at bonuses that have not been written yet.
        cachedTreeBonuses = fresh
        cachedTreeState = ts
        return fresh
    }

    /**
     * Allocates a point into [nodeId] of the talent tree. Gating is done
     * inside [TalentEngine.allocate]; the state changes only when it returns
     * a different tree state.
     */
    fun allocateTalent(nodeId: String) {
        _gameState.update { current ->
            val allocated = TalentEngine.allocate(
                current.talentTreeState,
                nodeId,
                maxStage = current.playerMaxStage,
                level = current.playerStats.level,
            )
            // Identity comparison: an allocation that changes nothing hands back the same
            // instance, so current is returned as-is and no new state is built.
            if (allocated === current.talentTreeState) current else current.copy(talentTreeState = allocated)
        }
    }

    fun respecTalents() {
        _gameState.update { current ->
            current.copy(
                talentTreeState = TalentEngine.respec(current.talentTreeState)
            )
        }
    }

    fun selectStance(stance: ActiveStance) {
        _gameState.update { current ->
            current.copy(
                talentTreeState = TalentEngine.selectStance(current.talentTreeState, stance)
            )
        }
    }

    fun purchaseAscensionPerk(statId: GameStatId) {
        // A short crystal balance leaves the state unchanged, and the caller is not told.
        _gameState.update { current ->
            val cost = AscensionEngine.calculatePerkUpgradeCost(current.ascensionState, statId)
            if (current.crystalBalance >= cost) {
                current.copy(
                    crystalBalance = current.crystalBalance - cost,
                    ascensionState = AscensionEngine.purchasePerkUpgrade(current.ascensionState, statId)
                )
            } else {
                current
            }
        }
    }

    fun enhanceItem(item: EquipmentItem): EnhanceOutcome {
        // update may run this lambda more than once when another writer changes the state first,
        // so every branch sets outcome again and the last run decides what is returned.
        var outcome: EnhanceOutcome = EnhanceOutcome.Failed("Item not found.")
        // Looks the item up by id in the current state, inventory first and then equipped slots,
        // so the level and costs come from the latest copy rather than the caller's.
        _gameState.update { current ->
            val fresh = current.inventoryItems.firstOrNull { it.id == item.id }
                ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            if (fresh == null) {
                outcome = EnhanceOutcome.Failed("Item not found.")
                current
            } else if (fresh.enhancementLevel >= fresh.maxEnhancementLevel) {
                outcome = EnhanceOutcome.Failed("Already at max enhancement (+${fresh.maxEnhancementLevel}).")
                current
            } else {
                val goldCost = InfinityValue.of(fresh.calculateUpgradeCostGold())
                val shardCost = InfinityValue.of(fresh.calculateUpgradeCostShards())
                val gemCost = InfinityValue.of(fresh.calculateUpgradeCostTransmuteGems())
                if (current.goldBalance >= goldCost &&
                    current.shardBalance >= shardCost &&
                    current.transmuteGemsBalance >= gemCost
                ) {
                    // The balances were already checked against the costs; if the evaluator still
                    // rejects them, the state stays unchanged and its message is reported.
                    val upgraded = try {
                        EquipmentStatEvaluator.upgradeEnhancementLevel(
                            item = fresh,
                            goldBalance = current.goldBalance.toDouble(),
                            shardBalance = current.shardBalance.toDouble(),
                            transmuteGemsBalance = current.transmuteGemsBalance.toDouble()
                        )
                    } catch (e: InsufficientMaterialsException) {
                        outcome = EnhanceOutcome.Failed(e.message ?: "Insufficient materials!")
                        return@update current
                    }
                    // The same id may sit in both the inventory and a slot, so both are replaced,
                    // and stats and power points are rebuilt from the new slots.
                    val newEquipped = current.equippedSlots.mapValues { (_, eq) ->
                        if (eq?.id == fresh.id) upgraded else eq
                    }
                    val newStats = EquipmentStatEvaluator.aggregateEquippedStats(
                        newEquipped, current.playerMaxStage
                    )
                    outcome = EnhanceOutcome.Success(upgraded)
                    current.copy(
                        inventoryItems = current.inventoryItems.map {
                            if (it.id == fresh.id) upgraded else it
                        },
                        equippedSlots = newEquipped,
                        aggregateStats = newStats,
                        equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(newStats),
                        goldBalance = current.goldBalance - goldCost,
                        shardBalance = current.shardBalance - shardCost,
                        transmuteGemsBalance = current.transmuteGemsBalance - gemCost
                    )
                } else {
                    outcome = EnhanceOutcome.Failed("Insufficient materials!")
                    current
                }
            }
        }
        return outcome
    }

    fun rerollItemSubstats(item: EquipmentItem): ReforgeOutcome {
        var outcome: ReforgeOutcome = ReforgeOutcome.Failed("Item not found.")
        // As with enhanceItem, this lambda may rerun, so outcome is reassigned on every path.
        _gameState.update { current ->
            val fresh = current.inventoryItems.firstOrNull { it.id == item.id }
                ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            if (fresh == null) {
                outcome = ReforgeOutcome.Failed("Item not found.")
                return@update current
            }
            val rollable = fresh.normalizedSubstats
            // Locked substats are not rerolled, so an item whose substats are all locked has
            // nothing left to change and is refused like one with no substats.
            if (rollable.isEmpty() || rollable.all { it.locked }) {
                outcome = ReforgeOutcome.Failed(
                    if (rollable.isEmpty()) "This item has no substats to reforge."
                    else "Every substat is locked — unlock one to reforge."
                )
                return@update current
            }
            val cost = InfinityValue.of(fresh.reforgeCostShards())
            if (current.shardBalance < cost) {
                // toInt drops any fraction of the cost in the message.
                outcome = ReforgeOutcome.Failed("Need ${fresh.reforgeCostShards().toInt()} shards to reforge.")
                return@update current
            }
            val rerolled = EquipmentStatEvaluator.rerollSubstats(fresh)
            val newEquipped = current.equippedSlots.mapValues { (_, eq) ->
                if (eq?.id == fresh.id) rerolled else eq
            }
            val newStats = EquipmentStatEvaluator.aggregateEquippedStats(
                newEquipped, current.playerMaxStage
            )
            outcome = ReforgeOutcome.Success(rerolled)
            current.copy(
                inventoryItems = current.inventoryItems.map {
                    if (it.id == fresh.id) rerolled else it
                },
                equippedSlots = newEquipped,
                aggregateStats = newStats,
                equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(newStats),
                shardBalance = current.shardBalance - cost
            )
        }
        return outcome
    }

    /**
     * Auto-reroll a single item's substats until [plan]'s targets are met, the
     * budget runs out, or [maxAttempts] / the [shouldStop] signal halts it.
     * The reroll loop runs on a snapshot of the item; the shards spent are
     * settled once against the live state AFTER the loop.
     *
     * The plan's budget is also CLAMPED to the player's current shard balance,
     * so the run stops as soon as the wallet can no longer cover another tick.
     */
    fun rerollItemSubstatsBatch(
        item: EquipmentItem,
        plan: RollPlan,
        maxAttempts: Int,
        shouldStop: () -> Boolean,
    ): BatchReforgeOutcome {
        val current = _gameState.value
        val fresh = current.inventoryItems.find { it.id == item.id }
            ?: current.equippedSlots.values.firstOrNull { it?.id == item.id }
            ?: return BatchReforgeOutcome.Failed("Item not found.")

        // Never promise the optimizer more shards than the player owns.
        val walletShards = current.shardBalance.toDouble()
        // A non-finite balance, such as an infinite wallet, becomes Double.MAX_VALUE, so minOf
        // leaves the plan's own budget in charge instead of capping it to infinity or NaN.
        val affordable = if (walletShards.isFinite()) walletShards else Double.MAX_VALUE
        val affordablePlan = plan.copy(
            budgetShards = minOf(plan.normalised().budgetShards, affordable),
        )

        // This runs outside the state update, on the snapshot `fresh`. The live state can change
        // meanwhile, which is why the item and balance are checked again when settling.
        val outcome = rerollUntil(
            item = fresh,
            plan = affordablePlan,
            costPerAttempt = { it.reforgeCostShards() },
            shouldStop = shouldStop,
            maxAttempts = maxAttempts,
            reroll = { draft -> EquipmentStatEvaluator.rerollSubstats(draft) },
        )

        // With zero attempts nothing was spent, so state is left untouched and the unchanged item
        // is reported as a success.
        if (outcome.attempts == 0) {
            return BatchReforgeOutcome.Success(
                item = outcome.item,
                stop = outcome.stop,
                attempts = 0,
                spentShards = 0.0,
            )
        }

        // Settle the shards once for the entire run.
        val totalCost = InfinityValue.of(outcome.spent)
        // update can run its lambda more than once, so every branch reassigns result and the last
        // run's value is returned.
        var result: BatchReforgeOutcome = BatchReforgeOutcome.Failed("Item not found.")
        _gameState.update { state ->
            val live = state.inventoryItems.find { it.id == fresh.id }
                ?: state.equippedSlots.values.firstOrNull { it?.id == fresh.id }
            // If the item was removed during the run, nothing is charged and the rerolled item is
            // thrown away.
            if (live == null) {
                result = BatchReforgeOutcome.Failed("Item not found.")
                return@update state
            }
            // If the item was changed during the run, nothing is charged and the rerolled copy is
            // thrown away, so the live item's changes are kept.
            if (live != fresh) {
                result = BatchReforgeOutcome.Failed("Item changed during the run.")
                return@update state
            }
            // The balance may have dropped since the snapshot. The whole run is then rejected and
            // its rerolls discarded; it is never partly charged.
            if (state.shardBalance < totalCost) {
                result = BatchReforgeOutcome.Failed("Not enough shards to settle this run.")
                return@update state
            }
            // The slot map is rebuilt first so the aggregate and power points below are computed
            // from the rerolled item.
            val nextEquipped = state.equippedSlots.mapValues { (_, equipped) ->
                if (equipped?.id == live.id) outcome.item else equipped
            }
            val nextStats = EquipmentStatEvaluator.aggregateEquippedStats(nextEquipped, state.playerMaxStage)
            result = BatchReforgeOutcome.Success(
                item = outcome.item,
                stop = outcome.stop,
                attempts = outcome.attempts,
                spentShards = outcome.spent,
            )
            state.copy(
                shardBalance = state.shardBalance - totalCost,
                inventoryItems = state.inventoryItems.map {
                    // The item is replaced wherever its id appears, whether in inventory, in an
                    // equipped slot, or both.
                    if (it.id == live.id) outcome.item else it
                },
                equippedSlots = nextEquipped,
                aggregateStats = nextStats,
                equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(nextStats),
            )
        }

        return result
    }

    /** Toggle the lock on substat [substatIndex]. */
    fun toggleSubstatLock(itemId: String, substatIndex: Int) {
        _gameState.update { state ->
            val item = state.inventoryItems.find { it.id == itemId }
                ?: state.equippedSlots.values.firstOrNull { it?.id == itemId }
                ?: return@update state
            // The index refers to normalizedSubstats, and that whole normalized list is written
            // back as the item's substats.
            val substats = item.normalizedSubstats
            // An unknown item or an out-of-range index leaves state unchanged with no signal.
            if (substatIndex !in substats.indices) return@update state
            val newSubstats = substats.toMutableList()
            newSubstats[substatIndex] =
                newSubstats[substatIndex].copy(locked = !newSubstats[substatIndex].locked)
            val updatedItem = item.copy(substats = newSubstats)
            state.copy(
                inventoryItems = state.inventoryItems.map { if (it.id == itemId) updatedItem else it },
                equippedSlots = state.equippedSlots.mapValues { (_, eq) ->
                    if (eq?.id == itemId) updatedItem else eq
                },
            )
        }
    }

    /** Level up one substat by spending gems of matching tier. */
    fun levelUpSubstat(itemId: String, substatIndex: Int): SubstatLevelOutcome {
        // update may retry this lambda, so each exit path sets outcome again.
        var outcome: SubstatLevelOutcome = SubstatLevelOutcome.Failed("Item not found.")
        _gameState.update { state ->
            val item = state.inventoryItems.find { it.id == itemId }
                ?: state.equippedSlots.values.firstOrNull { it?.id == itemId }
                ?: run {
                    outcome = SubstatLevelOutcome.Failed("Item not found.")
                    return@update state
                }
            val substats = item.normalizedSubstats
            if (substatIndex !in substats.indices) {
                outcome = SubstatLevelOutcome.Failed("No such substat.")
                return@update state
            }
            val sub = substats[substatIndex]
            val tier = SubstatLeveling.gemTier(sub.rarity)
            // The cost is priced from the current level, before the increment below.
            val cost = SubstatLeveling.levelUpCost(sub.rarity, sub.substatLevel)
            val balance = gemBalanceFor(state, tier)
            if (balance < InfinityValue.of(cost.toDouble())) {
                // toInt drops any fraction of the cost in this message.
                outcome = SubstatLevelOutcome.Failed("Need ${cost.toInt()} ${gemTierName(tier)} gems.")
                return@update state
            }
            val newSubstat = sub.copy(substatLevel = sub.substatLevel + 1)
            val newSubstats = substats.toMutableList().also { it[substatIndex] = newSubstat }
            val updatedItem = item.copy(substats = newSubstats)
            val nextEquipped = state.equippedSlots.mapValues { (_, eq) ->
                if (eq?.id == itemId) updatedItem else eq
            }
            val nextStats =
                EquipmentStatEvaluator.aggregateEquippedStats(nextEquipped, state.playerMaxStage)
            outcome = SubstatLevelOutcome.Success(updatedItem, newSubstat.substatLevel)
            // Only the wallet whose tier matches is debited; the others subtract ZERO. For
            // example, an EPIC cost of 5 lowers epiciteBalance by 5 and leaves the other three
            // unchanged.
            state.copy(
                rariteBalance = state.rariteBalance - gemSpend(tier, StarlightCoreRarity.RARE, cost.toDouble()),
                epiciteBalance = state.epiciteBalance - gemSpend(tier, StarlightCoreRarity.EPIC, cost.toDouble()),
                legoneBalance = state.legoneBalance - gemSpend(tier, StarlightCoreRarity.LEGENDARY, cost.toDouble()),
                pristoneBalance = state.pristoneBalance - gemSpend(tier, StarlightCoreRarity.PRISMATIC, cost.toDouble()),
                inventoryItems = state.inventoryItems.map { if (it.id == itemId) updatedItem else it },
                equippedSlots = nextEquipped,
                aggregateStats = nextStats,
                equippedPowerPoints = EquipmentStatEvaluator.calculateEquippedPowerPoints(nextStats),
            )
        }
        return outcome
    }

    private fun gemSpend(tier: StarlightCoreRarity, wallet: StarlightCoreRarity, cost: Double): InfinityValue =
        if (tier == wallet) InfinityValue.of(cost) else InfinityValue.ZERO

    private fun gemBalanceFor(state: PlayerProfileState, tier: StarlightCoreRarity): InfinityValue = when (tier) {
        StarlightCoreRarity.RARE -> state.rariteBalance
        StarlightCoreRarity.EPIC -> state.epiciteBalance
        StarlightCoreRarity.LEGENDARY -> state.legoneBalance
        StarlightCoreRarity.PRISMATIC -> state.pristoneBalance
    }

    /**
     * These short labels appear only in the failure message.
     */
    private fun gemTierName(tier: StarlightCoreRarity): String = when (tier) {
        StarlightCoreRarity.RARE -> "RAR"
        StarlightCoreRarity.EPIC -> "EPI"
        StarlightCoreRarity.LEGENDARY -> "LEG"
        StarlightCoreRarity.PRISMATIC -> "PRI"
    }

    fun levelUpSymbiotic(itemId: String, levelsToUnlock: Int): SymbioticLevelOutcome {
        while (true) {
            val current = _gameState.value
            // Bag items are searched before equipped slots. When the state is rebuilt, both places
            // are updated by id.
            val item = current.inventoryItems.find { it.id == itemId }
                ?: current.equippedSlots.values.find { it?.id == itemId }
                ?: return SymbioticLevelOutcome.Failed("Item not found.")
            if (!item.isSymbiotic) return SymbioticLevelOutcome.Failed("Item is not Symbiotic.")
            val max = SymbioticLeveling.availablePendingLevels(item, current.playerMaxStage)
            if (max <= 0) return SymbioticLevelOutcome.Failed("Max stage level () already unlocked.")
            // A request below 1 still unlocks one level, and one above max is clamped, e.g. 10
            // requested with max 3 unlocks 3. The max <= 0 return above keeps this range
            // non-empty, which coerceIn requires.
            val actual = levelsToUnlock.coerceIn(1, max)
            val tier = SymbioticLeveling.gemTier(item.rarity)
            val cost = SymbioticLeveling.levelUpCost(item.symbioticUnlockedLevel, actual)
            if (gemBalanceFor(current, tier) < InfinityValue.of(cost)) {
                return SymbioticLevelOutcome.Failed("Need   gems.")
            }
            val updated = item.copy(symbioticUnlockedLevel = item.symbioticUnlockedLevel + actual)
            // Stats and power points are rebuilt from the equipped slots alone, even when the item
            // was found only in the bag.
            val newSlots = current.equippedSlots.mapValues { (_, equipped) ->
                if (equipped?.id == itemId) updated else equipped
            }
            val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
            val pts = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
            // Every balance passes through gemSpend with the item's tier and that balance's
            // rarity, and gemSpend decides which balance is debited.
            val newState = current.copy(
                inventoryItems = current.inventoryItems.map { if (it.id == itemId) updated else it },
                equippedSlots = newSlots,
                aggregateStats = summary,
                equippedPowerPoints = pts,
                rariteBalance = current.rariteBalance - gemSpend(tier, StarlightCoreRarity.RARE, cost),
                epiciteBalance = current.epiciteBalance - gemSpend(tier, StarlightCoreRarity.EPIC, cost),
                legoneBalance = current.legoneBalance - gemSpend(tier, StarlightCoreRarity.LEGENDARY, cost),
                pristoneBalance = current.pristoneBalance - gemSpend(tier, StarlightCoreRarity.PRISMATIC, cost)
            )
            // compareAndSet succeeds only if no other write replaced the state since it was read.
            // Otherwise the loop re-reads and re-checks item, level and gem balance, so gems are
            // never spent against a stale snapshot.
            if (_gameState.compareAndSet(current, newState)) {
                // The reported level is the item's total: base level plus all unlocked symbiotic
                // levels.
                return SymbioticLevelOutcome.Success(updated, updated.baseLevel + updated.symbioticUnlockedLevel)
            }
        }
    }

    /**
     * Crafts one mod core from 100 fragments. Returns false if fragments are insufficient.
     * Atomically CAS's the state so concurrent callers don't double-spend.
     */
    fun craftModCore(modId: EquipmentModId): Boolean {
        while (true) {
            val current = _gameState.value
            val fragments = current.modFragments[modId] ?: 0
            if (fragments < TransmutationEngine.FRAGMENTS_PER_MOD_CORE) return false
            val newFragments = current.modFragments.toMutableMap().apply {
                // For example, 250 fragments become 150 and the core count rises by one. An exact
                // 100 leaves a zero entry rather than removing the key.
                this[modId] = fragments - TransmutationEngine.FRAGMENTS_PER_MOD_CORE
            }
            val newCores = current.modCores.toMutableMap().apply {
                this[modId] = (this[modId] ?: 0) + 1
            }
            val newState = current.copy(modFragments = newFragments, modCores = newCores)
            if (_gameState.compareAndSet(current, newState)) return true
            // CAS failed — another writer beat us; retry from fresh state.
        }
    }

    /**
     * Fills an unlocked, empty socket with one of the player's crafted mod cores.
     * Returns false if: no cores owned, item/socket not found, socket locked, or socket occupied.
     * CAS-retry pattern — safe against concurrent callers.
     */
    fun socketModCore(itemId: String, socketIndex: Int, modId: EquipmentModId): Boolean {
        while (true) {
            val current = _gameState.value
            val coreCount = current.modCores[modId] ?: 0
            if (coreCount < 1) return false
            val bagItem = current.inventoryItems.find { it.id == itemId }
            val equippedItem = current.equippedSlots.values.find { it?.id == itemId }
            val target: EquipmentItem = bagItem ?: equippedItem ?: return false
            if (socketIndex !in target.sockets.indices) return false
            val socket = target.sockets[socketIndex]
            if (!socket.isUnlocked || socket.isFilled) return false
            val newSocket = socket.copy(modCore = modId)
            val newSockets = target.sockets.toMutableList().also { it[socketIndex] = newSocket }
            val updated = target.copy(sockets = newSockets)
            val newCoreMap = current.modCores.toMutableMap().also {
                val remaining = coreCount - 1
                // A count reaching zero drops the key. Readers treat an absent key as zero, so
                // this agrees with craftModCore, which leaves a zero entry.
                if (remaining > 0) it[modId] = remaining else it.remove(modId)
            }
            // Only equipped items feed equippedStats, so a bag item changes without a stat
            // recompute.
            val newState = if (bagItem != null) {
                current.copy(
                    inventoryItems = current.inventoryItems.map { if (it.id == itemId) updated else it },
                    modCores = newCoreMap
                )
            } else {
                val newSlots = current.equippedSlots.mapValues { (_, e) -> if (e?.id == itemId) updated else e }
                val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
                val pts = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
                current.copy(
                    equippedSlots = newSlots,
                    aggregateStats = summary,
                    equippedPowerPoints = pts,
                    modCores = newCoreMap
                )
            }
            if (_gameState.compareAndSet(current, newState)) return true
            // CAS failed — another writer beat us; retry from fresh state.
        }
    }
    /**
     * Socket a Star Core of type [starCore] into socket [socketIndex] of [itemId].
     * Requires: the core has at least level 1 in the Starlight Forge, socket is unlocked and empty,
     * and no socket across all items already holds the same starCore type.
     * Returns true on success. CAS-safe.
     */
    fun socketStarCore(itemId: String, socketIndex: Int, starCore: StarlightCoreType): Boolean {
        while (true) {
            val current  = _gameState.value
            val coreLvl  = current.starlightForge.coreLevels[starCore] ?: 0
            if (coreLvl < 1) return false
            // Check no other socket already has this core type.
            val allSockets = (current.inventoryItems + current.equippedSlots.values.filterNotNull())
                .flatMap { it.sockets }
            // This scan covers every socket in the bag and in equipped slots, including the
            // target's own. It runs before the target is looked up, so a type already placed
            // anywhere fails even for an unknown item.
            if (allSockets.any { it.starCore == starCore }) return false
            val bagItem      = current.inventoryItems.find { it.id == itemId }
            val equippedItem = current.equippedSlots.values.find { it?.id == itemId }
            val target       = bagItem ?: equippedItem ?: return false
            if (socketIndex !in target.sockets.indices) return false
            val socket = target.sockets[socketIndex]
            if (!socket.isUnlocked || socket.isFilled) return false
            val newSocket  = socket.copy(starCore = starCore)
            val newSockets = target.sockets.toMutableList().also { it[socketIndex] = newSocket }
            val updated    = target.copy(sockets = newSockets)
            // The forge level is only checked, never reduced. A star core is limited by the
            // uniqueness rule rather than consumed.
            val newState = if (bagItem != null) {
                current.copy(inventoryItems = current.inventoryItems.map {
                    if (it.id == itemId) updated else it
                })
            } else {
                val newSlots = current.equippedSlots.mapValues { (_, e) ->
                    if (e?.id == itemId) updated else e
                }
                val summary = EquipmentStatEvaluator.aggregateEquippedStats(newSlots, current.playerMaxStage)
                val pts     = EquipmentStatEvaluator.calculateEquippedPowerPoints(summary)
                current.copy(equippedSlots = newSlots, aggregateStats = summary, equippedPowerPoints = pts)
            }
            if (_gameState.compareAndSet(current, newState)) return true
        }
    }

    // This file shows part of the GameRepository class. This part handles unsocketing
    // Aether cores, guild membership and gold contributions, bank deposits and withdrawals,
    // and marketplace listings, all applied to the shared player profile state.
    // Members used here but declared in other parts of the class:
    // private val _gameState: MutableStateFlow<PlayerProfileState>
    // val current: PlayerProfileState
    // private fun takeItems(state: PlayerProfileState, ids: Set<String>): Pair<PlayerProfileState, List<EquipmentItem>>
    // fun spendCurrency(gold: Double, ...): Boolean (the three further Double amounts have defaults)
    // fun settleMarketplaceSales(nowEpochMs: Long = System.currentTimeMillis()): List<PlayerListing>

    fun unsocketCore(itemId: String, socketIndex: Int): Boolean {
        // MutableStateFlow.update can run this lambda more than once when another write lands
        // first, so every branch sets success and only the last run decides the return value.
        var success = false
        _gameState.update { state ->
            val resolvedItem = state.inventoryItems.find { it.id == itemId } 
                ?: state.equippedSlots.values.find { it?.id == itemId }
            
            // A negative or out-of-range socket index leaves the state unchanged and returns
            // false, the same as an unknown item id.
            if (resolvedItem != null && socketIndex >= 0 && socketIndex < resolvedItem.sockets.size) {
                val socket = resolvedItem.sockets[socketIndex]
                if (socket.isFilled) {
                    val removedCoreId = socket.modCore
                    val wipedSocket = socket.copy(
                        modCore = null,
                        starCore = null,
                    )
                    
                    val updatedSockets = resolvedItem.sockets.toMutableList().also { it[socketIndex] = wipedSocket }
                    val updatedItem = resolvedItem.copy(sockets = updatedSockets)
                    success = true
                    
                    // Return the removed core back into the player's core counts
                    val updatedCores = if (removedCoreId != null) {
                        // A core id missing from the map counts as 0, so the first returned core
                        // gives a count of 1.
                        state.modCores.toMutableMap().also { 
                            val current = it[removedCoreId] ?: 0
                            it[removedCoreId] = current + 1 
                        }
                    } else {
                        state.modCores
                    }

                    // Inventory is searched first, so an item id present in both inventory and an
                    // equipped slot is only changed in the inventory.
                    if (state.inventoryItems.any { it.id == itemId }) {
                        val updatedInv = state.inventoryItems.map { if (it.id == itemId) updatedItem else it }
                        state.copy(inventoryItems = updatedInv, modCores = updatedCores)
                    } else {
                        val updatedEquipped = state.equippedSlots.mapValues { if (it.value?.id == itemId) updatedItem else it.value }
                        
                        // Recalculate the equipped stats and power for the changed item
                        val aggregateStats = EquipmentStatEvaluator.aggregateEquippedStats(updatedEquipped, state.playerMaxStage)
                        // Only the equipped path refreshes aggregateStats and
                        // equippedPowerPoints, so both caches stay in step with equippedSlots.
                        val assembledPower = EquipmentStatEvaluator.calculateEquippedPowerPoints(aggregateStats)
                        
                        state.copy(
                            equippedSlots = updatedEquipped, 
                            modCores = updatedCores,
                            aggregateStats = aggregateStats, 
                            equippedPowerPoints = assembledPower 
                        )
                    }
                } else state
            } else state
        }
        return success
    }

    // Alias for unsocketCore
    fun unsocketModCore(itemId: String, socketIndex: Int): Boolean = unsocketCore(itemId, socketIndex)

    /**
     * Guild membership: join and leave.
     */
    fun joinGuild(guildId: String, name: String, tag: String, rank: String = "MEMBER") {
        _gameState.update { state ->
            state.copy(
                guildId = guildId,
                guildName = name,
                guildTag = tag,
                guildRank = rank
            )
        }
    }

    fun leaveGuild() {
        _gameState.update { state ->
            state.copy(
                guildId = null,
                guildName = null,
                guildTag = null,
                guildRank = null,
                guildContributionPoints = 0.0 // Contribution points are wiped on leave.
            )
        }
    }

    /**
     * Contributes gold to the player's guild if the player belongs to a guild.
     * Returns true if successful, false if the amount is not positive, gold is insufficient or not in a guild.
     */
    fun contributeGoldToGuild(goldAmount: Double): Boolean {
        // Zero, negative and unaffordable amounts and guildless players are rejected before any
        // gold moves. These checks read current outside the update that changes the state.
        if (goldAmount <= 0.0) return false
        if (current.goldBalance < InfinityValue.of(goldAmount)) return false
        if (current.guildId == null) return false // Not in a guild
        
        // Deduct gold from the player's gold balance
        if (!spendCurrency(goldAmount)) return false
        
        // Add to the player's guild contribution points
        _gameState.update { state ->
            state.copy(
                guildContributionPoints = state.guildContributionPoints + goldAmount
            )
        }
        // Points rise one for one with gold, so contributing 250.0 gold adds 250.0 points.
        return true
    }

    /**
     * Moves an inventory item into the bankEquipment collection if the bank has room.
     */
    fun depositToBank(item: EquipmentItem): Boolean {
        var success = false
        // As with the other update lambdas here, the flag is set in every branch because the
        // lambda may rerun.
        _gameState.update { state ->
            if (state.bankEquipment.size >= state.maxBankCapacity) {
                success = false
                state
            } else {
                // Matching is by id only. The item passed in is the one stored in the bank, not
                // the inventory copy.
                val inInvItems = state.inventoryItems.any { it.id == item.id }
                
                if (inInvItems) {
                    success = true
                    val updatedInv = state.inventoryItems.filter { it.id != item.id }
                    // Removal from inventory and addition to the bank happen in one copy, so the
                    // item is never held in both or in neither.
                    return@update state.copy(
                        inventoryItems = updatedInv,
                        bankEquipment = state.bankEquipment + item
                    )
                }
                success = false
                state
            }
        }
        return success
    }

    fun withdrawFromBank(item: EquipmentItem): Boolean {
        var success = false
        // A full inventory refuses the withdrawal even when the item is in the bank.
        _gameState.update { state ->
            if (state.inventoryItems.size >= state.maxInventoryCapacity) {
                success = false
                state
            } else {
                val isInBank = state.bankEquipment.any { it.id == item.id }
                if (isInBank) {
                    success = true
                    val updatedBank = state.bankEquipment.filter { it.id != item.id }
                    return@update state.copy(
                        bankEquipment = updatedBank,
                        inventoryItems = state.inventoryItems + item
                    )
                }
                success = false
                state
            }
        }
        return success
    }

    /**
     * Buys a marketplace item, subject to the current gold balance and free inventory slots.
     * Returns true if the transaction completed successfully.
     */
    fun buyMarketplaceItem(item: EquipmentItem, priceGold: Double): Boolean {
        if (priceGold <= 0.0) return false
        if (current.goldBalance < InfinityValue.of(priceGold)) return false
        if (current.inventoryItems.size >= current.maxInventoryCapacity) return false

        // Only add the item once the gold has actually been spent
        return if (spendCurrency(priceGold)) {
            // Reached only when spendCurrency returned true, so a failed charge never adds the
            // item.
            _gameState.update { state ->
                state.copy(
                    inventoryItems = state.inventoryItems + item
                )
            }
            true
        } else false
    }

    fun listItemForSale(itemId: String, priceGold: Double): Boolean {
        if (priceGold <= 0.0) return false
        var listed = false
        _gameState.update { state ->
            // Remove the item from the player's holdings
            val (afterTake, retrievedItems) = takeItems(state, setOf<String>(itemId))
            
            // An empty result from takeItems means the player does not hold the id, and the
            // original state is kept.
            val deducted = retrievedItems.firstOrNull()
            if (deducted == null) {
                listed = false
                return@update state
            }
            
            // The listing id is built from the item id, so item "sw_01" gives listing
            // "listing_sw_01".
            val updatedListings = state.activeListings + PlayerListing(
                id = "listing_${deducted.id}",
                item = deducted,
                priceGold = InfinityValue.of(priceGold),
                listedAtEpochMs = System.currentTimeMillis()
            )
            
            listed = true
            // The inventory comes from afterTake, so the item leaves the holdings in the same write
            // that lists it, without banking its fragments or cores. activeListingsCount is kept
            // equal to the list size.
            state.copy(
                inventoryItems = afterTake.inventoryItems,
                activeListingsCount = updatedListings.size,
                activeListings = updatedListings
            )
        }
        return listed
    }

    fun cancelListing(listingId: String): Boolean {
        var cancelled = false
        // The listing is only found by its listing id, not by item id.
        _gameState.update { state ->
            val targetListing = state.activeListings.find { it.id == listingId }
            if (targetListing == null) {
                cancelled = false
                return@update state
            }
            
            // Verify bag space before withdrawing
            if (state.inventoryItems.size >= state.maxInventoryCapacity) {
                cancelled = false
                return@update state
            }
            
            cancelled = true
            val updatedListings = state.activeListings.filter { it.id != listingId }
            
            // The listing is removed and its item returned in one copy. With a full bag the
            // listing stays active.
            state.copy(
                inventoryItems = state.inventoryItems + targetListing.item,
                activeListingsCount = updatedListings.size,
                activeListings = updatedListings
            )
        }
        return cancelled
    }

    /** Outcome of [consumeFish]. */
    enum class FishSpend {
        SPENT,
        NO_SUCH_FISH,
        DEPOT_SHORT,
    }

    /**
     * Settle the player's listings through [MarketplaceEngine] at [nowEpochMs].
     * Credits the net proceeds to the goldbag, records them as earned currency
     * and adds them to the lifetime marketplace earnings.
     *
     * Returns the settled listings so the caller can emit a sale announcement /
     * toast. A settled listing is removed from [PlayerProfileState.activeListings].
     */
    fun settleMarketplaceSales(nowEpochMs: Long = System.currentTimeMillis()): List<PlayerListing> {
        var sold: List<PlayerListing> = emptyList()
        // The update lambda can run more than once when another writer gets in first, and only the
        // last run is committed. So every branch reassigns sold, and the block has no other side
        // effects.
        _gameState.update { state ->
            if (state.activeListings.isEmpty()) {
                // Reset on purpose: an earlier, discarded run of the lambda may have set sold to a
                // non-empty list.
                sold = emptyList()
                state
            } else {
                val settlement =
                    MarketplaceEngine.settlePlayerSales(state.activeListings, nowEpochMs)
                sold = settlement.soldListings
                // Nothing sold means the snapshot is returned unchanged, so no balance or
                // statistic moves.
                if (settlement.soldListings.isEmpty()) {
                    state
                } else {
                    state.copy(
                        activeListings = settlement.activeListings,
                        activeListingsCount = settlement.activeListings.size,
                        goldBalance = state.goldBalance.plus(settlement.netProceedsGold),
                        characterStatistics =
                            state.characterStatistics.recordCurrencyEarned(
                                settlement.netProceedsGold,
                            ),
                        marketplaceSalesGoldEarned =
                            state.marketplaceSalesGoldEarned
                                .plus(settlement.netProceedsGold),
                    )
                }
            }
        }
        return sold
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Resource depot
    //
    //  Every mutator below is a single atomic StateFlow update so concurrent
    //  callers can never double-spend or lose a deposit. Reads are plain
    //  snapshot accessors over [getCurrent].
    // ────────────────────────────────────────────────────────────────────────

    /** Current depot snapshot (read-only view onto the live profile). */
    fun getDepot(): ResourceDepot = getCurrent().depot

    /** Weight held of a single [resource] (an [InfinityValue]). */
    fun depotBalance(resource: Resource): InfinityValue = getCurrent().depot.balanceOf(resource)

    /** Total stock of a [resource] as reported by the depot. */
    fun depotStock(resource: Resource): InfinityValue {
        val state = getCurrent()
        return state.depot.totalStock(resource)
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Gem balances
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Credit [gems] (a gem → amount map) to the matching gem balances as a single
     * atomic update. Resources of any other kind are ignored; non-positive amounts
     * are skipped. An empty map is ignored.
     */
    fun creditGems(gems: Map<Resource, Double>) {
        if (gems.isEmpty()) return
        _gameState.update { state ->
            var merged = state
            for ((resource, amount) in gems) {
                // Zero and negative amounts never reduce a gem balance.
                if (amount <= 0.0) continue
                val credit = InfinityValue.of(amount)
                merged =
                    when (resource.kind) {
                        ResourceKind.GEM_RARITE -> merged.copy(rariteBalance = merged.rariteBalance.plus(credit))

                        ResourceKind.GEM_EPICITE -> merged.copy(epiciteBalance = merged.epiciteBalance.plus(credit))

                        ResourceKind.GEM_LEGONE -> merged.copy(legoneBalance = merged.legoneBalance.plus(credit))

                        ResourceKind.GEM_PRISTONE -> merged.copy(pristoneBalance = merged.pristoneBalance.plus(credit))

                        else -> merged // not a gem — ignored
                    }
            }
            merged
        }
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Side-game depot
    //
    //  Every mutator is one atomic StateFlow update; reads are snapshot accessors
    //  over [getCurrent]. Weights are [InfinityValue].
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Stock gathered resource [drops] (resource → raw weight). Gem drops are
     * credited to the gem balances through [creditGems]; every other drop goes
     * into the depot under the cap [capFor] returns for it. Returns the total
     * overflow that did not fit (zero when everything fit).
     */
    fun depositResources(
        drops: Map<Resource, Double>,
        capFor: (Resource) -> com.ixralix.core.domain.math.InfinityValue,
    ): com.ixralix.core.domain.math.InfinityValue {
        if (drops.isEmpty()) return com.ixralix.core.domain.math.InfinityValue.ZERO
        // Gem drops bypass the depot caps and credit the gem balances in full.
        val (gemDrops, bankDrops) = drops.entries.partition { it.key.isGem }
        // Gems are committed in their own update before the depot update below. The two writes are
        // separate, not one atomic step.
        if (gemDrops.isNotEmpty()) creditGems(gemDrops.associate { it.key to it.value })
        // An all-gem deposit has no overflow because gems are credited in full.
        if (bankDrops.isEmpty()) return com.ixralix.core.domain.math.InfinityValue.ZERO
        val bankableDrops = bankDrops.associate { it.key to it.value }
        var overflowTotal = com.ixralix.core.domain.math.InfinityValue.ZERO
        _gameState.update { state ->
            var depot = state.depot
            var overflowSum =
                com.ixralix.core.domain.math.InfinityValue
                    .ZERO
            for ((res, amount) in bankableDrops) {
                // capFor is called inside the update, so it can run again on a retry and should
                // return the same cap each time.
                val result = depot.deposit(res, amount, capFor(res))
                depot = result.depot
                overflowSum = overflowSum.plus(result.overflow)
            }
            // Assigned rather than accumulated, so a retried run does not count overflow twice.
            overflowTotal = overflowSum
            state.copy(depot = depot)
        }
        return overflowTotal
    }

    /**
     * Spend [cost] from the depot under the profile's spend policy.
     * Returns whether the full cost was paid; on false nothing was deducted.
     */
    fun spendResources(cost: com.ixralix.core.domain.sidegames.ResourceCost): Boolean {
        // An empty cost counts as paid without touching state.
        if (cost.isEmpty) return true
        var paid = false
        _gameState.update { state ->
            val next = state.depot.spend(cost, state.depotSpendPolicy)
            // A null from spend means the cost could not be covered under the policy, and the
            // depot is left as it was.
            if (next == null) {
                paid = false
                state
            } else {
                paid = true
                state.copy(depot = next)
            }
        }
        return paid
    }

    /** Whether the depot can cover [cost] without mutating state. */
    fun canAffordResources(cost: Map<Resource, Double>): Boolean = getCurrent().depot.canAfford(cost, getCurrent().depotSpendPolicy)

    // ────────────────────────────────────────────────────────────────────────
    //  Fishing pantry
    // ────────────────────────────────────────────────────────────────────────

    /**
     * Stock freshly caught fish into the persistent pantry, returning the deposit
     * outcome. When fish are salvaged, the salvage gold is credited to the goldbag
     * and recorded as earned currency.
     */
    fun stockFish(
        catch: List<CaughtFish>,
        capacity: Int,
    ): FishStock.Deposit {
        // Built from a snapshot taken before the update. It is only returned unchanged when the
        // catch is empty.
        var outcome = FishStock.Deposit(getCurrent().fishPantry, emptyList(), emptyList())
        if (catch.isEmpty()) return outcome
        _gameState.update { state ->
            val deposit = state.fishPantry.addAll(catch, capacity)
            // A retry of the lambda overwrites this, so the returned outcome matches the committed
            // pantry.
            outcome = deposit
            // No salvage means no gold and no earned-currency record, only the new pantry.
            if (deposit.salvaged.isEmpty()) {
                state.copy(fishPantry = deposit.stock)
            } else {
                val salvageGold = InfinityValue.of(deposit.salvageGold)
                state.copy(
                    fishPantry = deposit.stock,
                    goldBalance = state.goldBalance.plus(salvageGold),
                    // Salvage gold counts as earned currency.
                    characterStatistics =
                        state.characterStatistics.recordCurrencyEarned(salvageGold),
                )
            }
        }
        return outcome
    }

    /**
     * Consume [fish] from the pantry and pay [cost] from the depot atomically.
     * Returns [FishSpend.SPENT] when the fish was present and the cost was
     * covered; otherwise NOTHING is consumed (fish stays in the pantry, nothing
     * is deducted) and the reason is returned.
     */
    fun consumeFish(
        fish: CaughtFish,
        cost: com.ixralix.core.domain.sidegames.ResourceCost,
    ): FishSpend {
        // Every branch below sets result, so this default never survives a run of the lambda.
        var result = FishSpend.SPENT
        _gameState.update { state ->
            val afterFish = state.fishPantry.remove(fish)
            when {
                afterFish == null -> {
                    result = FishSpend.NO_SUCH_FISH
                    state
                }

                // With nothing to pay, the depot is not consulted and only the fish is removed.
                cost.isEmpty -> {
                    result = FishSpend.SPENT
                    state.copy(fishPantry = afterFish)
                }

                else -> {
                    val afterDepot = state.depot.spend(cost, state.depotSpendPolicy)
                    if (afterDepot == null) {
                        result = FishSpend.DEPOT_SHORT
                        // Returning the old state also drops the fish removal in afterFish, so the
                        // pantry and depot change together or not at all.
                        state // nothing deducted — fish stays too
                    } else {
                        result = FishSpend.SPENT
                        state.copy(fishPantry = afterFish, depot = afterDepot)
                    }
                }
            }
        }
        return result
    }

    // ────────────────────────────────────────────────────────────────────────
    //  Zone skill
    // ────────────────────────────────────────────────────────────────────────

    /** Snapshot of [zone]'s per-zone skill (a default skill if untouched). */
    fun zoneSkill(zone: com.ixralix.core.domain.sidegames.ResourceZone): com.ixralix.core.domain.sidegames.zones.ZoneSkill =
        getCurrent().zoneSkills[zone] ?: com.ixralix.core.domain.sidegames.zones.ZoneSkill(
            zone,
        )

    /**
     * Grant [amount] raw XP to [zone]'s skill without settling any other
     * side-game state; non-positive amounts are no-ops.
     */
    fun addZoneSkillXp(
        zone: com.ixralix.core.domain.sidegames.ResourceZone,
        amount: Double,
    ) {
        if (amount <= 0.0) return
        _gameState.update { state ->
            val currentSkill = state.zoneSkills[zone] ?: com.ixralix.core.domain.sidegames.zones.ZoneSkill(zone)
            // Map plus replaces the zone's entry, creating it from a default skill on first XP.
            state.copy(zoneSkills = state.zoneSkills + (zone to currentSkill.addXp(amount)))
        }
    }

    /**
     * One settlement tick for [zone] given the training [stats] and the elapsed
     * [seconds], applied atomically through settleZoneInto. Returns the
     * [ResourceZoneEngine.Settlement]; for non-positive [seconds] nothing changes
     * and an empty settlement over the current depot and skill is returned.
     */
    fun settleZone(
        zone: com.ixralix.core.domain.sidegames.ResourceZone,
        stats: com.ixralix.core.domain.sidegames.SideGameStatBus.ActivityStats,
        seconds: Double,
        masteryLevel: Int,
        randomSupplier: () -> Double,
    ): com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine.Settlement {
        // This placeholder reflects the depot and skill as they were before any update. It is
        // returned only for non-positive seconds.
        var outcome =
            com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine.Settlement(
                depot = getCurrent().depot,
                skill = zoneSkill(zone),
                produced = emptyMap(),
                heldBackByCap =
                    com.ixralix.core.domain.math.InfinityValue
                        .ZERO,
                specialDrops = emptyMap(),
            )
        // Zero or negative elapsed time never settles, so randomSupplier is not called.
        if (seconds <= 0.0) return outcome
        _gameState.update { state ->
            val (nextState, result) =
                settleZoneInto(
                    state = state,
                    zone = zone,
                    activityStats = stats,
                    seconds = seconds,
                    masteryLevel = masteryLevel,
                    randomSupplier = randomSupplier,
                )
            // Set on each run of the lambda, so the returned settlement belongs to the committed
            // state.
            outcome = result
            nextState
        }
        return outcome
    }

    /*
     * This part of the GameRepository class covers buff granting and pruning,
     * stat and score resolution, mastery tracking and zone settlement.
     * Members used here but declared elsewhere in the class:
     *
     *   private val _gameState: MutableStateFlow<PlayerProfileState>
     *   val current: PlayerProfileState
     *   private fun treeBonuses(state: PlayerProfileState): TalentBonuses
     */

    /**
     * Settles `seconds` of one zone: stores the new depot and zone skill,
     * credits the settled stardust to the astral state and folds the gem
     * yields into the balances.
     */
    private fun settleZoneInto(
        state: PlayerProfileState,
        zone: ResourceZone,
        activityStats: SideGameStatBus.ActivityStats,
        seconds: Double,
        masteryLevel: Int,
        randomSupplier: () -> Double
    ): Pair<PlayerProfileState, ResourceZoneEngine.Settlement> {
        // A zone without a stored skill settles from a fresh ZoneSkill. That skill is then written
        // back into zoneSkills by the copy below.
        val skill = state.zoneSkills[zone] ?: ZoneSkill(zone)
        val settlement = ResourceZoneEngine.settle(
            zone = zone,
            skill = skill,
            stats = activityStats,
            seconds = seconds,
            depot = state.depot,
            masteryLevel = masteryLevel,
            maxStage = state.accountLifetimeMaxStage,
            randomSupplier = randomSupplier,
            storage = state.storageLevels,
        )
        // Depot, skill, stardust and all four gem balances are applied in a single copy, so a
        // settlement lands either completely or not at all in the returned state.
        val updated = state.copy(
            depot = settlement.depot,
            zoneSkills = state.zoneSkills + (zone to settlement.skill),
            astralState = AstralEngine.earnStardust(
                InfinityValue.of(settlement.stardust),
                state.astralState
            ),
            rariteBalance = state.rariteBalance.plus(
                gemCredit(settlement, ResourceKind.GEM_RARITE)
            ),
            epiciteBalance = state.epiciteBalance.plus(
                gemCredit(settlement, ResourceKind.GEM_EPICITE)
            ),
            legoneBalance = state.legoneBalance.plus(
                gemCredit(settlement, ResourceKind.GEM_LEGONE)
            ),
            pristoneBalance = state.pristoneBalance.plus(
                gemCredit(settlement, ResourceKind.GEM_PRISTONE)
            ),
        )
        // The settlement is returned alongside the state so callers can inspect its touched lines
        // and yields.
        return updated to settlement
    }

    /** Lines touched by this settlement whose stock is now being throttled
     * (throttle factor below 1 against the line's soft cap). */
    private fun throttledLines(
        settlement: ResourceZoneEngine.Settlement,
        masteryLevel: Int,
        maxStage: Int,
        storage: StorageLevels
    ): List<Resource.StockLine> = settlement.touchedLines.filter { line ->
        val stock = settlement.depot.totalStock(line)
        val softCap = ResourceDepot.softCapFor(line, masteryLevel, maxStage, storage)
        // A throttle factor below 1.0 marks the line as throttled. A factor of exactly 1.0 does
        // not.
        ResourceDepot.throttleFor(stock, softCap) < 1.0
    }

    /** Total gem units a settlement's yields add to one ledger kind. */
    private fun gemCredit(settlement: ResourceZoneEngine.Settlement, kind: ResourceKind): InfinityValue {
        var total = 0.0
        for ((resource, units) in settlement.gems) {
            // Only positive yields of the requested kind count, so zero or negative entries never
            // reduce a balance. For example, rarite 3.0, rarite -1.0 and epicite 2.0 give a rarite
            // credit of 3.0.
            if (resource.kind == kind && units > 0.0) total += units
        }
        // When nothing positive was found, the ZERO constant is used instead of wrapping 0.0.
        return if (total > 0.0) InfinityValue.of(total) else InfinityValue.ZERO
    }

    // --- Active buff state ---------------------------------------------

    /**
     * Grants [buff] to the active or a parked character, immutably, and
     * returns the merge outcome. An unknown character gets an empty outcome
     * and the state stays unchanged.
     */
    fun grantBuff(
        characterId: String,
        buff: ActiveBuff,
        nowEpochMs: Long = System.currentTimeMillis()
    ): ActiveBuffs.Grant {
        var outcome = ActiveBuffs.Grant(ActiveBuffs.EMPTY, landed = false)
        // MutableStateFlow.update may run this lambda more than once if another writer commits
        // first. The outcome is reset at the start of each attempt, so the value returned is the
        // grant from the attempt that was committed, not a stale one.
        _gameState.update { state ->
            outcome = ActiveBuffs.Grant(ActiveBuffs.EMPTY, landed = false)
            when {
                characterId == state.activeCharacterId -> {
                    outcome = state.activeBuffs.grantWithOutcome(buff, nowEpochMs)
                    state.copy(activeBuffs = outcome.buffs)
                }
                state.parkedCharacters.containsKey(characterId) -> {
                    val parked = state.parkedCharacters.getValue(characterId)
                    outcome = parked.activeBuffs.grantWithOutcome(buff, nowEpochMs)
                    state.copy(
                        parkedCharacters = state.parkedCharacters +
                            (characterId to parked.copy(activeBuffs = outcome.buffs))
                    )
                }
                else -> state
            }
        }
        // For an unknown character, this is the empty grant with landed set to false.
        return outcome
    }

    /**
     * Drops expired buffs from the active character and every parked
     * character. The state changes only when something was pruned.
     */
    fun pruneBuffs(nowEpochMs: Long = System.currentTimeMillis()) {
        _gameState.update { state ->
            val activePruned = state.activeBuffs.prune(nowEpochMs)
            val parkedPruned = state.parkedCharacters.mapValues { (_, parked) ->
                val pruned = parked.activeBuffs.prune(nowEpochMs)
                // Identity, not equality, decides whether anything expired. This relies on prune
                // returning the same instance when nothing was dropped, so an untouched parked
                // character keeps its instance.
                if (pruned !== parked.activeBuffs) parked.copy(activeBuffs = pruned) else parked
            }
            // Because unchanged entries keep their instances, any reference mismatch means at
            // least one parked character lost a buff.
            val parkedChanged = parkedPruned.any { (id, p) -> state.parkedCharacters[id] !== p }
            // Returning the same state object when nothing expired avoids building a new profile
            // on every periodic prune.
            if (activePruned === state.activeBuffs && !parkedChanged) {
                state
            } else {
                state.copy(
                    activeBuffs = activePruned,
                    parkedCharacters = parkedPruned
                )
            }
        }
    }

    /** The buffs of [characterId] (empty if the character is neither
     * active nor parked). */
    fun buffsFor(characterId: String): ActiveBuffs {
        // A single snapshot is read so that the active id and its buffs come from the same state.
        val state = current
        return when {
            characterId == state.activeCharacterId -> state.activeBuffs
            else -> state.parkedCharacters[characterId]?.activeBuffs ?: ActiveBuffs.EMPTY
        }
    }

    // ------------------------------------------------------------------
    // Combat Resolution
    // ------------------------------------------------------------------

    /**
     * Resolves [live] through every boost layer: the equipped aggregate
     * (with active buffs applied when [withBuffs]), ascension, talents,
     * collectibles, astral nodes, relics, perks and finally the equipped
     * pet's passive bonuses.
     */
    fun resolveStats(
        live: CharacterStats,
        nowEpochMs: Long = System.currentTimeMillis(),
        withBuffs: Boolean = true,
        state: PlayerProfileState = current
    ): CharacterStats {
        // Without buffs, the plain equipped aggregate is used, even if buffs are active.
        val aggregate: EquippedStatsAggregate = if (withBuffs) {
            state.activeBuffs.applyTo(state.aggregateStats, nowEpochMs)
        } else {
            state.aggregateStats
        }
        val baseResolved = CharacterStatsResolver.resolve(
            live,
            aggregate,
            AscensionEngine.ascensionCombatMultiplier(state.ascensionState.totalCrystalsEarned),
            mergedTalentBonuses(state),
            CollectiblesEngine.collectionBonuses(state.collectibles, state.shinyCollectibles),
            AstralEngine.getAstralBonuses(state.astralState.unlockedNodeRanks),
            SkillsRelicsEngine.relicStatMultipliers(
                state.equippedRelics,
                state.collectibles,
                state.shinyCollectibles
            ),
            AscensionEngine.perkStatMultipliers(state.ascensionState)
        )
        // An unset or unknown pet id gives a null definition. The pet layer is applied last, after
        // every other multiplier.
        val definition: PetDefinition? = state.equippedPetId?.let { PetCatalog.getByIdOrNull(it) }
        return PetCombatEngine.applyPassiveBonuses(baseResolved, definition)
    }

    /** Side-game stats derived from the player's fully resolved, buffed stats. */
    fun activityStats(
        nowEpochMs: Long = System.currentTimeMillis(),
        luckEffectMultiplier: Double = 1.0,
        state: PlayerProfileState = current
    ): SideGameStatBus.ActivityStats =
        SideGameStatBus.resolve(
            resolveStats(state.playerStats, nowEpochMs, true, state),
            luckEffectMultiplier
        )

    /**
     * Talent universe stat grants merged with the talent tree's flat stat
     * grants. The generated field is cached by seed.
     */
    private fun mergedTalentBonuses(state: PlayerProfileState): Map<GameStatId, Double> {
        // The field is regenerated only when the seed changes. Any other talent-state change
        // reuses the cached field, and totalStatGrants reads allocations from state.talentState.
        val field = cachedField?.takeIf { it.seed == state.talentState.seed }
            ?: TalentUniverseEngine.generateField(state.talentState.seed)
                .also { cachedField = it }
        val talentGrants = TalentUniverseEngine.totalStatGrants(field, state.talentState)
        val treeGrants = treeBonuses(state).flatStatGrants
        // When one side is empty, the other map is returned as is, without being copied.
        if (treeGrants.isEmpty()) return talentGrants
        if (talentGrants.isEmpty()) return treeGrants
        val merged = talentGrants.toMutableMap()
        // Grants for the same stat are added together. For example, talent {A: 0.1} and tree {A:
        // 0.05, B: 2} merge to {A: 0.15, B: 2}.
        treeGrants.forEach { (stat, value) -> merged[stat] = (merged[stat] ?: 0.0) + value }
        return merged
    }

    // ============================================================
    // Side Games
    // ============================================================

    /** The mastery track for [activity], or a fresh one. */
    fun masteryTrack(activity: ActivityId): MasteryTrack =
        current.masteryTracks[activity] ?: MasteryTrack(activity)

    /**
     * Awards side-game mastery XP: levels the track, banks the earned
     * crystals and shards (also into the ascension total and the character
     * statistics) and, for fishing, updates the rod rack, all in one atomic
     * update. No-op for non-positive amounts.
     */
    fun awardMasteryXp(activity: ActivityId, amount: Double): MasteryTrack.Gain {
        // Non-positive amounts return the current track with zero rewards, and no state update
        // happens.
        if (amount <= 0.0) return MasteryTrack.Gain(masteryTrack(activity), 0, InfinityValue.ZERO, InfinityValue.ZERO)
        var outcome = MasteryTrack.Gain(masteryTrack(activity), 0, InfinityValue.ZERO, InfinityValue.ZERO)
        // The lambda may be retried, so outcome is overwritten on every attempt and ends as the
        // gain that was actually stored.
        _gameState.update { state ->
            val track = state.masteryTracks[activity] ?: MasteryTrack(activity)
            val gain = track.addXp(amount)
            outcome = gain
            state.copy(
                masteryTracks = state.masteryTracks + (activity to gain.track),
                toolRack = if (activity == ActivityId.FISHING) {
                    // Rods are checked against the level after this gain, so a level-up in the
                    // same award can earn a rod.
                    RodProgression.rodsEarnedAt(state.toolRack, gain.track.level)
                } else {
                    state.toolRack
                },
                crystalBalance = state.crystalBalance.plus(gain.crystals),
                shardBalance = state.shardBalance.plus(gain.shards),
                ascensionState = state.ascensionState.copy(
                    totalCrystalsEarned = state.ascensionState.totalCrystalsEarned.plus(gain.crystals)
                ),
                // Mastery-earned currency counts in the character statistics too.
                characterStatistics = state.characterStatistics.recordCurrencyEarned(
                    shards = gain.shards, astralCrystals = gain.crystals
                )
            )
        }
        return outcome
    }

    fun activityHighScore(activity: ActivityId): ActivityHighScore =
        current.activityHighScores[activity] ?: ActivityHighScore(activity)

    /**
     * Records a side-game score. Returns whether it beat the stored high
     * score.
     */
    fun recordActivityScore(activity: ActivityId, score: Double, label: String): Boolean {
        var beaten = false
        // beaten is set on every attempt, so it matches the committed state even when update
        // retries.
        _gameState.update { state ->
            val current = state.activityHighScores[activity] ?: ActivityHighScore(activity)
            // Here current is the stored high score for this activity, which shadows the
            // repository's current state.
            val challenge = current.challenge(score, label)
            beaten = challenge.beaten
            if (!challenge.beaten) state else state.copy(
                activityHighScores = state.activityHighScores + (activity to challenge.highScore)
            )
        }
        return beaten
    }

    /**
     * Nested outcome types and enums for batch reforging, enhancing, reforging,
     * substat levelling, symbiotic levelling, looting and fish spending.
     */

    // region reforge

    sealed interface BatchReforgeOutcome {
        /**
         * Success records the stop that ended the batch, how many attempts ran and the shards
         * spent, held as a Double.
         */
        data class Success(
            val item: EquipmentItem,
            val stop: RollStop,
            val attempts: Int,
            val spentShards: Double,
        ) : BatchReforgeOutcome
        /**
         * Failure carries only a reason text and no item.
         */
        data class Failed(val reason: String) : BatchReforgeOutcome
    }

    // endregion

    /**
     * Each outcome is sealed, so a when over it is exhaustive with just Success and Failed.
     */
    sealed interface EnhanceOutcome {
        data class Success(val item: EquipmentItem) : EnhanceOutcome
        data class Failed(val reason: String) : EnhanceOutcome
    }

    sealed interface SymbioticLevelOutcome {
        /**
         * The new level is returned beside the updated item.
         */
        data class Success(val item: EquipmentItem, val newLevel: Int) : SymbioticLevelOutcome
        data class Failed(val reason: String) : SymbioticLevelOutcome
    }

    sealed interface ReforgeOutcome {
        data class Success(val item: EquipmentItem) : ReforgeOutcome
        data class Failed(val reason: String) : ReforgeOutcome
    }

    sealed interface SubstatLevelOutcome {
        data class Success(val item: EquipmentItem, val newLevel: Int) : SubstatLevelOutcome
        data class Failed(val reason: String) : SubstatLevelOutcome
    }
}
