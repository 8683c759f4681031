package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.model.SideGameEntryBlock
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.math.CombatExternals
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.CollectibleChestDrop
import com.ixralix.core.domain.model.CollectibleDrop
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone
import kotlin.math.max
import kotlinx.coroutines.flow.update

class GameRepository {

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
                if (crystalDelta.isPositive()) {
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
                        crystals = crystalDelta,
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
            it.copy(playerBaseStats = stats)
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
                    balanceSeconds = state.idleBalanceSeconds,
                    activePlaySeconds = activePlaySeconds,
                    bonusMultiplier = bonusMultiplier,
                    maxBalanceSeconds = IdleEconomy.maxIdleBalanceSeconds(state.storageLevels),
                )
            // The storage-level cap is applied inside IdleEconomy, so only the returned balance is
            // stored here.
            state.copy(idleBalanceSeconds = result.newBalanceSeconds)
        }
    }

}
