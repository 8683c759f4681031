package com.ixralix.core.data.repository

import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.SkillsRelicsEngine
import com.ixralix.core.domain.engine.StarlightForgeEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.TalentBonuses
import com.ixralix.core.domain.model.TalentField
import com.ixralix.core.domain.model.TalentTreeState
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class GameRepository {

    /** Unslot whatever core is socketed on [slot], free the slot up. */
    fun unsocketStarlightSlot(slot: EquipmentSlot) {
        _gameState.update { current ->
            current.copy(starlightForge = StarlightForgeEngine.unsocketSlot(slot, current.starlightForge))
        }
    }

    /**
     * Recycle a core of [type] for a stardust refund scaled by its level; if
     * the type is at level 0 there's nothing to recycle and nothing changes.
     */
    fun recycleStarlightCore(type: StarlightCoreType) {
        _gameState.update { current ->
            val level = StarlightForgeEngine.coreLevel(current.starlightForge, type)
            // A level of 0 or less gives no refund and leaves the forge as it was.
            if (level <= 0) return@update current
            // The refund uses the level read before recycling, because recycleCore is applied
            // afterwards in the same copy.
            val refund = InfinityValue.of(StarlightForgeEngine.recycleRefund(level))
            current.copy(
                astralState = current.astralState.copy(
                    stardust = current.astralState.stardust.plus(refund),
                ),
                starlightForge = StarlightForgeEngine.recycleCore(type, current.starlightForge),
            )
        }
    }

    /** Equip a shrine. See [SkillsRelicsEngine.equipShrine]. */
    fun equipShrine(shrineId: String) {
        _gameState.update { current ->
            current.copy(
                equippedShrines = SkillsRelicsEngine.equipShrine(
                    current.equippedShrines,
                    shrineId,
                    current.collectibles,
                    current.shinyCollectibles,
                ),
            )
        }
    }

    /** Unequip a shrine. See [SkillsRelicsEngine.unequipShrine]. */
    fun unequipShrine(shrineId: String) {
        _gameState.update { current ->
            current.copy(equippedShrines = SkillsRelicsEngine.unequipShrine(current.equippedShrines, shrineId))
        }
    }

    /** Credits tap-touch gold to the balance and records it as earned currency. */
    fun awardTapTouchGold(gold: Double) {
        // Zero or negative amounts return early, so neither the balance nor the statistics record
        // them.
        if (gold <= 0.0) return
        // The value is converted once outside update, so a retried lambda reuses the same
        // InfinityValue.
        val goldValue = InfinityValue.of(gold)
        _gameState.update { current ->
            current.copy(
                goldBalance = current.goldBalance.plus(goldValue),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(goldEarned = goldValue),
            )
        }
    }

    /** Credits combat-bonus gold to the balance and records it as earned currency. */
    fun awardCombatBonusGold(gold: Double) {
        if (gold <= 0.0) return
        val goldValue = InfinityValue.of(gold)
        _gameState.update { current ->
            current.copy(
                goldBalance = current.goldBalance.plus(goldValue),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(goldEarned = goldValue),
            )
        }
    }

    /**
     * Awards `count` bonus crystals: adds them to the balance and to the
     * ascension's total earned, and records them as bonus crystals.
     */
    fun awardBonusCrystals(count: Int) {
        // A count of 0 or less returns before any state is touched.
        if (count <= 0) return
        _gameState.update { current ->
            val bonus = InfinityValue.of(count)
            current.copy(
                crystalBalance = current.crystalBalance.plus(bonus),
                ascensionState = current.ascensionState.copy(
                    totalCrystalsEarned = current.ascensionState.totalCrystalsEarned.plus(bonus),
                ),
                characterStatistics = current.characterStatistics.recordCurrencyEarned(crystalsBonus = bonus),
            )
        }
    }

    /** Equip a collectible relic. See [SkillsRelicsEngine.equipRelic]. */
    fun equipRelic(relicId: String) {
        _gameState.update { current ->
            current.copy(
                equippedRelics = SkillsRelicsEngine.equipRelic(
                    current.equippedRelics,
                    relicId,
                    current.collectibles,
                    current.shinyCollectibles,
                ),
            )
        }
    }

    /** Unequip a collectible relic. See [SkillsRelicsEngine.unequipRelic]. */
    fun unequipRelic(relicId: String) {
        _gameState.update { current ->
            current.copy(equippedRelics = SkillsRelicsEngine.unequipRelic(current.equippedRelics, relicId))
        }
    }

    /**
     * Equip a pet. The pet must already be in
     * [PlayerProfileState.unlockedPets]; otherwise nothing changes.
     */
    fun equipPet(petId: String) {
        // An id not found in unlockedPets leaves the state unchanged, including any pet that is
        // already equipped.
        _gameState.update { current ->
            if (petId in current.unlockedPets) current.copy(equippedPetId = petId) else current
        }
    }

    /** Stop using any pet (empty pet slot again). */
    fun unequipPet() {
        _gameState.update { current -> current.copy(equippedPetId = null) }
    }

    /** Records a pet as unlocked. No-op if it was already unlocked. */
    fun unlockPet(petId: String) {
        _gameState.update { current ->
            if (petId in current.unlockedPets) current else current.copy(unlockedPets = current.unlockedPets + petId)
        }
    }

    /**
     * The expanded talent universe, cached and regenerated only when its
     * seed changes or there was no cache to begin with.
     */
    private var cachedField: TalentField? = null

    fun talentField(): TalentField {
        val seed = getCurrent().talentState.seed
        val cached = cachedField
        // The cache is keyed only on the seed, so an equal seed always reuses the field that was
        // already generated.
        if (cached != null && cached.seed == seed) return cached
        val fresh = TalentUniverseEngine.generateField(seed)
        cachedField = fresh
        return fresh
    }

    /**
     * User clicks a node on the expanded talent universe. Only possible once
     * a stance is active and max stage 100 is reached. Returns the engine's
     * result, or null when nothing was selected; the state update itself goes
     * through [MutableStateFlow.update].
     */
    fun selectTalent(nodeId: String): TalentUniverseEngine.SelectionResult? {
        var result: TalentUniverseEngine.SelectionResult? = null
        _gameState.update { current ->
            result = null
            // These two gates match isUniverseUnlocked. When either one fails, the state is left
            // as it was and the result stays null.
            if (current.talentTreeState.activeStance == ActiveStance.NONE) return@update current
            if (current.playerMaxStage < 100) return@update current
            val field = talentField()
            val selection = TalentUniverseEngine.select(field, current.talentState, nodeId, current.playerMaxStage)
            result = selection
            // A null selection keeps the state as it was. Otherwise only talentState is replaced.
            if (selection == null) current else current.copy(talentState = selection.newState)
        }
        return result
    }

    /** Whether the expanded universe is open: a stance is active and the
     * player's max stage is at least 100. */
    fun isUniverseUnlocked(state: PlayerProfileState = getCurrent()): Boolean {
        return state.talentTreeState.activeStance != ActiveStance.NONE && state.playerMaxStage >= 100
    }

    /** Whether a Big Bang can be generated for [state]. */
    fun canGenerateBigBang(state: PlayerProfileState = getCurrent()): Boolean {
        return isUniverseUnlocked(state) && TalentUniverseEngine.canBigBang(talentField(), state.talentState, state.playerMaxStage)
    }

    /** Generate a Big Bang. Returns `true` if it fired. The state change
     *  runs through [MutableStateFlow.update] for atomicity. */
    fun generateBigBang(): Boolean {
        var fired = false
        _gameState.update { current ->
            if (!canGenerateBigBang(current)) return@update current
            fired = true
            current.copy(talentState = TalentUniverseEngine.generateBigBang(current.talentState))
        }
        return fired
    }

    /** Last talent tree state aggregated, and its bonuses. */
    private var cachedTreeState: TalentTreeState? = null
    private var cachedTreeBonuses: TalentBonuses? = null

    /** Sum of the universe grants and the talent tree's flat grants for [statId]. */
    private fun talentBonus(state: PlayerProfileState, statId: GameStatId): Double {
        var field = cachedField
        // The seed comes from the state passed in, not from getCurrent(), so bonuses for any state
        // use that state's field. This refreshes the shared cache just as talentField() does.
        if (field == null || field.seed != state.talentState.seed) {
            field = TalentUniverseEngine.generateField(state.talentState.seed)
            cachedField = field
        }
        val universe = TalentUniverseEngine.totalStatGrants(field, state.talentState)[statId] ?: 0.0
        return universe + (treeBonuses(state).flatStatGrants[statId] ?: 0.0)
    }

    private fun treeBonuses(state: PlayerProfileState): TalentBonuses {
        val ts = state.talentTreeState
        val cached = cachedTreeState
        // cachedTreeState is written only together with cachedTreeBonuses, so a match (structural
        // equality) means the stored bonuses were aggregated from an equal tree state.
        if (cached == ts) return cachedTreeBonuses!!
        val fresh = TalentEngine.aggregate(ts)
        // Bonuses are stored before the state they belong to, so a matching cachedTreeState never
        // points at bonuses that have not been written yet.
        cachedTreeBonuses = fresh
        cachedTreeState = ts
        return fresh
    }

    /**
     * Allocates a point into [nodeId] of the talent tree. Gating is done
     * inside [TalentEngine.allocate]; the state changes only when it returns
     * a different tree state.
     */
    fun allocateTalent(nodeId: String) {
        _gameState.update { current ->
            val allocated = TalentEngine.allocate(
                current.talentTreeState,
                nodeId,
                playerStage = current.playerMaxStage,
                playerLevel = current.playerStats.level,
            )
            // Identity comparison: an allocation that changes nothing hands back the same
            // instance, so current is returned as-is and no new state is built.
            if (allocated === current.talentTreeState) current else current.copy(talentTreeState = allocated)
        }
    }

}
