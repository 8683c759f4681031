package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.buffs.ActiveBuff
import com.ixralix.core.domain.buffs.ActiveBuffs
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.engine.SkillsRelicsEngine
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.math.CharacterStatsResolver
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EquippedStatsAggregate
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.pets.PetCombatEngine
import com.ixralix.core.domain.pets.PetDefinition
import com.ixralix.core.domain.sidegames.ActivityHighScore
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.MasteryTrack
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.core.domain.sidegames.SideGameStatBus
import com.ixralix.core.domain.sidegames.fishing.RodProgression
import com.ixralix.core.domain.sidegames.storage.StorageLevels
import com.ixralix.core.domain.sidegames.zones.ResourceZoneEngine
import com.ixralix.core.domain.sidegames.zones.ZoneSkill
import kotlinx.coroutines.flow.update

/*
 * This part of the GameRepository class covers buff granting and pruning,
 * stat and score resolution, mastery tracking and zone settlement.
 * Members used here but declared elsewhere in the class:
 *
 *   private val _gameState: MutableStateFlow<PlayerProfileState>
 *   val current: PlayerProfileState
 *   private fun treeBonuses(state: PlayerProfileState): TalentBonuses
 */
class GameRepository {

    // --- Talent Universe (cached field) -------------------------------

    /** Last generated talent field, reused while its seed matches. */
    private var cachedField: TalentField? = null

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
            activityStats = activityStats,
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
        var outcome = ActiveBuffs.Grant(ActiveBuffs.EMPTY, creditAdopted = false)
        // MutableStateFlow.update may run this lambda more than once if another writer commits
        // first. The outcome is reset at the start of each attempt, so the value returned is the
        // grant from the attempt that was committed, not a stale one.
        _gameState.update { state ->
            outcome = ActiveBuffs.Grant(ActiveBuffs.EMPTY, creditAdopted = false)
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
        // For an unknown character, this is the empty grant with creditAdopted set to false.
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
                    shards = gain.shards, crystals = gain.crystals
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

}
