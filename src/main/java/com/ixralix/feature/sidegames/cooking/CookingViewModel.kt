package com.ixralix.feature.sidegames.cooking

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.sidegames.PendingWorkRegistry
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.SpendOutcome
import com.ixralix.core.domain.sidegames.cooking.CookingMath
import com.ixralix.core.domain.sidegames.cooking.CookingPan
import kotlin.random.Random
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

/**
 * Projects the shared [CookingLarder] plus the live cook session into UI state and turns every
 * intent into a Larder transaction, loop math, or plating call.
 *
 * The live cook's stats and the character who lit it are kept here, off the state; the pan
 * itself advances only on [CookingIntent.Tick], with each delta capped at [MAX_TICK_SECONDS].
 * While the pan is lit, cooking is declared as pending work with [pendingWork].
 */
class CookingViewModel(
    private val larder: CookingLarder,
    private val pendingWork: PendingWorkRegistry = PendingWorkRegistry(),
    private val clock: () -> Long = System::currentTimeMillis,
    /** Source of random draws in [0, 1) for cue outcomes. Injectable for tests. */
    private val randomSupplier: () -> Double = { Random.nextDouble() },
) : AndroidBaseViewModel<CookingState, CookingIntent, CookingEffect>(
    // Stamped with the clock before the first account arrives.
    CookingState(nowEpochMs = clock()),
) {
    /**
     * The last reset signal seen; -1 until the first one arrives, so only later changes in the
     * larder's reset signal are real discards.
     */
    private var lastResetSignal: Int = -1

    // Each observer launches its own coroutine. None blocks the others from starting.
    init {
        observePendingWork()
        observeReset()
        observeKitchen()
    }

    /**
     * When the larder's reset signal changes, drops the larder's session state and any cook in
     * progress, keeping readiness, lock and the projected account fields.
     */
    private fun observeReset() {
        viewModelScope.launch {
            larder.resetSignal.collect { signal ->
                val seen = lastResetSignal
                lastResetSignal = signal
                // The first signal only records a baseline, and repeating the same value changes
                // nothing. Only a later, different value discards anything.
                if (seen == -1 || seen == signal) return@collect

                // The larder is discarded first and the cook fields cleared before the state is
                // rebuilt. Building a fresh state drops the pan, which makes observePendingWork
                // clear the cooking entry.
                larder.discardSessionState()
                cookStats = null
                cookCharacterId = null
                updateState {
                    CookingState(
                        isReady = it.isReady,
                        isLocked = it.isLocked,
                        nowEpochMs = clock(),
                        depot = it.depot,
                        pantry = it.pantry,
                        ingredients = it.ingredients,
                        fuels = it.fuels,
                        activeBuffs = it.activeBuffs,
                        masteryLevel = it.masteryLevel,
                        masteryProgress = it.masteryProgress,
                        recordScore = it.recordScore,
                        recordLabel = it.recordLabel,
                        depotSpendPolicy = it.depotSpendPolicy,
                    )
                }
            }
        }
    }

    // The active cook's stats, deliberately NOT on the state. Taken when the dish is lit and
    // never recomputed.
    private var cookStats: SideGameStatBus.ActivityStats? = null

    // The character who lit the dish, captured alongside the stats.
    private var cookCharacterId: String? = null

    private fun observeKitchen() {
        viewModelScope.launch {
            // combine waits until all three flows have emitted once. distinctUntilChanged then
            // relies on Projection being a data class, so an account change that alters nothing
            // projected is not applied again.
            combine(
                larder.account,
                larder.isReady,
                larder.isLockedOut,
            ) { account, ready, locked -> project(account, ready, locked) }
                .distinctUntilChanged()
                .collect { projection ->
                    abandonStaleCook(projection)
                    // This goes through updateCookingState so the spend verdict is recomputed
                    // against the new depot and policy, after any stale cook has been dropped.
                    updateCookingState { current ->
                        current.copy(
                            isReady = projection.isReady,
                            isLocked = projection.isLocked,
                            depot = projection.depot,
                            pantry = projection.pantry,
                            ingredients = projection.ingredients,
                            fuels = projection.fuels,
                            // These are INDEXES, so a change under them can quietly point at a
                            // different fish. Keep a selection only while it still names the same one.
                            selectedFishIndex = current.selectedFishIndex?.takeIf { index ->
                                val held = current.pantry.getOrNull(index)?.fish ?: return@takeIf false
                                // A kept index must name the same fish in both the old and new
                                // pantry. If the index falls off either list, or a different fish
                                // now sits there, the selection is cleared rather than silently
                                // moved.
                                projection.pantry.getOrNull(index)?.fish == held
                            },
                            // Ingredient and fuel stay selected only while they are still in stock.
                            selectedIngredient = current.selectedIngredient
                                .takeIf { id -> projection.ingredients.any { it.resource == id } },
                            selectedFuel = current.selectedFuel
                                .takeIf { id -> projection.fuels.any { it.resource == id } },
                            activeBuffs = projection.buffs,
                            masteryLevel = projection.masteryLevel,
                            masteryProgress = projection.masteryProgress,
                            recordScore = projection.recordScore,
                            recordLabel = projection.recordLabel,
                            depotSpendPolicy = projection.depotSpendPolicy,
                        )
                    }
                }
        }
    }

    /**
     * A dish lit by another character, or while cooking is no longer the active side game, is
     * dropped, as if the pan had been dragged off the stove.
     */
    private fun abandonStaleCook(projection: Projection) {
        // Without a pan there is nothing to abandon.
        if (currentState.pan == null) return
        val sameOwner = cookCharacterId == projection.activeCharacterId
        // The dish survives only if cooking is still the active side game and the same character
        // is active.
        if (projection.activeSideGame == ActivityId.COOKING && sameOwner) return

        cookStats = null
        cookCharacterId = null
        updateState {
            it.copy(
                pan = null,
                isStoking = false,
                lastEvent = CookingPan.Event.NONE,
                notice = "You left the stove, so that dish was lost.",
            )
        }
    }

    override fun processIntent(intent: CookingIntent) {
        when (intent) {
            is CookingIntent.SelectFish -> if (!currentState.isCooking) {
                updateCookingState { it.copy(selectedFishIndex = intent.index) }
            }
            is CookingIntent.SelectIngredient -> if (!currentState.isCooking) {
                updateCookingState { it.copy(selectedIngredient = intent.resource) }
            }
            is CookingIntent.SelectFuel -> if (!currentState.isCooking) {
                updateCookingState { it.copy(selectedFuel = intent.resource) }
            }
            is CookingIntent.StartCook -> startCook()
            is CookingIntent.Tick -> tick(intent.deltaSeconds)
            is CookingIntent.StokeDown -> updateState { it.copy(isStoking = true) }
            is CookingIntent.StokeUp -> updateState { it.copy(isStoking = false) }
            is CookingIntent.ActOnCue -> actOnCue()
            is CookingIntent.DismissMeal ->
                updateState { it.copy(served = null) }
            is CookingIntent.DismissNotice ->
                updateState { it.copy(notice = null) }
            is CookingIntent.RefreshBuffs ->
                // Re-stamp the clock so the buff list re-prices itself.
                updateState { it.copy(nowEpochMs = clock()) }
        }
    }

    /**
     * A state change that alters the selection invalidates the cost preview, so the spend verdict
     * is re-derived here.
     */
    private fun updateCookingState(transform: (CookingState) -> CookingState) {
        updateState { current ->
            val next = transform(current)
            val verdict = next.mealCost?.let { cost ->
                next.depot.spendOutcome(cost, next.depotSpendPolicy)
            }
            // The state is returned untouched when the verdict already matches. The verdict is
            // null whenever there is no full meal cost to price.
            if (next.spendOutcome == verdict) next else next.copy(spendOutcome = verdict)
        }
    }

    /** Declares cooking as pending work while the pan is lit, and clears it otherwise. */
    private fun observePendingWork() {
        viewModelScope.launch {
            // distinctUntilChanged makes declare and clear run only when the pan flips between lit
            // and unlit, not on every state emission.
            uiState.map { it.pan != null }.distinctUntilChanged().collect { lit ->
                if (lit) {
                    pendingWork.declare(
                        ActivityId.COOKING,
                        "The stove is lit. Its ingredients are already spent and are not returned, " +
                            "so leaving now throws the dish away.",
                    )
                } else {
                    pendingWork.clear(ActivityId.COOKING)
                }
            }
        }
    }

    /** Takes the ingredients and lights the dish. The pricing itself stays in [CookingMath]. */
    private fun startCook() {
        val state = currentState
        // An in-flight dish must not resolve twice.
        if (state.isCooking) return
        // Readiness and lock are checked before any selection is read, so their notice wins over
        // "pick a fish".
        mutationGuard(state)?.let { notice -> message(notice); return }

        val fish = state.selectedFish
        val ingredient = state.selectedIngredient
        val fuel = state.selectedFuel
        val mealCost = state.mealCost

        // Without a full selection, say what is missing.
        if (fish == null || ingredient == null || fuel == null || mealCost == null) {
            // blockedReason is preferred. The fixed text covers a selection with nothing more
            // specific to say.
            message(state.blockedReason ?: "Pick a fish, produce or a herb, and a fuel.")
            return
        }
        // The gate names the rarities the spend policy blocks.
        (state.spendOutcome as? SpendOutcome.BlockedByPolicy)?.let { blocked ->
            val kinds = blocked.rarities.sorted().joinToString { it.displayName }
            message("Blocked by Depot spend policy: $kinds is switched off.")
            return
        }

        // Read before the charge lands.
        val stats = larder.activityStats()
        // Only STARTED means the larder took the fish and charged the cost. The pan and the
        // snapshots are set on that path alone.
        when (larder.beginCook(fish, ResourceCost.handPicked(mealCost))) {
            CookingLarder.Begun.STARTED -> {
                // The pan is built only after the larder accepted the charge.
                val lit = CookingPan.begin(fish = fish, ingredient = ingredient, fuel = fuel)
                // Snapshotted once, here at the stove, and used for the rest of this cook.
                cookStats = stats
                // The character is read after the charge, from the same account the larder just
                // changed. abandonStaleCook compares against this value.
                cookCharacterId = larder.account.value.activeCharacterId
                updateState {
                    it.copy(
                        selectedFishIndex = null,
                        pan = lit,
                        isStoking = false,
                        lastEvent = CookingPan.Event.NONE,
                        cueWindowSeconds = lit.cueWindowSeconds(stats),
                        served = null,
                        notice = null,
                        nowEpochMs = clock(),
                    )
                }
            }
            // On failure nothing changes, so the selections stay for another try.
            CookingLarder.Begun.NO_SUCH_FISH -> message("That fish is no longer in the pantry.")
            CookingLarder.Begun.DEPOT_SHORT ->
                message(depotShortfall(ingredient, fuel))
        }
    }

    /**
     * Advances the loop by the frame's delta, capped at [MAX_TICK_SECONDS], so a frozen frame
     * cannot skip ahead. A frame with no event keeps the last one shown.
     */
    private fun tick(deltaSeconds: Double) {
        val state = currentState
        val lit = state.pan ?: return
        // Once finished, the pan ignores further ticks. Serving has already been triggered by
        // MEAL_READY.
        if (lit.finished) return
        // Without a snapshot there is nothing to cook with, so the tick is a no-op.
        val stats = cookStats ?: return

        // NaN slips straight past `<= 0.0` (every NaN comparison is false), so non-finite deltas
        // are rejected outright; only positive time cooks.
        if (!deltaSeconds.isFinite() || deltaSeconds <= 0.0) return

        // A hitch is lost rather than replayed. For example, a 0.2 s frame advances the pan by
        // only 0.05 s, so the pan runs slower than wall time whenever frames run long.
        val capped = deltaSeconds.coerceAtMost(MAX_TICK_SECONDS)
        val result = lit.tick(
            deltaSeconds = capped,
            stoking = state.isStoking,
            stats = stats,
        )
        updateState {
            it.copy(
                pan = result.state,
                lastEvent = if (result.event != CookingPan.Event.NONE) result.event else it.lastEvent,
                nowEpochMs = clock(),
            )
        }
        // Plating reads the pan as it stands after this step. It runs after the state update, so
        // the pan is shown finished before it is cleared.
        if (result.event == CookingPan.Event.MEAL_READY) plate(result.state)
    }

    /** Judges the open cue. A tap that produces no event changes nothing. */
    private fun actOnCue() {
        val state = currentState
        val lit = state.pan ?: return
        val stats = cookStats ?: return

        val result = lit.onCue(stats = stats, randomSupplier = randomSupplier)
        // A tap with no event neither updates the pan nor restamps the clock.
        if (result.event == CookingPan.Event.NONE) return

        updateState {
            it.copy(pan = result.state, lastEvent = result.event, nowEpochMs = clock())
        }
        // This is the same plating path as tick, so a cue that finishes the dish serves it
        // immediately.
        if (result.event == CookingPan.Event.MEAL_READY) plate(result.state)
    }

    /**
     * Serves the [finished] pan through [CookingLarder.plate] and reports what became of its buff
     * and whether it set a new record.
     */
    private fun plate(finished: CookingPan) {
        val stats = cookStats ?: return
        // The character who lit the dish is the one who eats it.
        val owner = cookCharacterId ?: return
        // Any missing piece returns here without touching the state.
        val meal = finished.plate(stats) ?: return

        // The meal is built before the lock is checked, but the larder is never called while
        // locked. Clearing the pan still withdraws the pending-work entry.
        if (currentState.isLocked) {
            // Another device holds the account, so the dish is dropped rather than served.
            cookStats = null
            cookCharacterId = null
            // Only the pan and stoking are cleared here. Selections and the last event remain.
            updateState { it.copy(pan = null, isStoking = false) }
            message("This account is being played on another device, so the dish was not served.")
            return
        }

        // One timestamp for both the larder call and the state.
        val at = clock()
        val result = larder.plate(
            meal = meal,
            fish = finished.fish,
            characterId = owner,
            nowEpochMs = at,
        )
        // The cook snapshots are cleared only after the larder has plated, because the owner was
        // needed for that call.
        cookStats = null
        cookCharacterId = null
        updateState {
            it.copy(
                pan = null,
                isStoking = false,
                served = ServedMeal(
                    meal = meal,
                    buff = result.buff,
                    masteryLevelsGained = result.masteryLevelsGained,
                    newRecord = result.newRecord,
                ),
                nowEpochMs = at,
            )
        }

        // Both notices can fire for one meal. Each is its own effect, launched in order.
        buffRefusal(result.buff, meal.statId.displayName)?.let { notice -> message(notice) }
        if (result.newRecord) message("A new best dish: ${meal.label}")
    }

    /** Words for a buff that did not land, or null when it landed fine. */
    private fun buffRefusal(outcome: CookingLarder.BuffOutcome, statName: String): String? = when (outcome) {
        // This is an exhaustive when expression, so a new outcome must be given wording before it
        // compiles.
        CookingLarder.BuffOutcome.LANDED -> null
        CookingLarder.BuffOutcome.BEATEN_BY_BETTER ->
            "You are already under a better $statName meal, so this one went to waste."
        CookingLarder.BuffOutcome.BUFF_BAR_FULL ->
            "Your buffs are full and every one of them outlasts this dish, so it went to waste."
        CookingLarder.BuffOutcome.NOTHING_TO_GRANT ->
            "That dish was too poor to leave any effect at all."
    }

    /** Names which part of the meal the depot could not cover - ingredient, fuel, or both. */
    private fun depotShortfall(ingredient: Resource, fuel: Resource): String {
        val account = larder.account.value
        val depot = account.depot
        val policy = account.depotSpendPolicy
        // The cost is recomputed from the current account rather than the state, so the wording
        // matches what the depot holds now.
        val cost = CookingMath.mealCost(ingredient, fuel)

        val verdict = depot.spendOutcome(cost, policy)
        if (verdict is SpendOutcome.BlockedByPolicy) {
            // Defensive: startCook refuses on a block before ever asking the Larder.
            val kinds = verdict.rarities.sorted().joinToString { it.displayName }
            return "Blocked by Depot spend policy: $kinds is switched off."
        }

        val missing = buildList {
            // Each part is checked on its own. If both pass although the charge failed, the
            // generic wording below is used.
            if (!depot.has(ingredient, 2.0)) add(ingredient.displayName)
            if (!depot.has(fuel, 1.0)) add(fuel.displayName)
        }
        // An empty list means neither part alone is short.
        return if (missing.isEmpty()) {
            "Not enough in the depot for that meal."
        } else {
            "Not enough ${missing.joinToString(" or ")} at that grade or better."
        }
    }

    /** Null when the Larder is usable. */
    private fun mutationGuard(state: CookingState): String? = when {
        !state.isReady -> "Still loading your account. Try again in a moment."
        state.isLocked -> "This account is being played on another device."
        else -> null
    }

    private fun message(text: String) {
        // Each message gets its own coroutine, so callers never suspend on effect delivery.
        viewModelScope.launch { emitEffect(CookingEffect.ShowMessage(text)) }
    }

    /** Everything the Kitchen needs, projected off one account snapshot. */
    private data class Projection(
        val isReady: Boolean,
        val isLocked: Boolean,
        val activeCharacterId: String,
        val activeSideGame: ActivityId?,
        val depot: ResourceDepot,
        val depotSpendPolicy: DepotSpendPolicy,
        val pantry: List<PantryRow>,
        val ingredients: List<StockRow>,
        val fuels: List<StockRow>,
        val buffs: List<ActiveBuff>,
        val masteryLevel: Int,
        val masteryProgress: Double,
        val recordScore: Double,
        val recordLabel: String,
    )

    private fun project(
        account: PlayerProfileState,
        ready: Boolean,
        locked: Boolean,
    ): Projection {
        /**
         * Pantry rows take their list position as index, which is what selectedFishIndex refers
         * to.
         */
        val fishes = account.fishPantry
        /**
         * An account with no cooking track is shown as a fresh track.
         */
        val mastery = account.masteryTracks[ActivityId.COOKING] ?: MasteryTrack(ActivityId.COOKING)
        /**
         * No record yet shows as score 0.0 with an empty label.
         */
        val record = account.activityHighScores[ActivityId.COOKING]
        // A zero balance is not stock, so it is not offered.
        val held = account.depot.balances.filterValues { it.isPositive }

        return Projection(
            isReady = ready,
            isLocked = locked,
            activeCharacterId = account.activeCharacterId,
            activeSideGame = account.activeSideGame,
            depot = account.depot,
            depotSpendPolicy = account.depotSpendPolicy,
            pantry = fishes.fish.mapIndexed { index, fish ->
                PantryRow(
                    index = index,
                    fish = fish,
                    worthCooking = CookingMath.isWorthCooking(fish),
                )
            },
            // Ingredients are flagged with the stat they feed; fuels are not.
            ingredients = held.toStockRows(namesStat = true) { it.isCookableIngredient() },
            fuels = held.toStockRows(namesStat = false) { it.isFuel },
            buffs = account.activeBuffs.buffs,
            masteryLevel = mastery.level,
            masteryProgress = mastery.levelProgress,
            recordScore = record?.score ?: 0.0,
            recordLabel = record?.label ?: "",
        )
    }

    /**
     * The held resources that pass [predicate] as rows, naming the stat each feeds when
     * [namesStat] is set.
     */
    private fun Map<Resource, InfinityValue>.toStockRows(
        namesStat: Boolean,
        predicate: (Resource) -> Boolean,
    ): List<StockRow> = filterKeys(predicate)
        .map { (resource, amount) ->
            StockRow(
                resource = resource,
                held = amount,
                buffedStat = if (namesStat) CookingMath.statForIngredient(resource) else null,
            )
        }
        // Highest resource first.
        .sortedByDescending { it.resource }

    companion object {
        /** The longest step, in seconds, the pan is advanced by in one tick. */
        const val MAX_TICK_SECONDS: Double = 0.05
    }
}
