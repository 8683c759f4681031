/*
 * Turns taps and timed ticks into resource drops, zone XP and short-lived visual state for four
 * resource zones. In init, profile changes and the lock-out flag are merged to refresh skill,
 * stats, rate and depot list for whichever zone is current. onSetZone recomputes the same fields
 * at once from the repository snapshot. The mine, chop, harvest and forage handlers read skill and
 * stats from the UI state, roll drops, and write them through depositDrops and grantZoneXp. On a
 * completed action they then queue floating text and a LootSparkle effect. Tick intents settle
 * idle accrual in the repository, advance plot growth and bush regrowth, and clear the shake
 * flags.
 */
package com.ixralix.feature.sidegames.zones

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.governingMastery
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import com.ixralix.core.domain.sidegames.zones.ZoneSkill
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.launch
import kotlin.math.min
import kotlin.random.Random

/**
 * Drives the resource zones side game: mining, woodchopping, farming and gathering.
 * Rates come from [ResourceZoneEngine] using the player's [ZoneSkill] and activity stats.
 * Rock HP, tree HP, farm plots and forage bushes live only in the UI state; drops and
 * zone XP are written to the profile through [GameRepository].
 */
class ZoneViewModel(
    private val gameRepository: GameRepository,
    isLockedOut: Flow<Boolean>,
    private val randomSupplier: () -> Double = { Math.random() },
    initialZone: ResourceZone = ResourceZone.MINING,
) : AndroidBaseViewModel<ZoneState, ZoneIntent, ZoneEffect>(
    ZoneState(
        zone = initialZone,
        skill = gameRepository.current.zoneSkills[initialZone] ?: ZoneSkill(initialZone),
    ),
) {
    // Counter for FloatingLoot ids, starting at 1 and incremented once per addFloatingLoot call.
    // Each entry in the capped floating list therefore gets a distinct id for the life of this
    // view model.
    private var nextFloatingId = 1L

    // combine emits whenever either the profile or the lock-out flow emits, once both have
    // emitted. The lambda reads currentState.zone at that moment, so results follow the zone
    // chosen by onSetZone rather than the constructor's initial zone. The lambda's result is
    // unused; only its updateState call matters.
    init {
        gameRepository.gameState
            .combine(isLockedOut) { profile, lockedOut ->
                val zone = currentState.zone
                val skill = profile.zoneSkills[zone] ?: ZoneSkill(zone)
                val stats = gameRepository.activityStats(state = profile)
                // This rate is only stored for display; idle gains are actually applied in onTick
                // through settleZone.
                val ratePerSecond = ResourceZoneEngine.ratePerSecond(skill, stats)
                val depotItems = extractDepotItems(profile, zone)
                updateState {
                    it.copy(
                        skill = skill,
                        stats = stats,
                        passiveRatePerSec = ratePerSecond,
                        isLockedOut = lockedOut,
                        depotItems = depotItems,
                    )
                }
            }
            .launchIn(viewModelScope)
    }

    // SelectSeed only stores the crop in state. PlantPlot plants the crop carried by its own
    // intent, not selectedCrop.
    override fun processIntent(intent: ZoneIntent) {
        when (intent) {
            is ZoneIntent.Tick -> onTick(intent.deltaSeconds)
            is ZoneIntent.SetZone -> onSetZone(intent.zone)
            is ZoneIntent.TapMine -> onTapMine()
            is ZoneIntent.TapChop -> onTapChop()
            is ZoneIntent.PlantPlot -> onPlantPlot(intent.plotIndex, intent.crop)
            is ZoneIntent.WaterPlot -> onWaterPlot(intent.plotIndex)
            is ZoneIntent.FertilizePlot -> onFertilizePlot(intent.plotIndex)
            is ZoneIntent.HarvestPlot -> onHarvestPlot(intent.plotIndex)
            is ZoneIntent.SelectSeed -> updateState { it.copy(selectedCrop = intent.crop) }
            is ZoneIntent.ForageBushTap -> onForageBush(intent.bushIndex)
        }
    }

    // ── Passive Accrual & Farm Ticks ─────────────────────────────────────────────

    private fun onTick(deltaSeconds: Double) {
        // Zero or negative deltas are ignored, so no accrual is settled and no plot or bush
        // changes for them.
        if (deltaSeconds <= 0.0) return
        val currentZone = currentState.zone
        val stats = currentState.stats

        // 1. Settle idle zone accrual
        val mastery = gameRepository.current.masteryTracks[currentZone.governingMastery]?.level ?: 1
        // Idle accrual is settled before any plot or bush work, using the current zone's governing
        // mastery level, which defaults to 1 when no track exists. The injected randomSupplier is
        // handed on as well.
        gameRepository.settleZone(currentZone, stats, deltaSeconds, mastery, randomSupplier)

        // 2. Farm Growth Progression (Seedling → Growing → Mature)
        val updatedPlots = currentState.plots.map { plot ->
            if (plot.stage == FarmStage.EMPTY || plot.stage == FarmStage.MATURE || plot.crop == null) return@map plot
            
            // Base speed: 1 stage per 10 seconds. Watering multiplies speed by 2x.
            val baseSpeedMultiplier = if (plot.isWatered) 2.0f else 1.0f
            // Progress is a fraction of one stage. A 0.5 s tick adds 0.05 unwatered or 0.1
            // watered, so one stage takes 10 s dry or 5 s watered, and SEEDLING to MATURE takes 20
            // s or 10 s.
            val progressToAdd = (deltaSeconds.toFloat() * baseSpeedMultiplier) / 10.0f
            val newProgress = plot.progress + progressToAdd

            // Progress past 1.0 is not carried over: reaching GROWING resets it to 0 and MATURE
            // pins it at 1. At most one stage advances per tick, so a 30 s delta on a seedling
            // only reaches GROWING.
            if (newProgress >= 1.0f) {
                // Advance stage
                when (plot.stage) {
                    FarmStage.SEEDLING -> plot.copy(stage = FarmStage.GROWING, progress = 0f)
                    FarmStage.GROWING -> plot.copy(stage = FarmStage.MATURE, progress = 1f)
                    else -> plot
                }
            } else {
                plot.copy(progress = newProgress)
            }
        }

        // 3. Forage bush respawning tick
        val updatedBushes = currentState.forageBushes.map { bush ->
            // 10% chance per second to recover a search
            if (bush.searchesLeft < 3 && randomSupplier() < (0.10 * deltaSeconds)) {
                // The recovery chance scales linearly with delta: a 0.1 s tick gives 0.01, and any
                // delta of 10 s or more passes for every supplier value below 1. At most one
                // search returns per tick, and the count never exceeds 3.
                bush.copy(searchesLeft = min(3, bush.searchesLeft + 1), isRustling = false)
            } else {
                // isRustling is cleared on every tick whether or not a search came back.
                bush.copy(isRustling = false)
            }
        }

        // Shake flags set by a tap last only until the next tick, which clears them in the same
        // update that stores the new plots and bushes.
        updateState {
            it.copy(
                isRockShaking = false,
                isTreeShaking = false,
                plots = updatedPlots,
                forageBushes = updatedBushes,
            )
        }
    }

    // ── Zone Switching ───────────────────────────────────────────────────────────

    private fun onSetZone(newZone: ResourceZone) {
        // Unlike init, this reads the repository snapshot directly, so the new zone's skill, rate
        // and depot list appear without waiting for another profile emission.
        val profile = gameRepository.current
        val skill = profile.zoneSkills[newZone] ?: ZoneSkill(newZone)
        val stats = gameRepository.activityStats(state = profile)
        val ratePerSecond = ResourceZoneEngine.ratePerSecond(skill, stats)
        val depotItems = extractDepotItems(profile, newZone)
        // Switching zones refills rock and tree HP, so partial damage is lost. Plots, bushes and
        // the stored tiers are left unchanged.
        updateState {
            it.copy(
                zone = newZone,
                skill = skill,
                stats = stats,
                passiveRatePerSec = ratePerSecond,
                depotItems = depotItems,
                rockHp = it.maxRockHp,
                treeHp = it.maxTreeHp,
            )
        }
    }

    // ── Mining Actions ───────────────────────────────────────────────────────────

    private fun onTapMine() {
        // While locked out, a tap does nothing at all, not even the HP loss.
        if (currentState.isLockedOut) return
        // Each tap removes one HP. The rock breaks on the tap that takes HP to 0 or below, so at
        // rockHp 1 the next tap breaks it.
        val hp = currentState.rockHp - 1

        if (hp > 0) {
            addFloatingLoot("-1 HP", isCrit = false)
            updateState {
                it.copy(
                    rockHp = hp,
                    isRockShaking = true,
                )
            }
            // Returning early keeps damage-only taps free of drops, XP and effects.
            return
        }

        // Rock is broken! Roll rewards from a random reachable tier
        val skill = currentState.skill
        val stats = currentState.stats
        // The drop bucket is drawn uniformly from 1 to reachableTier with Random.Default, not from
        // randomSupplier. It is also independent of the rockTier value held in state.
        val bucket = (1..skill.reachableTier).random(Random.Default)
        val drops = mutableMapOf<Resource, Double>()

        // 1. Core Ore Reward (2 to 4 units)
        val ore = Resource.rolled(ResourceKind.ORE, bucket, skill.reachableTier, stats.luckRating, stats.luckRatio, randomSupplier)
        // For supplier values in [0,1), the floor of value×3 is 0, 1 or 2, giving 2 to 4 ore. For
        // example, 0.7 gives 2.1, floored to 2, for 4 units.
        val oreAmount = 2.0 + (randomSupplier() * 3.0).toInt()
        drops[ore] = oreAmount

        // 2. Coal Roll (40% Chance for 1 to 2 units)
        if (randomSupplier() < 0.4) {
            // Coal uses the same bucket as the ore, so both come from the same tier.
            val coal = Resource.rolled(ResourceKind.COAL, bucket, skill.reachableTier, stats.luckRating, stats.luckRatio, randomSupplier)
            drops[coal] = 1.0 + (randomSupplier() * 2.0).toInt()
        }

        // 3. Phosphorus Roll (25% Chance for 1 unit)
        if (randomSupplier() < 0.25) {
            drops[Resource.PHOSPHORUS] = 1.0
        }

        // Deposit to depot and grant yield XP
        depositDrops(drops)
        // XP is a flat 20 per rock, whatever the tier or drop size. The skill used for the rolls
        // above is the one captured before this grant.
        grantZoneXp(ResourceZone.MINING, xp = 20.0)

        // Roll the tier of the next rock
        val newReach = (1..skill.reachableTier).random(Random.Default)

        // Log drops to floating loot queue
        addFloatingLoot("+${oreAmount.toInt()} ${ore.displayName}!", isCrit = true)

        // HP refills to the state's maxRockHp, and rockTier takes a fresh uniform roll over the
        // reachable tiers.
        updateState {
            it.copy(
                rockHp = it.maxRockHp,
                rocksBrokenCount = it.rocksBrokenCount + 1,
                rockTier = newReach,
                isRockShaking = true,
            )
        }
        // Trigger sparkle/particle burst effect
        viewModelScope.launch {
            // The sparkle carries only the ore and its amount; coal and phosphorus get no effect
            // of their own.
            emitEffect(ZoneEffect.LootSparkle(ore, oreAmount))
        }
    }

    // ── Woodchopping Actions ─────────────────────────────────────────────────────

    private fun onTapChop() {
        if (currentState.isLockedOut) return
        // Same one-HP-per-tap rule as mining, applied to treeHp.
        val hp = currentState.treeHp - 1

        if (hp > 0) {
            addFloatingLoot("-1 Chop", isCrit = false)
            updateState {
                it.copy(
                    treeHp = hp,
                    isTreeShaking = true,
                )
            }
            return
        }

        // Tree is felled! Roll rewards from a random reachable tier
        val skill = currentState.skill
        val stats = currentState.stats
        val bucket = (1..skill.reachableTier).random(Random.Default)
        val drops = mutableMapOf<Resource, Double>()

        // 1. Core Wood Reward (2 to 4 units)
        var count = 2.0 + (randomSupplier() * 3.0).toInt()
        // The double-fell chance comes from the engine, based on woodchopping and the current
        // skill. On a hit, the 2 to 4 logs become 4 to 8, and an extra floating line is queued
        // before the main one.
        val isDoubleFell = randomSupplier() < ResourceZoneEngine.doubleFellChance(ResourceZone.WOODCHOPPING, skill)
        if (isDoubleFell) {
            count *= 2.0
            addFloatingLoot("DOUBLE FELL! 2x Logs", isCrit = true)
        }
        val wood = Resource.rolled(ResourceKind.WOOD, bucket, skill.reachableTier, stats.luckRating, stats.luckRatio, randomSupplier)
        drops[wood] = count

        // 2. Plant Mulch Roll (35% Chance for 1 to 2 units)
        if (randomSupplier() < 0.35) {
            // The mulch amount is 1 or 2 for supplier values in [0,1).
            drops[Resource.MULCH] = 1.0 + (randomSupplier() * 2.0).toInt()
        }

        // 3. Rare Heartwood Core (10% base chance, scaled up by luck)
        val heartwoodChance = 0.10 * (1.0 + stats.luckRatio)
        // Luck scales the 10% base linearly: luckRatio 0.5 gives 0.15, and a ratio of 9 or more
        // makes the roll pass for every value below 1.
        if (randomSupplier() < heartwoodChance) {
            drops[Resource.HEARTWOOD] = 1.0
            addFloatingLoot("HEARTWOOD FOUND!", isCrit = true)
        }

        // Deposit to depot and grant yield XP
        depositDrops(drops)
        grantZoneXp(ResourceZone.WOODCHOPPING, xp = 20.0)

        val newReach = (1..skill.reachableTier).random(Random.Default)

        // The log line is marked as a crit only on a double fell, whereas the mining break line is
        // always a crit.
        addFloatingLoot("+${count.toInt()} ${wood.displayName}!", isCrit = isDoubleFell)

        updateState {
            it.copy(
                treeHp = it.maxTreeHp,
                treesFelledCount = it.treesFelledCount + 1,
                treeTier = newReach,
                isTreeShaking = true,
            )
        }
        viewModelScope.launch {
            emitEffect(ZoneEffect.LootSparkle(wood, count))
        }
    }

    // ── Farming Actions ──────────────────────────────────────────────────────────

    private fun onPlantPlot(plotIndex: Int, crop: ResourceKind) {
        // Out-of-range indices and occupied plots are ignored, so planting never overwrites a
        // growing or mature crop.
        val plot = currentState.plots.getOrNull(plotIndex) ?: return
        if (plot.stage != FarmStage.EMPTY) return

        // The crop tier is fixed at planting from the current reachable tier and later used as the
        // harvest bucket. Skill gains after planting therefore do not change that crop's tier.
        val reach = currentState.skill.reachableTier
        val updatedPlots = currentState.plots.toMutableList()
        // A fresh plot starts unwatered and unfertilized. Since water and fertilizer reject empty
        // plots, they can only be applied after planting.
        updatedPlots[plotIndex] = FarmPlot(
            index = plotIndex,
            crop = crop,
            cropTier = reach,
            stage = FarmStage.SEEDLING,
            progress = 0f,
            isWatered = false,
            isFertilized = false,
        )
        addFloatingLoot("Planted ${ResourceNaming.displayName(crop, 1)}!", isCrit = false)
        updateState { it.copy(plots = updatedPlots) }
    }

    private fun onWaterPlot(plotIndex: Int) {
        val plot = currentState.plots.getOrNull(plotIndex) ?: return
        // Watering applies once per planting and is rejected on empty plots; onTick reads the flag
        // to double growth speed.
        if (plot.stage == FarmStage.EMPTY || plot.isWatered) return

        val updatedPlots = currentState.plots.toMutableList()
        updatedPlots[plotIndex] = plot.copy(isWatered = true)
        addFloatingLoot("Watered (2x Speed)!", isCrit = false)
        updateState { it.copy(plots = updatedPlots) }
    }

    private fun onFertilizePlot(plotIndex: Int) {
        val plot = currentState.plots.getOrNull(plotIndex) ?: return
        // Fertilizer also applies once per planting and only matters at harvest, where it doubles
        // the crop yield.
        if (plot.stage == FarmStage.EMPTY || plot.isFertilized) return

        val updatedPlots = currentState.plots.toMutableList()
        updatedPlots[plotIndex] = plot.copy(isFertilized = true)
        addFloatingLoot("Fertilized (+Bonus Yield)!", isCrit = false)
        updateState { it.copy(plots = updatedPlots) }
    }

    private fun onHarvestPlot(plotIndex: Int) {
        if (currentState.isLockedOut) return
        val plot = currentState.plots.getOrNull(plotIndex) ?: return
        // Only MATURE plots with a crop can be harvested; earlier taps do nothing.
        if (plot.stage != FarmStage.MATURE || plot.crop == null) return

        val stats = currentState.stats
        val skill = currentState.skill
        val drops = mutableMapOf<Resource, Double>()

        val cropResource = Resource.rolled(plot.crop, plot.cropTier, skill.reachableTier, stats.luckRating, stats.luckRatio, randomSupplier)
        // Base yield is 4 to 6, doubled to 8 to 12 when fertilized. For example, supplier 0.5
        // gives 4 + 1 = 5, or 10 when fertilized.
        val baseYield = 4.0 + (randomSupplier() * 3.0).toInt()
        val actualYield = if (plot.isFertilized) baseYield * 2.0 else baseYield
        drops[cropResource] = actualYield

        // Secondary harvest outputs (Seeds & Mulch)
        drops[Resource.SEEDS] = 2.0 + (randomSupplier() * 2.0).toInt()
        // Harvest mulch is a flat single unit at a 30% chance, with seeds (2 or 3) always added
        // just above.
        if (randomSupplier() < 0.30) {
            drops[Resource.MULCH] = 1.0
        }

        depositDrops(drops)
        // Harvest grants 30 XP, against 20 for a rock or tree and 15 per forage.
        grantZoneXp(ResourceZone.FARMING, xp = 30.0)

        // Clear plot
        val updatedPlots = currentState.plots.toMutableList()
        // The plot is rebuilt from FarmPlot's defaults with only its index kept, which drops the
        // crop, its tier and both flags.
        updatedPlots[plotIndex] = FarmPlot(index = plotIndex)
        addFloatingLoot("Harvested +${actualYield.toInt()} ${cropResource.displayName}!", isCrit = plot.isFertilized)
        updateState { it.copy(plots = updatedPlots) }

        viewModelScope.launch {
            emitEffect(ZoneEffect.LootSparkle(cropResource, actualYield))
        }
    }

    // ── Gathering Actions ────────────────────────────────────────────────────────

    private fun onForageBush(bushIndex: Int) {
        if (currentState.isLockedOut) return
        val bush = currentState.forageBushes.getOrNull(bushIndex) ?: return
        // A depleted bush only shows a regrowing message. Its searches come back through the
        // recovery roll in onTick.
        if (bush.searchesLeft <= 0) {
            addFloatingLoot("Bush is depleted (Regrowing...)", isCrit = false)
            return
        }

        // Roll random forage drop
        val skill = currentState.skill
        val stats = currentState.stats
        val bucket = (1..skill.reachableTier).random(Random.Default)
        val drops = mutableMapOf<Resource, Double>()

        // Forage loot drop types: 60% herb, 25% produce, 10% bait, 5% seeds
        val chance = randomSupplier()
        // The thresholds are cumulative on a single roll. For example, 0.70 is at least 0.60 but
        // below 0.85, so it picks a random produce kind, and 0.97 gives seeds.
        val kind = when {
            chance < 0.60 -> ResourceKind.herbs.random(Random.Default)
            chance < 0.85 -> ResourceKind.inGroup(ResourceGroup.PRODUCE).random(Random.Default)
            chance < 0.95 -> ResourceKind.BAIT
            else -> ResourceKind.SEEDS
        }

        val resource = Resource.rolled(kind, bucket, skill.reachableTier, stats.luckRating, stats.luckRatio, randomSupplier)
        // The forage amount is 1 to 3 for supplier values in [0,1).
        val amount = 1.0 + (randomSupplier() * 3.0).toInt()
        drops[resource] = amount

        depositDrops(drops)
        grantZoneXp(ResourceZone.GATHERING, xp = 15.0)

        // Update bush depletion tracking
        val updatedBushes = currentState.forageBushes.toMutableList()
        // Each successful find removes one search; the depletion guard above keeps the count from
        // going below 0.
        val nextSearches = bush.searchesLeft - 1
        // The isRustling flag set here lasts until the next tick clears it.
        updatedBushes[bushIndex] = bush.copy(
            searchesLeft = nextSearches,
            lastFound = resource,
            isRustling = true,
        )

        addFloatingLoot("Found +${amount.toInt()} ${resource.displayName}!", isCrit = true)
        updateState { it.copy(forageBushes = updatedBushes) }

        viewModelScope.launch {
            emitEffect(ZoneEffect.LootSparkle(resource, amount))
        }
    }

    // ── Helpers ──────────────────────────────────────────────────────────────────

    private fun depositDrops(drops: Map<Resource, Double>) {
        // Each resource's soft cap uses one profile snapshot taken before the deposit. It combines
        // the current zone's governing mastery (default 1), the lifetime max stage and the storage
        // levels. The zone is read from state, not passed in.
        val profile = gameRepository.current
        val mastery = profile.masteryTracks[currentState.zone.governingMastery]?.level ?: 1
        gameRepository.depositResources(drops) { resource ->
            ResourceDepot.softCapFor(resource.stockLine, mastery, profile.lifetimeMaxStage, profile.storageLevels)
        }
    }

    private fun grantZoneXp(zone: ResourceZone, xp: Double) {
        // The skill is rebuilt from the profile that updateProfile hands to the lambda, with a
        // fresh ZoneSkill when none exists. The map addition replaces any existing entry for the
        // zone.
        gameRepository.updateProfile { profile ->
            val skill = (profile.zoneSkills[zone] ?: ZoneSkill(zone)).addXp(xp)
            profile.copy(zoneSkills = profile.zoneSkills + (zone to skill))
        }
    }

    private fun addFloatingLoot(text: String, isCrit: Boolean) {
        val loot = FloatingLoot(
            id = nextFloatingId++,
            text = text,
            isCrit = isCrit,
        )
        updateState {
            // Only the six newest entries are kept, so adding a seventh drops the oldest.
            val nextList = (it.floatingLoots + loot).takeLast(6)
            it.copy(floatingLoots = nextList)
        }
    }

    private fun extractDepotItems(profile: PlayerProfileState, zone: ResourceZone): List<DepotStockItem> {
        // Only balances whose kind belongs to a group the engine assigns to this zone are listed,
        // each paired with its soft cap as the ceiling. At most the first 12 matches, in the
        // balances' iteration order, are returned.
        val relevantGroups = ResourceZoneEngine.groupsFor(zone)
        val mastery = profile.masteryTracks[zone.governingMastery]?.level ?: 1
        return profile.depot.balances.entries
            .filter { it.key.kind.group in relevantGroups }
            .map { (resource, amount) ->
                val ceiling = ResourceDepot.softCapFor(resource.stockLine, mastery, profile.lifetimeMaxStage, profile.storageLevels)
                DepotStockItem(resource, amount.toDouble(), ceiling.toDouble())
            }
            .take(12) // cap to 12 items
    }
}
