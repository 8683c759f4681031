package com.ixralix.core.data.repository

import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.getGoverningMastery
import com.ixralix.core.domain.sidegames.fishing.FishingMath
import com.ixralix.core.domain.sidegames.running.RunningMath
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine

import kotlin.math.max
import kotlin.math.min
import kotlin.random.Random
import kotlinx.coroutines.flow.update

/**
 * The **Repository** that owns the player's game state: arena progress,
 * level/exp, balances and idle settlements.
 */
class GameRepository {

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
                balanceCap = IdleEconomy.maxIdleBalanceSeconds(current.storageLevels),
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
                idleEfficiencyRating = idleRating,
                maxStageReached = current.playerMaxStage,
            )

            // Every location payout uses a single-member snapshot, so membersAtStage is pinned to
            // 1.0 no matter what the live party holds.
            val baseSnapshot = activityStats(nowEpochMs, state = current).copy(membersAtStage = 1.0)

            var newState = current.copy(
                idleBalanceSeconds = settlement.newBalanceSeconds,
                lastActiveEpochMs = settlement.newLastActiveEpochMs,
            )

            // Gold and EXP start at zero so that any non-Arena location reports no arena income.
            // The other settlement fields, such as simulated seconds, are kept.
            var arenaAccepted = settlement.copy(goldEarned = InfinityValue.ZERO, expEarned = InfinityValue.ZERO)
            var sideGameGold = InfinityValue.ZERO
            var sideGameCrystals = InfinityValue.ZERO
            var psBlobPaid = InfinityValue.ZERO
            var rariteAmt   = InfinityValue.ZERO
            var epiciteAmt  = InfinityValue.ZERO
            var legoneAmt   = InfinityValue.ZERO
            var pristoneAmt = InfinityValue.ZERO
            val generatedOfflineLoot = mutableListOf<EquipmentItem>()
            var zoneResult: ResourceZoneEngine.Settlement? = null
            var throttledZoneLines: List<Resource.StockLine> = emptyList()

            val totalSecondsSettled = settlement.simulatedCombatSeconds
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
                    val mult  = CombatMath.applyYield(
                        rGold,
                        AscensionEngine.perkMultiplier(current.ascensionState, GameStatId.GOLD_BOOST) * goldBoostRating,
                        GameStatId.GOLD_BOOST,
                    )
                    arenaAccepted = settlement.copy(
                        goldEarned    = mult,
                        expEarned     = rExp
                    )

                    // One kill per simulated combat second.
                    val kills = (totalSecondsSettled * 1.0).toLong()
                    if (kills > 0L) {
                        psBlobPaid = InfinityValue.of((kills * 0.25).toLong().toDouble())
                        val rolls = min(30, (kills * 0.05).toInt())
                        val luckRating = current.aggregateStats.getRating(GameStatId.LUCK)
                        for (i in 0 until rolls) {
                            generatedOfflineLoot.add(
                                ItemGenerationEngine.generateItem(
                                    monsterStage = max(current.playerMaxStage, current.accountLifetimeMaxStage),
                                    playerMaxStage = current.playerMaxStage,
                                    luckStat = luckRating,
                                    qualityRandomProvider = { Random.nextDouble() }
                                )
                            )
                        }
                    }

                    var updatedInventory = newState.inventoryItems.toMutableList()
                    var autoLifeCrystalShards = InfinityValue.ZERO
                    // A matching auto-scrap item becomes baseLevel * 2 shards. Any other item is
                    // kept only while the inventory is below capacity, and the rest are dropped
                    // silently. generatedItems still lists every rolled item.
                    for (item in generatedOfflineLoot) {
                        if (current.autoScrapOnGainEnabled && current.autoScrapFilter.matches(item)) {
                            autoLifeCrystalShards += InfinityValue.of(item.baseLevel * 2.0)
                        } else if (updatedInventory.size < current.maxInventoryCapacity) {
                            updatedInventory.add(item)
                        }
                    }
                    // Both shard sources go to the balance and statistics. idleShardsEarned in the
                    // result carries only the kill shards.
                    val totalShardsEarned = psBlobPaid + autoLifeCrystalShards

                    // The level is recomputed from cumulative EXP, so a large settlement can jump
                    // several levels at once.
                    val newTotalExp = current.playerStats.exp + rExp
                    newState = newState.copy(
                        playerStats = current.playerStats.copy(
                            level = CombatMath.calculateLevelFromExp(newTotalExp),
                            exp = newTotalExp
                        ),
                        inventoryItems = updatedInventory,
                        characterStatistics = current.characterStatistics.recordCurrencyEarned(mult, totalShardsEarned),
                        goldBalance = current.goldBalance + mult,
                        shardBalance = current.shardBalance + totalShardsEarned,
                    )
                }

                is CharacterLocation.SideGame -> {
                    when (loc.activity) {
                        ActivityId.FISHING -> {
                            val highScore = current.activityHighScores[ActivityId.FISHING]?.score ?: 0.0
                            sideGameGold = InfinityValue.of(
                                FishingMath.idleGoldYield(
                                    highScore = highScore,
                                    stats = baseSnapshot,
                                    totalSeconds = totalSecondsSettled
                                )
                            )
                            // Balances and statistics are touched only for a positive yield, so a
                            // zero high score leaves the state untouched.
                            if (sideGameGold.isPositive()) {
                                newState = newState.copy(
                                    goldBalance = newState.goldBalance + sideGameGold,
                                    characterStatistics = newState.characterStatistics.recordCurrencyEarned(sideGameGold),
                                )
                            }
                        }
                        ActivityId.RUNNING -> {
                            val highScore = current.activityHighScores[ActivityId.RUNNING]?.score ?: 0.0
                            sideGameCrystals = RunningMath.idleCrystalYield(
                                highScore = highScore,
                                stats = baseSnapshot,
                                totalSeconds = totalSecondsSettled
                            )
                            if (sideGameCrystals.isPositive()) {
                                newState = newState.copy(
                                    crystalBalance = newState.crystalBalance + sideGameCrystals,
                                    ascensionState = newState.ascensionState.copy(
                                        totalCrystalsEarned = newState.ascensionState.totalCrystalsEarned + sideGameCrystals
                                    ),
                                    characterStatistics = newState.characterStatistics.recordCurrencyEarned(crystals = sideGameCrystals),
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
                        governingMasteryLevel = goveringMastery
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
                ).copy(membersAtStage = 1.0)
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
                location = current.activeLocation,
                idleGoldEarned = sideGameGold,
                idleCrystalsEarned = sideGameCrystals,
                idleShardsEarned = psBlobPaid,
                idleRariteEarned   = rariteAmt,
                idleEpiciteEarned  = epiciteAmt,
                idleLegoneEarned   = legoneAmt,
                idlePristoneEarned = pristoneAmt,
                generatedItems = generatedOfflineLoot.toList(),
                zoneSettlement = zoneResult,
                resourceLines = throttledZoneLines,
                completedIdleZones = completedZones.toList(),
                pausedIdleZones = pausedZones.toList(),
            )

            newState
        }
        return result
    }

}
