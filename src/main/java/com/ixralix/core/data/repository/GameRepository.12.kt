package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.MarketplaceEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.fishing.CaughtFish
import com.ixralix.core.domain.sidegames.fishing.FishStock
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import kotlinx.coroutines.flow.update

class GameRepository {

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
    fun settleMarketplaceSales(nowEpochMs: Long): List<PlayerListing> {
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
                        activeListingCount = settlement.activeListings.size,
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
        var salvageTotal = com.ixralix.core.domain.math.InfinityValue.ZERO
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
            salvageTotal = overflowSum
            state.copy(depot = depot)
        }
        return salvageTotal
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
                nextDepot = getCurrent().depot,
                nextSkill = zoneSkill(zone),
                gainedResources = emptyMap(),
                salvagedGold =
                    com.ixralix.core.domain.math.InfinityValue
                        .ZERO,
                crafted = emptyMap(),
            )
        // Zero or negative elapsed time never settles, so randomSupplier is not called.
        if (seconds <= 0.0) return outcome
        _gameState.update { state ->
            val (nextState, result) =
                settleZoneInto(
                    state = state,
                    zone = zone,
                    stats = stats,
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
}
