/*
 * Runs a smithing minigame where the player picks an ore and a fuel. The full craft cost is
 * charged up front, and then a ForgeStrike advances through Tick and Strike intents until it
 * finishes. When it finishes, forged goods are banked, or part of the cost is refunded if the
 * craft is ruined. Three coroutines started in init keep the state in step with the repository: a
 * stats flow, an account projection (depot stacks, mastery, record, hydration and lock) and a
 * station-occupancy flow. The fields forge and activeCost describe the live craft together;
 * beginCraft sets both, and finishCraft or abandonCraft clears both, so an unfinished craft can be
 * refunded on reset or when the model is cleared.
 */
package com.ixralix.feature.sidegames.smithing

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.QualityScale
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceCost
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.SpendOutcome
import com.ixralix.core.domain.sidegames.smithing.ForgeStrike
import com.ixralix.core.domain.sidegames.smithing.SmithingMath
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.distinctUntilChangedBy
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlin.math.roundToInt
import kotlin.random.Random

/**
 * randomSupplier is passed to ForgeStrike.begin, strike and complete, so a fixed supplier makes a
 * whole craft repeatable.
 */
class SmithingViewModel(
    internal val gameRepository: GameRepository,
    isLockedOut: Flow<Boolean>,
    private val randomSupplier: () -> Double = { Random.Default.nextDouble() },
) : AndroidBaseViewModel<SmithingState, SmithingIntent, SmithingEffect>(
    SmithingState(),
) {

    // The live craft that the logic reads; the state only ever holds snapshot copies of it, and
    // each tick or strike replaces it with the returned value.
    internal var forge: ForgeStrike? = null
    // Gives each StrikeFlash its own number, so two strikes with the same outcome still produce
    // distinct flashes.
    private var strikeCounter: Long = 0L

    // Holds what beginCraft charged until the craft settles or is abandoned; an empty map means
    // there is nothing to refund.
    private var activeCost: Map<Resource, Double> = emptyMap()

    // Starts from default CharacterStats until the stats flow applies real values; strike,
    // complete and the snapshot sweet-spot width all read it.
    internal var activityStats: SideGameStatBus.ActivityStats =
        SideGameStatBus.resolve(CharacterStats())

    init {
        observeArenaStats()
        observeAccount(isLockedOut)
        observeStationOccupancy()
    }

    private fun observeArenaStats() {
        viewModelScope.launch {
            // Keying on the pair of playerStats and activeBuffs means other game-state changes do
            // not recompute stats.
            ArenaStatsFlow(
                gameRepository.gameState.distinctUntilChangedBy { it.playerStats to it.activeBuffs },
                this@SmithingViewModel,
            ).collect(ArenaStatsApplier(this@SmithingViewModel))
        }
    }

    private fun observeAccount(isLockedOut: Flow<Boolean>) {
        viewModelScope.launch {
            // combine waits until all three sources have emitted, then reprojects whenever any of
            // them changes; AccountFacts is deduplicated by value first.
            combine(
                AccountFactsFlow(gameRepository.gameState, this@SmithingViewModel)
                    .distinctUntilChanged(),
                gameRepository.isHydrated,
                isLockedOut,
                AccountToProjection(this@SmithingViewModel)::invoke,
            ).collect(ProjectionApplier(this@SmithingViewModel))
        }
    }

    // A data class, so distinctUntilChanged compares the four fields by value.
    data class AccountFacts(
        val depot: ResourceDepot,
        val depotSpendPolicy: DepotSpendPolicy,
        val mastery: MasteryTrack,
        val record: ActivityHighScore,
    )

    // A missing smithing entry falls back to a fresh MasteryTrack or ActivityHighScore, so a
    // projection never holds null for them.
    internal fun factsOf(profile: PlayerProfileState): AccountFacts = with(profile) {
        AccountFacts(
            depot = depot,
            depotSpendPolicy = depotSpendPolicy,
            mastery = masteryTracks[ActivityId.SMITHING] ?: MasteryTrack(ActivityId.SMITHING),
            record = activityHighScores[ActivityId.SMITHING] ?: ActivityHighScore(ActivityId.SMITHING),
        )
    }

    internal data class Projection(
        val isHydrated: Boolean,
        val isLocked: Boolean,
        val ore: List<SmithingStock>,
        val fuel: List<SmithingStock>,
        val depotSpendPolicy: DepotSpendPolicy,
        val masteryLevel: Int,
        val masteryProgress: Float,
        val bestScore: Double,
        val bestLabel: String,
    )

    internal fun project(
        facts: AccountFacts,
        isHydrated: Boolean,
        isLocked: Boolean,
    ): Projection = with(facts) { Projection(
        isHydrated = isHydrated,
        isLocked = isLocked,
        ore = depot.stacks(ORE_PICKER_ORDER) { it.group == ResourceGroup.ORE },
        fuel = depot.stacks(FUEL_PICKER_ORDER) { it.isFuel },
        depotSpendPolicy = depotSpendPolicy,
        masteryLevel = mastery.level,
        masteryProgress = mastery.levelProgress.toFloat(),
        bestScore = record.score,
        bestLabel = record.label,
    ) }

    // Keeps only positive balances that pass matches, orders them by the given comparator and
    // formats each balance for display.
    private fun ResourceDepot.stacks(
        order: Comparator<Resource>,
        matches: (Resource) -> Boolean,
    ): List<SmithingStock> = balances
        .asSequence()
        .filter { it.value.isPositive && matches(it.key) }
        .sortedWith { a, b -> order.compare(a.key, b.key) }
        .map { SmithingStock(it.key, it.value.format()) }
        .toList()

    // The account fields are always copied across; the selection and recipe are refreshed only
    // when no craft is on screen.
    internal fun apply(projection: Projection) = updateState { state ->
        val projected = state.copy(
            isReady = projection.isHydrated,
            isLocked = projection.isLocked,
            oreStacks = projection.ore,
            fuelStacks = projection.fuel,
            masteryLevel = projection.masteryLevel,
            masteryProgress = projection.masteryProgress,
            bestScore = projection.bestScore,
            bestLabel = projection.bestLabel,
            depotSpendPolicy = projection.depotSpendPolicy,
        )

        // While a craft is shown, the selection and recipe stay frozen, even though the up-front
        // charge may have emptied the stacks being worked.
        if (state.forge != null) {
            return@updateState projected
        }
        // A selection whose depot balance is no longer positive is dropped, and the recipe is
        // repriced against the current depot.
        val ore = state.selectedOre?.takeIf { stillHeld(it) }
        val fuel = state.selectedFuel?.takeIf { stillHeld(it) }
        projected.copy(
            selectedOre = ore,
            selectedFuel = fuel,
            recipe = priceRecipe(ore, fuel),
        )
    }

    private fun stillHeld(resource: Resource): Boolean =
        gameRepository.depotBalance(resource).isPositive

    override fun processIntent(intent: SmithingIntent) {
        when (intent) {
            is SmithingIntent.SelectOre -> select(ore = intent.resource, fuel = null)
            is SmithingIntent.SelectFuel -> select(ore = null, fuel = intent.resource)
            is SmithingIntent.BeginCraft -> beginCraft()
            is SmithingIntent.Tick -> tick(intent.deltaSeconds)
            is SmithingIntent.Strike -> strike()
            is SmithingIntent.Reset -> reset()
        }
    }

    // A null argument keeps the current pick, so choosing ore leaves the fuel as it was; changes
    // are ignored while a craft runs, and any old result is cleared.
    private fun select(ore: Resource?, fuel: Resource?) {
        if (currentState.forge != null) return
        updateState { state ->
            val nextOre = ore ?: state.selectedOre
            val nextFuel = fuel ?: state.selectedFuel
            state.copy(
                selectedOre = nextOre,
                selectedFuel = nextFuel,
                recipe = priceRecipe(nextOre, nextFuel),
                result = null,
            )
        }
    }

    // Returns null unless both picks exist and form a valid ore and fuel pair. Prices are read
    // from gameRepository.current rather than from state, and each cost line is flagged as
    // affordable or blocked. Rarities are marked blocked only when the spend outcome is
    // BlockedByPolicy.
    private fun priceRecipe(ore: Resource?, fuel: Resource?): SmithingRecipe? {
        if (ore == null || fuel == null) return null
        if (ore.group != ResourceGroup.ORE || !fuel.isFuel) return null

        val cost = SmithingMath.craftCost(ore, fuel)
        val policy = gameRepository.current.depotSpendPolicy

        val outcome = gameRepository.current.depot.spendOutcome(cost, policy)
        val blockedRarities = (outcome as? SpendOutcome.BlockedByPolicy)?.rarities ?: emptySet()
        return SmithingRecipe(
            ore = ore,
            fuel = fuel,
            lines = cost.map { (resource, need) ->
                RecipeLine(
                    resource = resource,
                    required = need,
                    heldLabel = gameRepository.depotBalance(resource).format(),
                    affordable = stackCovers(resource, need),
                    blockedByPolicy = resource.rarity in blockedRarities,
                )
            },
            rarityCap = SmithingMath.rarityCapFor(ore),
            successChance = SmithingMath.successChance(ore.quality),
            fuelGrade = SmithingMath.fuelGrade(fuel),
            spendOutcome = outcome,
        )
    }

    // The checks run in a fixed order: guard, selection, pair validity, policy, stack coverage and
    // then the spend. activeCost and forge are set only after the spend succeeds, so every earlier
    // return leaves nothing that needs a refund.
    private fun beginCraft() {
        val state = currentState
        if (state.forge != null) return
        mutationGuard(state)?.let { reason ->
            message(reason)
            return
        }
        val ore = state.selectedOre ?: run {
            message("Choose the ore you want to work.")
            return
        }
        val fuel = state.selectedFuel ?: run {
            message("Choose a fuel for the fire.")
            return
        }
        if (ore.group != ResourceGroup.ORE || !fuel.isFuel) {
            message("That is not a workable pair of materials.")
            return
        }

        val depot = gameRepository.current.depot
        val policy = gameRepository.current.depotSpendPolicy
        val cost = SmithingMath.craftCost(ore, fuel)
        val outcome = depot.spendOutcome(cost, policy)
        if (outcome is SpendOutcome.BlockedByPolicy) {
            // Sorting the rarities keeps the message wording the same for the same blocked set.
            val names = outcome.rarities.sorted().joinToString { it.displayName }
            message("Blocked by Depot spend policy: $names is switched off.")
            return
        }

        // Each cost line must be covered by its own stack before anything is charged.
        val uncovered = cost.any { (resource, need) -> !stackCovers(resource, need) }
        if (uncovered) {
            message("That stack does not cover the whole craft. Pick one you have more of.")
            return
        }

        // A false return exits here, before activeCost or forge is set.
        val spent = gameRepository.spendResources(ResourceCost.handPicked(cost))
        if (!spent) {
            message("Not enough material for that craft. Nothing was spent.")
            return
        }

        activeCost = cost
        val live = ForgeStrike.begin(ore, fuel, randomSupplier = randomSupplier)
        forge = live
        // The previous craft's strike flash and result are cleared so they do not show over the
        // new forge.
        updateState { it.copy(forge = live.snapshot(), lastStrike = null, result = null) }
    }

    private fun tick(deltaSeconds: Double) {
        val live = forge ?: return
        if (live.finished) return

        // For example, a 0.3 second frame advances the forge by only 0.05 seconds, and a zero or
        // negative delta returns without any update.
        val dt = deltaSeconds.coerceIn(0.0, MAX_TICK_SECONDS)
        if (dt <= 0.0) return
        val advanced = live.tick(deltaSeconds = dt)
        forge = advanced
        updateState { it.copy(forge = advanced.snapshot()) }
    }

    private fun strike() {
        val live = forge ?: return
        if (live.finished) return

        // The strike outcome depends on the current activityStats, so a stats update during a
        // craft takes effect on the next strike.
        val result = live.strike(stats = activityStats, randomSupplier = randomSupplier)
        forge = result.state
        strikeCounter += 1
        updateState {
            it.copy(
                forge = result.state.snapshot(),
                lastStrike = StrikeFlash(result.outcome, strikeCounter),
            )
        }

        // The strike that finishes the craft settles it immediately; a later Tick or Strike
        // returns early because live.finished is true.
        if (result.state.finished) {
            finishCraft(result.state)
        }
    }

    private fun finishCraft(finished: ForgeStrike) {
        // If complete returns null, nothing is settled and no result is posted.
        val craft = finished.complete(stats = activityStats, randomSupplier = randomSupplier) ?: return
        // activeCost is read and cleared before settling, so a later abandonCraft finds nothing
        // left to refund.
        val spent = activeCost
        activeCost = emptyMap()

        val result = when (craft) {
            is ForgeStrike.Craft.Forged -> {
                // The bar tier comes from the ore in the charged cost, and the Boolean reports
                // whether the deposit hit the cap.
                val cappedYield = bank(yieldsOf(craft, oreTier = spent.oreTier()))
                creditStardust(craft.stardust)
                val progress = gameRepository.awardMasteryXp(ActivityId.SMITHING, craft.masteryXp)
                val score = craft.combinedScore()
                CraftResult.Forged(
                    rarity = craft.rarity,
                    bars = craft.bars,
                    enhancementMats = craft.enhancementMats,
                    stardust = craft.stardust,
                    heat = craft.heat,
                    perfectStrikes = craft.perfectStrikes,
                    masteryLevelsGained = progress.levelsGained,
                    newRecord = gameRepository.recordActivityScore(ActivityId.SMITHING, score, craft.scoreLabel()),
                    score = score,
                    depotOverflowed = cappedYield,
                )
            }
            is ForgeStrike.Craft.Ruined -> {
                // Each charged amount is scaled by materialReturned; for example, 10 ore at 0.4
                // returns 4 ore.
                val cappedYield = refund(spent.mapValues { (_, amount) -> amount * craft.materialReturned })
                val progress = gameRepository.awardMasteryXp(ActivityId.SMITHING, craft.masteryXp)
                CraftResult.Ruined(
                    materialReturned = craft.materialReturned,
                    heat = craft.heat,
                    masteryLevelsGained = progress.levelsGained,
                    depotOverflowed = cappedYield,
                )
            }
        }
        updateState { it.copy(result = result) }

        // Only an overflowing bank shows a message; refund always reports false.
        if (result.depotOverflowed) message("The depot is full, so part of that craft did not fit. Spend some stock.")
    }

    // The bar resource takes the ore tier, the craft rarity and a quality derived from heat;
    // entries of zero or less are left out.
    private fun yieldsOf(craft: ForgeStrike.Craft.Forged, oreTier: Int): Map<Resource, Double> =
        buildMap {
            if (craft.bars > 0.0) {
                put(
                    Resource.bar(oreTier)
                        .withRarity(craft.rarity)
                        .withQuality(qualityOf(craft.heat)),
                    craft.bars,
                )
            }
            if (craft.enhancementMats > 0.0) {
                put(Resource.ENHANCEMENT_MAT, craft.enhancementMats)
            }
        }

    // Each resource is deposited under a soft cap worked out from the smithing mastery level and
    // the account's lifetime max stage. The method returns true when depositResources returns a
    // positive value, which finishCraft reports as overflow.
    private fun bank(yields: Map<Resource, Double>): Boolean {
        val toBank = yields.filterValues { it > 0.0 }
        if (toBank.isEmpty()) return false
        val mastery = gameRepository.masteryTrack(ActivityId.SMITHING).level
        val maxStage = gameRepository.current.accountLifetimeMaxStage
        return gameRepository.depositResources(toBank) { resource ->
            ResourceDepot.softCapFor(resource, mastery, maxStage)
        }.isPositive
    }

    // Refunds are deposited under a cap no stock reaches and never report overflow.
    private fun refund(materials: Map<Resource, Double>): Boolean {
        val toReturn = materials.filterValues { it > 0.0 }
        if (toReturn.isEmpty()) return false
        gameRepository.depositResources(toReturn) { InfinityValue.of(Double.MAX_VALUE) }
        return false
    }

    private fun creditStardust(amount: Double) {
        // An amount of zero or less skips the profile update entirely.
        if (amount <= 0.0) return
        gameRepository.updateProfile { profile ->
            profile.copy(
                astralState = AstralEngine.earnStardust(InfinityValue.of(amount), profile.astralState),
            )
        }
    }

    // The tier of the first ORE key in the cost, or 1 when the cost has no ore.
    private fun Map<Resource, Double>.oreTier(): Int =
        keys.firstOrNull { it.group == ResourceGroup.ORE }?.tier ?: 1

    // The craft is abandoned first, so any refund lands in the depot before stillHeld re-checks
    // the selection.
    fun reset() {
        abandonCraft()
        updateState { state ->
            val ore = state.selectedOre?.takeIf { stillHeld(it) }
            val fuel = state.selectedFuel?.takeIf { stillHeld(it) }
            state.copy(
                selectedOre = ore,
                selectedFuel = fuel,
                recipe = priceRecipe(ore, fuel),
                forge = null,
                lastStrike = null,
                result = null,
            )
        }
    }

    // Both fields are cleared before refunding, so a repeated call cannot refund twice. A refund
    // happens only for a craft that is running, unfinished and has a recorded cost, and it returns
    // the full charge.
    private fun abandonCraft() {
        val live = forge
        val spent = activeCost
        forge = null
        activeCost = emptyMap()
        if (live == null || live.finished || spent.isEmpty()) return
        refund(spent)
    }

    private fun observeStationOccupancy() {
        viewModelScope.launch {
            StationOccupancyFlow(gameRepository.gameState)
                .collect(StationOccupancyResetter(this@SmithingViewModel))
        }
    }

    // Closing the screen mid-craft returns the charged materials before the model goes away.
    override fun onCleared() {
        abandonCraft()
        super.onCleared()
    }

    // Converts the forge values to floats for display; the sweet-spot width and onBeat are
    // evaluated against the current activityStats.
    internal fun ForgeStrike.snapshot(): ForgeSnapshot = ForgeSnapshot(
        markerPosition = markerPosition.toFloat(),
        sweepDirection = sweepDirection.toFloat(),
        sweetSpotCentre = sweetSpotCentre.toFloat(),
        sweetSpotHalfWidth = sweetSpotHalfWidth(activityStats).toFloat(),
        heat = heat.toFloat(),
        onBeat = onBeat(activityStats),
        strikesLanded = strikesLanded,
        strikesAttempted = strikesAttempted,
        strikesRemaining = strikesRemaining,
        perfectStrikes = perfectStrikes,
        finished = finished,
        oreLabel = ore.label,
        fuelLabel = fuel.label,
        rarityCap = SmithingMath.rarityCapFor(ore),
    )

    // The combined score is multiplied by SCORE_SCALE (100).
    private fun ForgeStrike.Craft.Forged.combinedScore(): Double =
        QualityScale.combinedScore(rarity = rarity, quality = qualityOf(heat)) * SCORE_SCALE

    // For example, a Rare craft at heat 0.876 is labelled "Rare at 88% heat".
    private fun ForgeStrike.Craft.Forged.scoreLabel(): String =
        "${rarity.displayName} at ${(heat.coerceIn(0.0, 1.0) * 100).roundToInt()}% heat"

    // A tiny tolerance so rounding in the balance does not reject an exact match.
    private fun stackCovers(resource: Resource, required: Double): Boolean =
        gameRepository.depotBalance(resource).compareTo(InfinityValue.of(required * (1.0 - 1e-12))) >= 0

    // Maps heat onto a 1 to 100 range before clamping: heat 0 gives 1, heat 1 gives 100, and heat
    // 0.5 gives 1 + round(49.5) = 51.
    private fun qualityOf(heat: Double): Int {
        val span = 99.0
        return QualityScale.clamp(1 + (heat.coerceIn(0.0, 1.0) * span).roundToInt())
    }

    // Readiness is checked before the lock, so an account that is still loading gets the loading
    // message.
    private fun mutationGuard(state: SmithingState): String? = when {
        !state.isReady -> "Still loading your account. Try again in a moment."
        state.isLocked -> "This account is being played on another device."
        else -> null
    }

    // emitEffect is called inside a launched coroutine, so the non-suspending intent handlers can
    // post messages.
    private fun message(text: String) {
        viewModelScope.launch { emitEffect(SmithingEffect.ShowMessage(text)) }
    }

    private companion object {
        /**
         * The largest step a single tick may advance the forge, in seconds.
         */
        const val MAX_TICK_SECONDS = 0.05
        const val SCORE_SCALE = 100.0

        /**
         * Ore stacks are listed with the highest rarity ordinal first, then by higher tier, then
         * by higher quality.
         */
        val ORE_PICKER_ORDER: Comparator<Resource> =
            compareByDescending<Resource> { it.rarity.ordinal }
                .thenByDescending { it.tier }
                .thenByDescending { it.quality }

        /**
         * Fuel stacks are listed by higher fuel grade first, with rarity and then quality breaking
         * ties.
         */
        val FUEL_PICKER_ORDER: Comparator<Resource> =
            compareByDescending<Resource> { SmithingMath.fuelGrade(it) }
                .thenByDescending { it.rarity.ordinal }
                .thenByDescending { it.quality }
    }
}
