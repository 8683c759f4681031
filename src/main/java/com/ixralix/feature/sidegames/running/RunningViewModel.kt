package com.ixralix.feature.sidegames.running

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.buffs.SideGameBuffs
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.running.HurdleRun
import com.ixralix.core.domain.sidegames.running.RunningMath
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.random.Random

/**
 * The Running side game: a hurdle run that pays out by distance, milestone
 * crystals, mastery and a haste buff.
 *
 * The live run stays in this screen-scoped model.
 */
class RunningViewModel(
    private val gameRepository: GameRepository,
    private val isLockedOut: Flow<Boolean> = flowOf(false),
    private val random: () -> Double = { Random.nextDouble() },
    private val clock: () -> Long = { System.currentTimeMillis() },
    /**
     * Told while a run is in progress, so leaving the surface can warn that it
     * ends the run and banks the distance covered so far.
     */
    private val pendingWorkRegistry: PendingWorkRegistry = PendingWorkRegistry(),
) : AndroidBaseViewModel<RunningState, RunningIntent, RunningEffect>(RunningState()) {

    /** True once the live run has been seen on the Running surface. */
    private var sawRunningSurface: Boolean = false

    /**
     * The reset signal when the live run started. A run that is still standing
     * when this moves is abandoned rather than banked.
     */
    private var resetSignalAtStart: Int = 0

    init {
        resetSignalAtStart = gameRepository.resetSignal.value
        observeAccount()
        observePendingWork()
    }

    /**
     * Declares pending work while a run is in progress and clears it once the
     * run ends.
     */
    private fun observePendingWork() {
        // Only the true/false edge of "a run exists" passes through, so pending work is declared
        // once when a run starts and cleared once when it ends.
        viewModelScope.launch {
            uiState
                .map { it.run != null }
                .distinctUntilChanged()
                .collect { running ->
                    if (running) {
                        pendingWorkRegistry.declare(
                            ActivityId.RUNNING,
                            "A run is in progress. Leaving ends it here and banks the distance you have already covered.",
                        )
                    } else {
                        pendingWorkRegistry.clear(ActivityId.RUNNING)
                    }
                }
        }
    }

    override fun onCleared() {
        // A run still standing when the screen goes away is banked, and its notice is cleared.
        currentState.run?.let { settle(it, RunEnding.RETIRED) }
        pendingWorkRegistry.clear(ActivityId.RUNNING)
        super.onCleared()
    }

    private fun observeAccount() {
        viewModelScope.launch {
            // Any change to the profile, hydration, lockout or reset signal builds a new
            // projection. Identical projections are dropped, so state updates and the live-run
            // check happen once per distinct projection.
            combine(
                gameRepository.gameState,
                gameRepository.isHydrated,
                isLockedOut,
                gameRepository.resetSignal,
            ) { profile, hydrated, locked, resets ->
                project(profile, hydrated, locked, resets)
            }.distinctUntilChanged().collect { projection ->
                updateState {
                    it.copy(
                        isReady = projection.isHydrated,
                        isLocked = projection.isLocked,
                        stats = projection.stats,
                        staminaHeld = projection.staminaHeld,
                        canAffordBoost = projection.canAffordBoost,
                        bestDistance = projection.bestDistance,
                        bestLabel = projection.bestLabel,
                        mastery = projection.mastery,
                        idleCrystalsPerHour = projection.idleCrystalsPerHour,
                    )
                }
                // Every new projection is checked against the live run.
                reconcileLiveRun(projection)
            }
        }
    }

    /**
     * Keeps a live run tied to the account it started on. A reset or a change of
     * character abandons it; leaving the Running surface after the run was seen
     * there settles it as retired.
     */
    internal fun reconcileLiveRun(projection: Projection) {
        val state = currentState
        val run = state.run ?: return
        // A reset or a change of character is checked before the surface, so it abandons the run
        // even while the Running screen is showing.
        if (projection.resetSignal != resetSignalAtStart ||
            projection.activeCharacterId != state.runOwnerId
        ) {
            abandonRun("That run belonged to a different character, so it was not banked.")
            return
        }
        // Being on the Running surface only marks the run as seen and never settles it.
        if (projection.activeSideGame == ActivityId.RUNNING) {
            sawRunningSurface = true
            return
        }
        // Only a run that was seen on the Running surface is settled when the
        // surface changes.
        if (sawRunningSurface) settle(run.retire(), RunEnding.RETIRED)
    }

    /** The run ends without paying. */
    private fun abandonRun(reason: String) {
        updateState {
            // Clearing the owner and the flash along with the run leaves no trace for the next
            // start.
            it.copy(run = null, runOwnerId = "", lastEvent = HurdleRun.Event.NONE, eventFlashRemaining = 0.0)
        }
        message(reason)
    }

    internal data class Projection(
        val isHydrated: Boolean,
        val isLocked: Boolean,
        // The account this projection was read from, so a run can tell one
        // character's ledger from another's.
        val activeCharacterId: String,
        /** The side game currently on screen, if any. */
        val activeSideGame: ActivityId?,
        val resetSignal: Int,
        val stats: SideGameStatBus.ActivityStats,
        val staminaHeld: InfinityValue,
        val canAffordBoost: Boolean,
        val bestDistance: Double,
        val bestLabel: String,
        val mastery: MasteryTrack,
        val idleCrystalsPerHour: InfinityValue,
    )

    private fun project(
        profile: PlayerProfileState,
        isHydrated: Boolean,
        isLocked: Boolean,
        resetSignal: Int,
    ): Projection {
        val stats = gameRepository.activityStats(state = profile)
        val record = profile.activityHighScores[ActivityId.RUNNING]
        /**
         * With no record, the best distance is 0.0, which also drives the idle yield below.
         */
        val bestDistance = record?.score ?: 0.0
        val boostCost = RunningMath.boostCost()
        return Projection(
            isHydrated = isHydrated,
            isLocked = isLocked,
            activeCharacterId = profile.activeCharacterId,
            activeSideGame = profile.activeSideGame,
            resetSignal = resetSignal,
            stats = stats,
            staminaHeld = profile.depot.stockFor(Resource.STAMINA),
            canAffordBoost = profile.depot.canAfford(boostCost),
            bestDistance = bestDistance,
            bestLabel = record?.label.orEmpty(),
            mastery = profile.masteryTracks[ActivityId.RUNNING] ?: MasteryTrack(ActivityId.RUNNING),
            idleCrystalsPerHour = RunningMath.idleCrystalYield(bestDistance, stats, SECONDS_PER_HOUR),
        )
    }

    override fun processIntent(intent: RunningIntent) {
        when (intent) {
            is RunningIntent.Tick -> advance(intent.deltaSeconds)
            RunningIntent.StartRun -> startRun()
            RunningIntent.Tap -> tap()
            RunningIntent.ToggleBoost -> toggleBoost()
            RunningIntent.Retire -> retire()
            RunningIntent.DismissSummary -> updateState { it.copy(summary = null) }
        }
    }

    // region Run lifecycle

    private fun startRun() {
        val current = currentState
        if (current.isRunning) return
        current.startBlockedReason?.let {
            message(it)
            return
        }
        val boosted = current.boostArmed
        if (boosted) {
            // If the stamina cannot be spent, the boost is disarmed and no run starts.
            if (!gameRepository.spendResources(ResourceCost.automatic(RunningMath.boostCost()))) {
                updateState { it.copy(boostArmed = false) }
                message("Not enough stamina for a boosted run. Brew some from herbs first.")
                return
            }
        }
        // The run is tied to the current account and reset signal, and remembers
        // whether it started on the Running surface.
        resetSignalAtStart = gameRepository.resetSignal.value
        // The owner and surface are read from the repository at this moment, not from the last
        // projection.
        val owner = gameRepository.current.activeCharacterId
        sawRunningSurface = gameRepository.current.activeSideGame == ActivityId.RUNNING
        updateState {
            it.copy(
                run = HurdleRun.begin(staminaBoosted = boosted),
                runOwnerId = owner,
                lastEvent = HurdleRun.Event.NONE,
                eventFlashRemaining = 0.0,
                boostArmed = false,
                summary = null,
            )
        }
    }

    private fun advance(deltaSeconds: Double) {
        val run = currentState.run ?: return
        // A long frame advances the run by at most 50 ms, so a delta of 0.3 s counts as 0.05 s.
        // Zero or negative deltas do nothing.
        val dt = deltaSeconds.coerceIn(0.0, RunningState.MAX_TICK_SECONDS)
        if (dt <= 0.0) return
        val result = run.tick(dt, currentState.stats, random)
        updateState {
            it.copy(
                run = result.state,
                lastEvent = if (result.event == HurdleRun.Event.NONE) it.lastEvent else result.event,
                eventFlashRemaining = if (result.event == HurdleRun.Event.NONE) {
                    (it.eventFlashRemaining - dt).coerceAtLeast(0.0)
                } else {
                    RunningState.EVENT_FLASH_SECONDS
                },
            )
        }
        // A run that finishes during a tick is banked as stumbled out.
        if (result.state.finished) settle(result.state, RunEnding.STUMBLED_OUT)
    }

    private fun tap() {
        val run = currentState.run ?: return
        val result = run.onTap(currentState.stats)
        // A tap that raises no event leaves the state untouched.
        if (result.event == HurdleRun.Event.NONE) return
        updateState {
            it.copy(run = result.state, lastEvent = result.event, eventFlashRemaining = RunningState.EVENT_FLASH_SECONDS)
        }
    }

    private fun retire() {
        val run = currentState.run ?: return
        settle(run.retire(), RunEnding.RETIRED)
    }

    private fun toggleBoost() {
        val current = currentState
        if (current.isRunning) return
        // Disarming is always allowed. Only arming needs enough stamina.
        if (!current.boostArmed && !current.canAffordBoost) {
            message("No stamina in the depot. It is brewed from herbs in the kitchen.")
            return
        }
        updateState { it.copy(boostArmed = !it.boostArmed) }
    }

    /** Banks the run and shows the settlement summary. */
    private fun settle(run: HurdleRun, ending: RunEnding) {
        // An unfinished run is retired first, so the payout always comes from an ended run.
        val finished = if (run.finished) run else run.retire()
        // A run started by another character is not banked.
        if (gameRepository.current.activeCharacterId != currentState.runOwnerId) {
            abandonRun("That run belonged to a different character, so it was not banked.")
            return
        }
        // Milestones already reached by the best distance before this run.
        val alreadyCrossed = RunningMath.milestonesReached(
            gameRepository.activityHighScore(ActivityId.RUNNING).score,
        )
        val payout = finished.settle(alreadyCrossed)
        // Without a payout there is no summary, and only the run is cleared.
        if (payout == null) {
            // No payout: the run is just cleared.
            updateState { it.copy(run = null) }
            return
        }

        // Rewards are only written while the account can be written.
        val writable = currentState.startBlockedReason == null

        // These defaults stand when the account is not writable: no mastery gain, no record, and
        // haste shown as landed.
        var masteryGain = MasteryTrack.Gain(currentState.mastery, 0, InfinityValue.ZERO, InfinityValue.ZERO)
        var isRecord = false
        var hasteLanded = true
        if (writable) {
            masteryGain = gameRepository.awardMasteryXp(ActivityId.RUNNING, payout.masteryXp)
            creditMilestoneCrystals(payout.crystals)
            isRecord = gameRepository.recordActivityScore(
                activity = ActivityId.RUNNING,
                score = payout.distance,
                label = recordLabel(finished),
            )
            // The haste buff may be refused by grantBuff; the summary then
            // reports it as not landed.
            val now = clock()
            val incoming = SideGameBuffs.fromRun(
                payout = payout,
                nowEpochMs = now,
            )
            // A run that grants no buff counts as landed. Otherwise the result of grantBuff
            // decides.
            hasteLanded = incoming == null ||
                gameRepository.grantBuff(currentState.runOwnerId, incoming, now).landed
        }

        updateState {
            it.copy(
                run = null,
                runOwnerId = "",
                lastEvent = HurdleRun.Event.NONE,
                eventFlashRemaining = 0.0,
                summary = RunSummary(
                    ending = ending,
                    distance = payout.distance,
                    hurdlesCleared = finished.hurdlesCleared,
                    perfectSteps = finished.perfectSteps,
                    comboMultiplier = finished.comboMultiplier,
                    boosted = finished.staminaBoosted,
                    previousMilestones = alreadyCrossed,
                    milestonesReached = payout.milestonesReached,
                    freshMilestones = payout.freshMilestones,
                    crystals = payout.crystals,
                    masteryLevelsGained = masteryGain.levelsGained,
                    masteryCrystals = masteryGain.crystals,
                    masteryShards = masteryGain.shards,
                    hasteRating = payout.hasteRating,
                    hasteSeconds = payout.hasteSeconds,
                    hasteLanded = hasteLanded,
                    isRecord = isRecord,
                    banked = writable,
                ),
            )
        }
        // The summary is still shown, marked as not settled, before this message.
        if (!writable) {
            message("That run could not be saved — the account is open on another device.")
        }
    }

    /** Credits milestone crystals to the balance and the lifetime totals. */
    private fun creditMilestoneCrystals(amount: InfinityValue) {
        // A zero or negative amount writes nothing to the profile.
        if (!amount.isPositive) return
        // Balance, lifetime total and character statistics are raised in a single profile update.
        gameRepository.updateProfile { current ->
            current.copy(
                crystalBalance = current.crystalBalance + amount,
                ascensionState = current.ascensionState.copy(
                    totalCrystalsEarned = current.ascensionState.totalCrystalsEarned + amount,
                ),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(astralCrystals = amount),
            )
        }
    }

    private fun recordLabel(run: HurdleRun): String =
        "${CombatMath.formatNumber(run.distance)} m at x${String.format("%.2f", run.comboMultiplier)}"

    private fun message(text: String) {
        // The effect is emitted in a coroutine, so message can be called from plain,
        // non-suspending code.
        viewModelScope.launch { emitEffect(RunningEffect.ShowMessage(text)) }
    }

    private companion object {
        const val SECONDS_PER_HOUR = 3_600.0
    }

    // endregion
}
