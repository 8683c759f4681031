package com.ixralix.feature.sidegames.fishing

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.fishing.BaitTiers
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.fishing.FishingCast
import com.ixralix.core.domain.sidegames.fishing.FishingMath
import com.ixralix.core.domain.sidegames.fishing.RodProgression
import com.ixralix.core.domain.sidegames.fishing.RodTier
import com.ixralix.core.domain.sidegames.tools.ToolCraftRefusal
import com.ixralix.core.domain.sidegames.tools.ToolCraftRefusalException
import com.ixralix.core.domain.sidegames.tools.ToolKind
import com.ixralix.core.domain.sidegames.tools.ToolRack
import com.ixralix.core.domain.sidegames.tools.ToolRefusal
import com.ixralix.core.domain.sidegames.tools.ToolRefusalException
import kotlin.random.Random
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * The fishing screen. Routes intents into the [FishingCast] machine and the game
 * repository, and mirrors the account's fishing mastery, rods and bait into the state.
 *
 *  - Casting, biting and reeling are driven by [FishingCast]; each `Tick` advances it.
 *  - The stats a cast was begun with are kept for the whole line.
 *  - A landed catch is only banked while the account is loaded and not locked out.
 */
class FishingViewModel(
    private val gameRepository: GameRepository,
    private val isLockedOut: Flow<Boolean>,
    private val randomSupplier: () -> Double = { Random.nextDouble() },
) : AndroidBaseViewModel<FishingState, FishingIntent, FishingEffect>(FishingState()) {

    /** Stats captured at cast time. Held for the whole line. */
    private var castStats: SideGameStatBus.ActivityStats? = null

    init {
        observeAccount()
    }

    private fun observeAccount() {
        viewModelScope.launch {
            // toolRack and activeCharacterId are not read by project, but they are part of Inputs
            // so a change in who holds which rod gets past distinctUntilChanged and re-runs the
            // repository rod lookups.
            combine(
                gameRepository.gameState,
                gameRepository.isHydrated,
                isLockedOut,
            ) { profile, hydrated, locked ->
                Inputs(
                    isHydrated = hydrated,
                    isLocked = locked,
                    track = profile.masteryTracks[ActivityId.FISHING],
                    record = profile.activityHighScores[ActivityId.FISHING],
                    depot = profile.depot,
                    toolRack = profile.toolRack,
                    activeCharacterId = profile.activeCharacterId,
                    stats = gameRepository.activityStats(state = profile),
                )
            }.distinctUntilChanged().map { inputs ->
                project(inputs)
            }.collect { projection ->
                updateState { current ->
                    current.copy(
                        isReady = projection.isHydrated,
                        isLocked = projection.isLocked,
                        masteryLevel = projection.masteryLevel,
                        // Default to the best rod the fisher may use. Once they have
                        // picked one themselves, their pick stands.
                        rod = if (current.hasChosenRod) current.rod else projection.defaultRod,
                        rodOptions = projection.rodOptions,
                        // A pending take is dropped once nobody else holds that rod.
                        pendingRodTake = current.pendingRodTake?.takeIf { pending ->
                            projection.rodOptions.any {
                                // The confirm survives only while some option for that rod still
                                // lists a claimer; once the rod is free, the take has nothing to
                                // confirm.
                                it.rod == pending.rod && it.claimedBy != null
                            }
                        },
                        // A lure no longer held is no longer selected.
                        bait = current.bait?.takeIf { chosen ->
                            projection.baitOptions.any { it.bait == chosen }
                        },
                        baitOptions = projection.baitOptions,
                        masteryProgress = projection.masteryProgress,
                        record = projection.record,
                        idleGoldPerHour = projection.idleGoldPerHour,
                        idleRatePercent = projection.idleRatePercent,
                    )
                }
            }
        }
    }

    private fun project(inputs: Inputs): Projection {
        val track = inputs.track
        // With no fishing track yet, the fisher is treated as mastery level 1 with zero progress.
        val level = track?.level ?: 1
        val rodOptions = FishingRods.optionsFor(level) { tier ->
            gameRepository.toolHeldByOther(ToolKind.ROD, RodProgression.toolTier(tier))
        }
        val best = FishingRods.heldBest(gameRepository.heldTool(ToolKind.ROD))
        // With no stored record, an empty fishing record stands in, so the idle yield is quoted
        // from its score.
        val record = inputs.record ?: ActivityHighScore(ActivityId.FISHING)
        val baitOptions = inputs.depot.stacksOf(ResourceKind.BAIT)
            .map { (bait, held) -> BaitOption(bait = bait, held = held) }
            .sortedBy { it.bait.tier }
        return Projection(
            isHydrated = inputs.isHydrated,
            isLocked = inputs.isLocked,
            masteryLevel = level,
            defaultRod = best,
            rodOptions = rodOptions,
            masteryProgress = track?.levelProgress ?: 0.0,
            record = record,
            idleGoldPerHour = FishingMath.idleGoldYield(
                bestCatchScore = record.score,
                stats = inputs.stats,
                seconds = SECONDS_PER_HOUR,
            ),
            idleRatePercent = FishingMath.idleYieldRate(inputs.stats).modifierPercent,
            baitOptions = baitOptions,
        )
    }

    override fun processIntent(intent: FishingIntent) {
        // A mutation click closes any open confirm.
        if (intent !is FishingIntent.TakeRod &&
            intent !is FishingIntent.ConfirmRodTake &&
            intent !is FishingIntent.Tick &&
            currentState.pendingRodTake != null
        ) {
            // Tick is exempt because it arrives every frame and would close the confirm the moment
            // it opened; TakeRod and ConfirmRodTake are the confirm's own steps.
            updateState { it.copy(pendingRodTake = null) }
        }
        when (intent) {
            is FishingIntent.Tick -> tick(intent.deltaSeconds)
            is FishingIntent.PressWater -> pressWater()
            is FishingIntent.ReleaseWater -> updateState { it.copy(isReeling = false) }
            is FishingIntent.SelectRod -> selectRod(intent.rod)
            is FishingIntent.SelectBait -> selectBait(intent.bait)
            is FishingIntent.CraftRod -> craftRod(intent.rod)
            is FishingIntent.TakeRod -> askToTakeRod(intent.rod)
            is FishingIntent.ConfirmRodTake -> confirmRodTake()
            is FishingIntent.CancelRodTake -> updateState { it.copy(pendingRodTake = null) }
            is FishingIntent.DismissResult -> updateState { it.copy(result = null) }
            is FishingIntent.EndSession -> endSession()
        }
    }

    /**
     * End the session. Bring the rod home, empty the creel, and put the fisher on the
     * default rod for the mastery they have reached.
     */
    private fun endSession() {
        // hasChosenRod goes back to false, so the next account emission may replace this rod with
        // the best one held.
        updateState { current ->
            val home = FishingRods.best(current.masteryLevel)
            current.copy(
                cast = FishingCast(rod = home),
                isReeling = false,
                rod = home,
                hasChosenRod = false,
                creel = emptyList(),
                result = null,
            )
        }
    }

    // ------------------------------------------------------------------ cast loop

    private fun pressWater() {
        when (currentState.cast.phase) {
            FishingCast.Phase.IDLE -> beginCast()
            // A tap while biting sets the hook and starts the reel in one step.
            FishingCast.Phase.BITING -> updateState { current ->
                current.copy(cast = current.cast.onTap(), isReeling = true)
            }
            FishingCast.Phase.REELING -> updateState { it.copy(isReeling = true) }
            // Taps do nothing in these phases.
            FishingCast.Phase.CASTING, FishingCast.Phase.WAITING, FishingCast.Phase.LANDED -> Unit
        }
    }

    /**
     * Throw the line.
     *
     * The chosen rod is assigned to this character first. If that fails, the pick moves
     * to the best rod this character still holds and the cast goes ahead with it. The
     * chosen bait is spent here too; without it the cast goes out unbaited.
     */
    private fun beginCast() {
        val state = currentState
        // Checked before any rod is assigned or bait spent, so a refused cast costs nothing.
        mutationGuard(state)?.let { message(it); return }

        val assigned = gameRepository.assignTool(
            ToolKind.ROD,
            RodProgression.toolTier(state.rod),
        )
        // On failure the cast still goes ahead. If the best rod still held is the same rod,
        // nothing changes and no message is shown.
        if (assigned.isFailure) {
            val fallback = FishingRods.heldBest(gameRepository.heldTool(ToolKind.ROD))
            if (fallback != state.rod) {
                updateState { it.copy(rod = fallback, hasChosenRod = false) }
                message("Someone else took the ${state.rod.displayName}. Casting with the ${fallback.displayName}.")
            }
        }

        // Tier 1 is what an unbaited cast goes out with.
        var baitTier = 1
        state.bait?.let { bait ->
            val paid = gameRepository.spendResources(ResourceCost.handPicked(bait, 1.0))
            if (paid) {
                baitTier = BaitTiers.tierOf(bait)
            } else {
                updateState { it.copy(bait = null) }
                message("Out of ${bait.displayName}. Casting unbaited.")
            }
        }

        // Read after the rod is assigned and the bait is spent, so the stats reflect the tackle
        // actually in use.
        val stats = activityStats()
        castStats = stats
        // Reads it.rod rather than state.rod, so a fallback rod chosen above is the one cast.
        updateState {
            it.copy(
                cast = FishingCast.begin(
                    rod = it.rod,
                    baitTier = baitTier,
                    stats = stats,
                    randomSupplier = randomSupplier,
                ),
                isReeling = false,
                result = null,
            )
        }
    }

    private fun tick(deltaSeconds: Double) {
        val state = currentState
        // An idle line and a zero or negative delta leave the state untouched.
        if (state.cast.phase == FishingCast.Phase.IDLE || deltaSeconds <= 0.0) return
        // Reuse the cast-time stats for the whole line. They do not move mid-fight.
        val stats = castStats ?: activityStats()
        val advance = state.cast.tick(
            deltaSeconds = deltaSeconds,
            reeling = state.isReeling,
            stats = stats,
            randomSupplier = randomSupplier,
        )

        // A fight that runs too long lets the fish go. The line is reset with the same
        // rod and bait tier.
        if (advance.state.phase == FishingCast.Phase.REELING && advance.state.fightSeconds >= MAX_FIGHT_SECONDS) {
            updateState {
                it.copy(
                    cast = FishingCast(rod = it.rod, baitTier = advance.state.baitTier),
                    isReeling = false,
                    result = CastResult.FishRan,
                )
            }
            // The event from this tick is dropped once the fish has run.
            return
        }

        when (advance.event) {
            // Landing uses the same stats the fight ran with.
            FishingCast.Event.LANDED -> resolveLanding(advance.state, stats)
            FishingCast.Event.MISSED_HOOK -> updateState {
                it.copy(
                    cast = advance.state,
                    isReeling = false,
                    result = CastResult.MissedHook,
                )
            }
            FishingCast.Event.LINE_SNAPPED -> updateState {
                it.copy(
                    cast = advance.state,
                    isReeling = false,
                    result = CastResult.LineSnapped,
                )
            }
            // These events only move the machine on; no result is shown.
            FishingCast.Event.NONE, FishingCast.Event.CAST_LANDED, FishingCast.Event.BITE ->
                updateState { it.copy(cast = advance.state) }
        }
    }

    /** Roll the catch and bank the global effects. */
    private fun resolveLanding(landed: FishingCast, stats: SideGameStatBus.ActivityStats) {
        val landing = landed.land(stats, randomSupplier)
        if (landing == null) {
            // No fish to land. Go home cleanly.
            updateState { it.copy(cast = FishingCast(rod = it.rod), isReeling = false) }
            return
        }

        // The catch is still shown, but it is only banked while the account passes the
        // same guard as every other mutation.
        val denied = mutationGuard(currentState)
        val awarded = denied == null
        denied?.let(::message)

        // Null when the landing holds no fish, in which case no record is submitted.
        val bestFish = landing.allFish.maxByOrNull { it.catchScore }

        var levelsGained = 0
        var crystals = InfinityValue.ZERO
        var shards = InfinityValue.ZERO
        var recordBeaten = false
        var nutrientsStored = 0.0
        var overflow = emptyList<CaughtFish>()
        var salvageGold = InfinityValue.ZERO

        if (awarded) {
            val progress = gameRepository.awardMasteryXp(
                ActivityId.FISHING,
                landing.masteryXp,
            )
            levelsGained = progress.levelsGained
            crystals = progress.crystals
            shards = progress.shards

            // Level after this award, so a level gained on this catch already raises the stock
            // capacity and the nutrient soft cap.
            val level = progress.track.level
            val lifetime = gameRepository.current.accountLifetimeMaxStage

            // Stock the catch. Whatever does not fit is salvaged for gold.
            val stocked = gameRepository.stockFish(
                catch = landing.allFish,
                capacity = FishStock.capacityFor(
                    masteryLevel = level,
                    maxStage = lifetime,
                ),
            )
            overflow = stocked.salvaged
            salvageGold = InfinityValue.of(stocked.salvageGold)

            // The highest score is the one that gets reported. One record, one label.
            if (bestFish != null) {
                recordBeaten = gameRepository.recordActivityScore(
                    ActivityId.FISHING,
                    bestFish.catchScore,
                    bestFish.recordLabel,
                )
            }

            // Nutrients go into the depot up to its soft cap; only what was accepted
            // is reported.
            if (landing.nutrients > 0.0) {
                val refused = gameRepository.depositResources(
                    mapOf(Resource.NUTRIENTS to landing.nutrients),
                ) { resource ->
                    ResourceDepot.softCapFor(
                        resource = resource,
                        masteryLevel = level,
                        maxStage = lifetime,
                    )
                }
                // Only the accepted share is reported. For example, 10 nutrients with 3 refused
                // reports 7; it never goes below zero.
                nutrientsStored = (landing.nutrients - refused.toDouble()).coerceAtLeast(0.0)
            }
        }

        // New fish go in front and the oldest fall off. For example, 3 new fish on a creel of 11
        // make 14, and the last 2 are dropped to keep 12.
        updateState { current ->
            current.copy(
                cast = landing.state,
                isReeling = false,
                creel = (landing.allFish + current.creel).take(CREEL_LIMIT),
                result = CastResult.Landed(
                    fish = landing.fish,
                    bonusFish = landing.bonusFish,
                    masteryXp = landing.masteryXp,
                    levelsGained = levelsGained,
                    crystals = crystals,
                    shards = shards,
                    nutrients = nutrientsStored,
                    beatRecord = recordBeaten,
                    banked = awarded,
                    salvaged = overflow,
                    salvageGold = salvageGold,
                ),
            )
        }
    }

    // ------------------------------------------------------------------ tackle

    /**
     * Take a rod up. It must be unlocked at the fisher's mastery and assignable to this
     * character; otherwise the reason is shown and nothing changes.
     */
    private fun selectRod(rod: RodTier) {
        val state = currentState
        // Ignored without a message while a line is out.
        if (state.isCasting) return
        mutationGuard(state)?.let { message(it); return }
        if (!FishingRods.isUnlocked(rod, state.masteryLevel)) {
            message("${rod.displayName} opens at fishing mastery ${FishingRods.unlockLevel(rod)}.")
            return
        }

        // A rod that cannot be assigned to this character is refused with the reason.
        val assign = gameRepository.assignTool(ToolKind.ROD, RodProgression.toolTier(rod))
        val refusal = (assign.exceptionOrNull() as? ToolRefusalException)?.refusal
        if (refusal != null) {
            val reason = when (refusal) {
                is ToolRefusal.AllClaimed -> {
                    val holder = gameRepository.toolHeldByOther(
                        ToolKind.ROD,
                        RodProgression.toolTier(rod),
                    )
                    if (holder != null) {
                        "$holder is using the ${rod.displayName}. Craft another one, or move them off it first."
                    } else {
                        "The ${rod.displayName} is already claimed."
                    }
                }
                is ToolRefusal.NotOwned ->
                    "You have not been given a ${rod.displayName} yet."
                is ToolRefusal.Indestructible ->
                    "The ${rod.displayName} cannot be moved."
            }
            message(reason)
            return
        }

        // hasChosenRod keeps account updates from overwriting this pick; any open take confirm is
        // closed.
        updateState { it.copy(rod = rod, hasChosenRod = true, pendingRodTake = null) }
    }

    /**
     * Build a second copy of a rod. Refused while loading, locked out or mid-cast; any
     * refusal from the repository is turned into a message.
     */
    private fun craftRod(rod: RodTier) {
        val state = currentState
        mutationGuard(state)?.let { message(it); return }
        if (state.isCasting) {
            message("Finish this cast first.")
            return
        }

        val crafted = gameRepository.craftRod(rod)
        val refusal = (crafted.exceptionOrNull() as? ToolCraftRefusalException)?.refusal

        // Success needs both no refusal and a successful result.
        if (refusal == null && crafted.isSuccess) {
            message("Built a second ${rod.displayName}. It is yours now.")
            return
        }

        message(
            when (refusal) {
                is ToolCraftRefusal.NoActiveMealEffect ->
                    "You need a meal effect running to build a rod. Cook something first."
                is ToolCraftRefusal.TierNotUnlocked ->
                    "${rod.displayName} opens at fishing mastery ${FishingRods.unlockLevel(rod)}. " +
                        "You cannot build your way past the ladder."
                is ToolCraftRefusal.StarterNeedsNoCraft ->
                    "Everyone can use the ${rod.displayName} already. There is nothing to build."
                is ToolCraftRefusal.MaterialsUnaffordable ->
                    "Not enough material for a second ${rod.displayName}. Nothing was spent."
                is ToolCraftRefusal.GoldShort ->
                    "That costs ${refusal.need.toLong()} gold and you have ${refusal.have.toLong()}."
                // A failure that carries no craft refusal gets this generic message.
                null -> "Could not build a second ${rod.displayName}."
            },
        )
    }

    /** Ask to take a rod up from someone else's hands. Confirmed before it moves. */
    private fun askToTakeRod(rod: RodTier) {
        val state = currentState
        mutationGuard(state)?.let { message(it); return }
        val holder = gameRepository.toolHolder(
            ToolKind.ROD,
            RodProgression.toolTier(rod),
        )
        // With nobody holding the rod there is nothing to confirm, so it goes straight through the
        // normal pick, with that pick's checks.
        if (holder == null) {
            selectRod(rod)
            return
        }
        updateState {
            it.copy(
                pendingRodTake = PendingRodTake(
                    rod = rod,
                    holderName = holder.name,
                    isStationedAtIt = holder.isStationedAtIt,
                ),
            )
        }
    }

    private fun confirmRodTake() {
        val pending = currentState.pendingRodTake ?: return
        // Cleared before the take, so a failed take also closes the confirm and a repeated confirm
        // finds nothing pending.
        updateState { it.copy(pendingRodTake = null) }
        mutationGuard(currentState)?.let { message(it); return }

        val rearranged = gameRepository.takeTool(
            ToolKind.ROD,
            RodProgression.toolTier(pending.rod),
            gameRepository.current.activeCharacterId,
        )
        if (rearranged.isFailure) {
            message("Could not take the ${pending.rod.displayName}.")
            return
        }

        // The taken rod counts as the fisher's own pick.
        updateState { it.copy(rod = pending.rod, hasChosenRod = true) }
        // Null means the take displaced no one.
        val dispossessed = rearranged.getOrNull()
        if (dispossessed == null) {
            message("The ${pending.rod.displayName} is yours.")
        } else {
            // Name the previous holder from the roster, falling back to the name shown
            // in the confirm.
            val name = gameRepository.current.roster
                .firstOrNull { it.id == dispossessed }?.name
                ?: pending.holderName
            message("Took the ${pending.rod.displayName} from $name.")
        }
    }

    private fun selectBait(bait: Resource?) {
        if (currentState.isCasting) return
        // Only bait that is on offer can be chosen.
        if (bait != null && currentState.baitOptions.none { it.bait == bait }) return
        updateState { it.copy(bait = bait) }
    }

    // ------------------------------------------------------------------ guards

    private fun mutationGuard(state: FishingState): String? = when {
        !state.isReady -> "Still loading your account. Try again in a moment."
        state.isLocked -> "This account is being played on another device."
        else -> null
    }

    /** Fishing stats for the account as the repository currently sees it. */
    private fun activityStats() = gameRepository.activityStats()

    private fun message(text: String) {
        // Blank text is never shown.
        if (text.isBlank()) return
        viewModelScope.launch { emitEffect(FishingEffect.ShowMessage(text)) }
    }

    private data class Inputs(
        val isHydrated: Boolean,
        val isLocked: Boolean,
        val track: MasteryTrack?,
        val record: ActivityHighScore?,
        val depot: ResourceDepot,
        val toolRack: ToolRack,
        val activeCharacterId: String,
        val stats: SideGameStatBus.ActivityStats,
    )

    private data class Projection(
        val isHydrated: Boolean,
        val isLocked: Boolean,
        val masteryLevel: Int,
        val defaultRod: RodTier,
        val rodOptions: List<RodOption>,
        val masteryProgress: Double,
        val record: ActivityHighScore,
        val idleGoldPerHour: Double,
        val idleRatePercent: Double,
        val baitOptions: List<BaitOption>,
    )

    private companion object {
        /** Passed to the idle yield so it is quoted per hour. */
        const val SECONDS_PER_HOUR = 3600.0

        /** How many landed fish the creel keeps, newest first. */
        const val CREEL_LIMIT = 12

        /** A reeling fight that lasts this long ends with the fish getting away. */
        const val MAX_FIGHT_SECONDS = 60.0
    }
}
