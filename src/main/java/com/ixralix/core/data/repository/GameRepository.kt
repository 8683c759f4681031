package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.remote.ProfileSerializer
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.TalentBonuses
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.fishing.RodAcquisition
import com.ixralix.core.domain.sidegames.fishing.RodProgression
import com.ixralix.core.domain.sidegames.fishing.RodRecipe
import com.ixralix.core.domain.sidegames.fishing.RodTier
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
import kotlin.math.max

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class GameRepository {

    private companion object {
        /** Scrap shards per level. */
        @Deprecated(
            message = "Deprecated.",
            level = kotlin.DeprecationLevel.WARNING,
        )
        const val SCRAP_SHARDS_PER_LEVEL = 2.0
    }

    /** Cached talent field and tree state. */
    private var cachedField: TalentField? = null
    private var cachedTreeState: TalentTreeState? = null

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

    /** Cached passive [TalentBonuses] of the talent tree. */
    private var cachedTreeBonuses: TalentBonuses = TalentBonuses.EMPTY

    /**
     * This is a snapshot. Another writer may replace it before a caller acts on it, which is why
     * the mutations re-read the state inside update.
     */
    val current: PlayerProfileState get() = _gameState.value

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
                        .recordCurrencyEarned(totalGoldEarned = restored),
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
            context = ToolCraftContext(
                rack = snapshot.toolRack,
                activeBuffs = snapshot.activeBuffs,
                nowEpochMs = nowEpochMs,
                currentBest = RodProgression.toolTier(RodProgression.best(level)),
                materialCost = materials,
                goldCost = rod.goldCost,
                goldOwned = snapshot.goldBalance.toDouble(),
                canAffordMaterials = materials.isEmpty() ||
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
            val fresh = InfinityValue.of(quote.goldCost)
            if (state.goldBalance < fresh) {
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
                goldBalance = state.goldBalance - fresh,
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
        val inRod = when (kind) {
            ToolKind.ROD ->
                row?.location == CharacterLocation.SideGame(ActivityId.FISHING)
            else -> false
        }
        return ToolHolder(characterId = heldById, characterName = name, inSideGame = inRod)
    }

}
