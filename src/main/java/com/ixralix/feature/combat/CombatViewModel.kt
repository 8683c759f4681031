/*
 * Runs the combat screen's game loop. A coroutine ticks a CombatEngine about every 50 ms, and each
 * tick result is turned into repository rewards, floor drops, DPS and hourly-rate estimates, and
 * one CombatState copy made through updateState. The observers started in init hand gameState and
 * signal emissions to collector objects that receive this view model. Rewards and death knockback
 * reach the GameRepository only after adoptHydratedSave sets saveAdopted, so ticks that run before
 * hydration change only the engine and the UI. The ticker is cancelled and restarted by
 * suspendArena, resumeArena and ResetBattle, and executeTick also does nothing while the arena is
 * suspended.
 */
package com.ixralix.feature.combat

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.boost.SpeedBoostManager
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.ability.FeatureUnlocks
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.engine.CollectiblesEngine
import com.ixralix.core.domain.engine.CombatEngine
import com.ixralix.core.domain.engine.ItemGenerationEngine
import com.ixralix.core.domain.engine.SkillsRelicsEngine
import com.ixralix.core.domain.engine.StarlightForgeEngine
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.engine.TapRateLimiter
import com.ixralix.core.domain.math.CombatExternals
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.DamageSample
import com.ixralix.core.domain.math.HourlyRates
import com.ixralix.core.domain.model.AstralBonuses
import com.ixralix.core.domain.model.CharacterStats
import com.ixralix.core.domain.model.EffectChannel
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.OvershieldFeed
import com.ixralix.core.domain.pets.ActivePetCombatState
import com.ixralix.core.domain.pets.PetCombatEngine
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.collectLatest
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.drop
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import java.util.Random

/**
 * Owns a [CombatEngine], ticks it on a coroutine, drives auto-battle / auto-advance, persists
 * rewards, and projects everything into the single immutable [CombatState] the UI watches (MVI).
 */
class CombatViewModel(
    /** The central-hub repository. */
    internal val gameRepository: GameRepository,
    internal val combatEngine: CombatEngine = CombatEngine(),
    /**
     * Tutorial memory (heal bubble / seen unlocks). Defaults to the no-op [TutorialMemory.Forgetful].
     */
    private val tutorialMemory: TutorialMemory = TutorialMemory.Forgetful,
    /** Time-boost reader. */
    private val speedBoostManager: SpeedBoostManager = SpeedBoostManager(),
    /** Defaults to the wall clock. */
    internal val clock: () -> Long = { System.currentTimeMillis() },
) : AndroidBaseViewModel<CombatState, CombatIntent, CombatEffect>(
    initialState = CombatState(
        playerStats = combatEngine.playerStats,
        currentEnemy = combatEngine.currentEnemy,
        isBossEncounter = CombatMath.isBossStage(combatEngine.currentEnemy.level),
        isSuperBossEncounter = CombatMath.isSuperBossStage(combatEngine.currentEnemy.level),
    ),
) {
    // Null means no pet is active. executeTick replaces this with the state returned by
    // PetCombatEngine.tick, and while it is null the pet bar is shown full and ready.
    internal var activePetState: ActivePetCombatState? = null

    // Source of floor-drop ids. It is pre-incremented, so the first id is 1. collectFloorItem
    // finds drops by id, so ids must not repeat among the visible drops.
    private var dropCounter: Long = 0L

    @Volatile
    private var engineStatsAreBuffed: Boolean = false

    // Time of the last tap that actually spilled gold. For example, a spill at 1000 ms blocks tap
    // spills at 1200 ms, but a tap at 1250 ms may roll again.
    private var lastTapDropTimeMs: Long = 0L

    /** Set once the hydrated save has been adopted; rewards are only persisted after that. */
    @Volatile
    private var saveAdopted: Boolean = false

    // The single running loop. startCombatTicker cancels the previous job before it launches a new
    // one, so repeated ResetBattle intents restart the loop instead of stacking loops.
    private var tickerJob: Job? = null

    // Taps and active-skill use each have their own limiter, so a burst of taps does not spend the
    // skill's allowance.
    private val tapLimiter = TapRateLimiter()
    private val skillLimiter = TapRateLimiter()

    // Tap damage with timestamps. Only taps append to it, every tick prunes it through
    // CombatMath.pruneDamageSamples, and it feeds manualTapDps.
    internal var damageSamples: List<DamageSample> = emptyList()

    init {
        // Seeds the heal bubble before hydration from local tutorial memory or the repository's
        // current stage. adoptHydratedSave checks this again once the saved profile is available.
        val pastTutorial = tutorialMemory.hasClaimedHealBubble || gameRepository.current.playerMaxStage > 3
        combatEngine.healBubble = combatEngine.healBubble.copy(hasEverClaimed = pastTutorial)

        // The ticker is started last but does not wait for hydration, which is why every
        // repository write in executeTick checks saveAdopted.
        observeEquipmentChanges()
        adoptHydratedSave()
        observeProfileProgress()
        observeAppearance()
        observeAccountReset()
        observeCharacterSwitch()
        observeArenaOccupancy()
        observeBuffExpiry()
        observePetCompanion()
        startCombatTicker()
    }

    /**
     * Resolve the player's current stats (including active buffs) and sync the engine, returning the
     * resolved stats. Also records whether any buff was active at resolve time.
     */
    internal fun syncResolved(): CharacterStats {
        // One timestamp is used for both buff resolution and the buff flag, so they agree about
        // which buffs are active.
        val now = clock()
        // Resolution starts from the engine's own current stats, so progress the engine has made
        // is the base the buffs are applied to.
        val resolved = gameRepository.resolveStats(combatEngine.playerStats, now)
        engineStatsAreBuffed = gameRepository.current.activeBuffs.active(now).isNotEmpty()
        // The engine adopts the resolved stats, and they are also returned so reResolveStats can
        // publish the same values to the UI.
        combatEngine.syncPlayerStats(resolved)
        return resolved
    }

    /**
     * Prunes the active buffs when the soonest one expires; the pruned profile then re-resolves the
     * stats through [observeEquipmentChanges].
     */
    private fun observeBuffExpiry() {
        // collectLatest cancels a pending wait as soon as a different expiry arrives, so only the
        // soonest current expiry is acted on.
        viewModelScope.launch {
            // The next expiry is computed with the clock at each gameState emission.
            // distinctUntilChanged restarts the wait only when that expiry moves.
            BuffExpiryMapFlow(gameRepository.gameState, this@CombatViewModel)
                .distinctUntilChanged()
                .collectLatest { BuffExpiryAction(this@CombatViewModel)(it) }
        }
    }

    /** Suspends the combat loop while the player occupies an arena and resumes it afterwards. */
    private fun observeArenaOccupancy() {
        viewModelScope.launch {
            // Each gameState emission is mapped to an occupancy value, and distinctUntilChanged
            // passes on only real changes, so suspendArena and resumeArena are not called on every
            // profile update.
            ArenaOccupancyMapFlow(gameRepository.gameState)
                .distinctUntilChanged()
                .collect(ArenaOccupancyCollector(this@CombatViewModel))
        }
    }

    /** Stops the ticker and marks the arena as suspended; idempotent. */
    internal fun suspendArena() {
        // Checking the flag first makes repeated calls cancel nothing and emit no duplicate state.
        if (currentState.isArenaSuspended) return
        tickerJob?.cancel()
        tickerJob = null
        updateState { it.copy(isArenaSuspended = true) }
    }

    /** Clears the suspension and restarts the ticker; idempotent. */
    internal fun resumeArena() {
        // The flag is cleared before the ticker is restarted, because startCombatTicker returns
        // early while isArenaSuspended is true. Swapping these two steps would leave combat
        // stopped.
        if (!currentState.isArenaSuspended) return
        updateState { it.copy(isArenaSuspended = false) }
        startCombatTicker()
    }

    /**
     * Re-adopts the engine on a character switch. The first emission is dropped so only switches made
     * after subscription are handled.
     */
    private fun observeCharacterSwitch() {
        viewModelScope.launch {
            // Each later switch signal is passed to a collector that receives this view model.
            gameRepository.characterSwitchSignal.drop(1).collect(CharacterSwitchCollector(this@CombatViewModel))
        }
    }

    /**
     * Re-adopts the engine after an account reset. The first emission is dropped so a replayed reset
     * is not handled again.
     */
    private fun observeAccountReset() {
        viewModelScope.launch {
            // Each reset signal after the first is handed to a collector that receives this view
            // model.
            gameRepository.resetSignal.drop(1).collect(AccountResetCollector(this@CombatViewModel))
        }
    }

    /**
     * Waits for the profile to be hydrated, then adopts its exp (if higher than the engine's), snaps the
     * stage to the saved frontier and unlocks the heal bubble for players past the tutorial.
     */
    private fun adoptHydratedSave() {
        viewModelScope.launch {
            // Suspends until the first true value, with no timeout. Until then saveAdopted stays
            // false and the UI keeps isRestoringSave.
            gameRepository.isHydrated.first { it }
            val profile = gameRepository.current
            // Saved stats replace the engine's only when their exp is strictly higher. Equal or
            // lower exp keeps the engine's stats, so ticks run before hydration are not rolled
            // back.
            if (profile.playerStats.exp > combatEngine.playerStats.exp) {
                combatEngine.syncPlayerStats(profile.playerStats)
                // Re-applies buffs and effect multipliers on top of the newly adopted base stats.
                reResolveStats()
            }
            // The saved frontier is passed as both the target and the limit of the stage clamp.
            val frontier = CombatMath.clampStageSelection(profile.playerMaxStage, profile.playerMaxStage)
            // The stage only moves forward here. A player already past the saved frontier stays
            // where they are.
            if (frontier > combatEngine.activeStage) {
                combatEngine.selectStage(frontier)
            }
            val pastTutorial = profile.hasClaimedHealBubble || profile.playerMaxStage > 3
            if (pastTutorial) {
                combatEngine.healBubble = combatEngine.healBubble.copy(hasEverClaimed = true)
                if (!tutorialMemory.hasClaimedHealBubble) {
                    tutorialMemory.hasClaimedHealBubble = true
                }
            }
            // From this point kills, pickups and deaths are written to the repository.
            saveAdopted = true
            // Publishes the adopted engine state and clears isRestoringSave in a single update.
            updateState { state ->
                state.copy(
                    playerStats = combatEngine.playerStats,
                    currentEnemy = combatEngine.currentEnemy,
                    isBossEncounter = CombatMath.isBossStage(combatEngine.currentEnemy.level),
                    isSuperBossEncounter = CombatMath.isSuperBossStage(combatEngine.currentEnemy.level),
                    isRestoringSave = false,
                    activeStageId = combatEngine.activeStage,
                    maxUnlockedStage = profile.playerMaxStage,
                )
            }
        }
    }

    // Routes UI intents. Tap and skill intents run an extra zero-delta tick, and stage intents all
    // go through selectStage, which applies the clamp.
    override fun processIntent(intent: CombatIntent) {
        when (intent) {
            is CombatIntent.TapToAttack -> manualAttack(intent.xFraction, intent.yFraction)
            is CombatIntent.ToggleAutoBattle -> updateState { it.copy(isAutoBattling = !it.isAutoBattling) }
            is CombatIntent.UseActiveSkill -> {
                // A rate-limited skill press is dropped silently.
                if (skillLimiter.tryAcquire(clock())) {
                    // A zero-delta tick lets the engine act without advancing time. Because
                    // deltaSeconds is 0, the pet is not ticked.
                    executeTick(0.0)
                }
            }
            is CombatIntent.ClaimHealBubble -> claimHealBubble()
            is CombatIntent.DismissUnlock -> dismissUnlock(intent.id)
            is CombatIntent.ResetBattle -> startCombatTicker()
            is CombatIntent.SelectStage -> selectStage(intent.stageId)
            is CombatIntent.StepStage -> selectStage(currentState.activeStageId + intent.delta)
            is CombatIntent.ToggleAutoAdvance -> updateState { it.copy(autoAdvance = !it.autoAdvance) }
            is CombatIntent.CollectFloorItem -> collectFloorItem(intent.id, intent.isTap)
            is CombatIntent.CollectMultipleFloorItems -> intent.ids.forEach { collectFloorItem(it, intent.isTap) }
            is CombatIntent.CycleAutoMode -> {
                // off -> attack -> attack + advance -> advance -> off
                val (nextAttack, nextStage) = when {
                    // Off goes to attack only.
                    !currentState.isAutoBattling && !currentState.autoAdvance -> true to false
                    // Attack only goes to attack plus advance.
                    currentState.isAutoBattling && !currentState.autoAdvance -> true to true
                    // Attack plus advance goes to advance only. Advance only falls through to else
                    // and turns both off.
                    currentState.isAutoBattling && currentState.autoAdvance -> false to true
                    else -> false to false
                }
                // Both flags are set in one update, so no tick sees a half-changed mode.
                updateState { it.copy(isAutoBattling = nextAttack, autoAdvance = nextStage) }
            }
            is CombatIntent.SetFormationPosition -> updateState { state ->
                state.copy(coOp = state.coOp?.copy(formation = intent.position))
            }
            is CombatIntent.JumpToAllyStage -> {
                // Does nothing without co-op state or while the partner is offline. The partner's
                // stage is still clamped by selectStage.
                currentState.coOp?.takeIf { it.isPartnerOnline }?.let { selectStage(it.partnerStage) }
            }
            is CombatIntent.OpenSharedVault -> viewModelScope.launch {
                // Effects are emitted from a launched coroutine here, as everywhere else in this
                // class.
                emitEffect(CombatEffect.OpenSharedVaultModal)
            }
            is CombatIntent.EquipPet -> gameRepository.equipPet(intent.petId)
            is CombatIntent.UnequipPet -> gameRepository.unequipPet()
        }
    }

    private fun manualAttack(xFraction: Float, yFraction: Float) {
        // A rate-limited tap returns before the flash, so the UI shows no feedback for dropped
        // taps.
        if (!tapLimiter.tryAcquire(clock())) return
        viewModelScope.launch { emitEffect(CombatEffect.PlayTapFlash) }
        // The tap position is passed through to the damage floaters, and isTap marks the damage
        // for the tap-DPS samples.
        executeTick(0.0, xFraction, yFraction, true)
    }

    /**
     * Removes a floor drop. A tapped pickup has a small chance to be lucky, which awards the drop's
     * rewards once more.
     */
    private fun collectFloorItem(dropId: Long, isTap: Boolean) {
        // An unknown id, or one already collected or expired, does nothing. This also covers
        // duplicate ids in CollectMultipleFloorItems.
        val drop = currentState.droppedFloorItems.firstOrNull { it.id == dropId } ?: return
        // The drop is removed before the luck roll, so the same drop cannot be collected twice.
        updateState { state ->
            state.copy(droppedFloorItems = state.droppedFloorItems.filterNot { it.id == dropId })
        }
        // Only taps can be lucky, with a 1% chance. A pickup that is not lucky awards nothing
        // here, because executeTick already awarded the kill or hit rewards when the drop spawned.
        val isLucky = isTap && Random().nextFloat() < 0.01f
        val nowMs = clock()
        if (isLucky) {
            viewModelScope.launch {
                emitEffect(
                    CombatEffect.ShowDamageNumber(
                        0.0,
                        true,
                        false,
                        drop.targetX,
                        (drop.targetY - 0.08f).coerceAtLeast(0.1f),
                    ),
                )
                emitEffect(CombatEffect.ShowErrorToast("LUCKY LOOT! 2X BONUS!"))
            }
            // Each reward branch is checked on its own and also requires saveAdopted. Before
            // hydration a lucky pickup shows only its floater and toast.
            if (drop.isCurrency && saveAdopted) {
                gameRepository.awardCombatRewards(
                    drop.goldAmount,
                    drop.expAmount,
                    drop.shardsAmount,
                    currentState.activeStageId,
                    null,
                    emptyList(),
                    nowEpochMs = nowMs,
                )
            }
            if (drop.isEquipment && saveAdopted) {
                // The bonus is a newly generated item for the current stage and luck rating, not a
                // copy of the dropped item.
                val bonusItem = ItemGenerationEngine.generateItem(
                    currentState.activeStageId,
                    luckRating = currentState.playerStats.luckRating,
                )
                gameRepository.awardCombatRewards(
                    0.0,
                    0.0,
                    0.0,
                    currentState.activeStageId,
                    bonusItem,
                    emptyList(),
                    nowEpochMs = nowMs,
                )
            }
            // The chest bonus passes the same chestDrop to the repository a second time.
            if (drop.isChest && drop.chestDrop != null && saveAdopted) {
                gameRepository.awardCombatRewards(
                    0.0,
                    0.0,
                    0.0,
                    currentState.activeStageId,
                    null,
                    emptyList(),
                    drop.chestDrop,
                    nowMs,
                )
            }
        }
    }

    // Clamps against the state's maxUnlockedStage and moves the engine inside the reducer. The new
    // enemy, boss flags and a fresh StageSessionStats are then published together.
    private fun selectStage(targetStage: Int) {
        updateState { state ->
            val clamped = CombatMath.clampStageSelection(targetStage, state.maxUnlockedStage)
            combatEngine.selectStage(clamped)
            state.copy(
                currentEnemy = combatEngine.currentEnemy,
                isBossEncounter = CombatMath.isBossStage(combatEngine.currentEnemy.level),
                isSuperBossEncounter = CombatMath.isSuperBossStage(combatEngine.currentEnemy.level),
                sessionStats = StageSessionStats(),
                activeStageId = clamped,
            )
        }
    }

    // Gathers the collection, astral and relic bonuses from the current profile, then resolves
    // stats and pushes the multipliers into the engine.
    internal fun reResolveStats() {
        val profile = gameRepository.current
        val collection = CollectiblesEngine.collectionBonuses(profile.collectibles, profile.shinyCollectibles)
        val astral = AstralEngine.getAstralBonuses(profile.astralState.unlockedNodeRanks)
        val relicMul = SkillsRelicsEngine.relicStatMultipliers(
            profile.equippedRelics,
            profile.collectibles,
            profile.shinyCollectibles,
        )
        // Stats are synced into the engine before the external multipliers are applied.
        val resolved = syncResolved()
        applyEffectMultipliers(collection, astral, relicMul)
        updateState { it.copy(playerStats = resolved) }
    }

    /** Pushes the collection, astral, relic, talent and starlight bonuses into the engine. */
    internal fun applyEffectMultipliers(
        collection: CollectiblesEngine.CollectionBonuses,
        astral: AstralBonuses,
        relicMul: Map<GameStatId, Double>,
    ) {
        // Talent and starlight bonuses are read from the same profile snapshot that
        // CombatExternals combines with the caller's bonuses.
        val profile = gameRepository.current
        val talent = TalentEngine.aggregate(profile.talentTreeState)
        val starlight = StarlightForgeEngine.activeBonuses(profile.starlightForge, profile.equippedSlots)
        val externals = CombatExternals.compute(collection, astral, relicMul, talent.multipliers, starlight)

        // Talent channels are stored as multipliers; missing channels count as 1.0.
        fun channel(c: EffectChannel): Double = talent.multipliers[c] ?: 1.0

        combatEngine.externalExpMultiplier = externals.expMultiplier
        combatEngine.externalCritDamageMultiplier = externals.critDamageMultiplier
        combatEngine.externalPenetrationMultiplier = externals.penetrationMultiplier
        combatEngine.externalLuckMultiplier = externals.luckMultiplier
        // Additive bonuses: the talent channel's multiplier minus 1 is added to the starlight
        // bonus. For example, starlight 0.05 plus a channel of 1.15 gives 0.20, and a missing
        // channel adds 0.
        combatEngine.externalAttackSpeedBonus =
            starlight.attackSpeedBonus + (channel(EffectChannel.ATTACK_SPEED_BONUS) - 1.0)
        combatEngine.externalExecuteBonus =
            starlight.executeBonus + (channel(EffectChannel.EXECUTE_BONUS) - 1.0)
        combatEngine.externalOvershieldSiphonPct =
            starlight.overshieldSiphonPct + (channel(EffectChannel.OVERSHIELD_SIPHON) - 1.0)
        combatEngine.externalRegenFeedsOvershield = OvershieldFeed.REGEN in talent.overshieldFeeds
        combatEngine.externalVampFeedsOvershield = OvershieldFeed.VAMP in talent.overshieldFeeds
        // The cap multiplier is 1 plus the astral bonus, so a bonus of 0.25 gives 1.25.
        combatEngine.externalOvershieldCapMult = astral.overshieldCapBonus + 1.0
        // Shrine bonuses are merged with the talent tree's tap and combat bonuses before the
        // engine receives them.
        combatEngine.externalTapBonuses =
            SkillsRelicsEngine.aggregateTapBonuses(profile.equippedShrines).mergeWith(talent.tapBonuses)
        combatEngine.externalCombatBonuses =
            SkillsRelicsEngine.aggregateCombatBonuses(profile.equippedShrines).mergeWith(talent.combatBonuses)
        combatEngine.externalEnemyModifiers = talent.enemyModifiers
        combatEngine.externalStanceModifiers = talent.stanceModifiers
    }

    private fun observeAppearance() {
        viewModelScope.launch {
            // Only changes in the mapped appearance value reach the collector.
            AppearanceMapFlow(gameRepository.gameState)
                .distinctUntilChanged()
                .collect(AppearanceCollector(this@CombatViewModel))
        }
    }

    private fun observeProfileProgress() {
        viewModelScope.launch {
            // Each distinct profile-progress value is handed to a collector that receives this
            // view model.
            ProfileProgressMap(gameRepository.gameState)
                .distinctUntilChanged()
                .collect(ProfileProgressCollector(this@CombatViewModel))
        }
    }

    private fun observeEquipmentChanges() {
        viewModelScope.launch {
            // Equipment changes, including the pruned buffs after an expiry, reach the collector
            // only when the mapped value changes.
            EquipmentMapFlow(gameRepository.gameState)
                .distinctUntilChanged()
                .collect(EquipmentChangesCollector(this@CombatViewModel))
        }
    }

    /** Keeps the in-memory pet combat state in sync with the equipped pet. */
    private fun observePetCompanion() {
        viewModelScope.launch {
            // Only distinct mapped pet values reach the collector, which receives this view model.
            PetCompanionMapFlow(gameRepository.gameState)
                .distinctUntilChanged()
                .collect(PetCompanionCollector(this@CombatViewModel))
        }
    }

    // The bubble's state is published even when nothing was healed. Tutorial memory and the
    // floater are updated only after a positive heal.
    private fun claimHealBubble() {
        val healed = combatEngine.claimHealBubble()
        updateState { it.copy(healBubble = combatEngine.healBubble) }
        if (healed <= 0.0) return
        if (!tutorialMemory.hasClaimedHealBubble) {
            tutorialMemory.hasClaimedHealBubble = true
        }
        viewModelScope.launch { emitEffect(CombatEffect.ShowHealFloater(healed)) }
    }

    private fun dismissUnlock(id: String) {
        // A duplicate dismissal returns early, so seenUnlocks does not grow and no state is
        // emitted.
        if (id in tutorialMemory.seenUnlocks) return
        tutorialMemory.seenUnlocks = tutorialMemory.seenUnlocks + id
        // The pending unlock is recomputed for the current stage, so the next unseen unlock, if
        // any, appears right away.
        updateState {
            it.copy(pendingUnlock = FeatureUnlocks.dueAt(combatEngine.activeStage, tutorialMemory.seenUnlocks))
        }
    }

    /** (Re)starts the fixed-rate combat loop unless the arena is suspended. */
    private fun startCombatTicker() {
        // While suspended no loop is started. resumeArena calls this method again once the flag is
        // cleared.
        if (currentState.isArenaSuspended) return
        tickerJob?.cancel()
        tickerJob = viewModelScope.launch {
            while (isActive) {
                // Double speed is checked on every iteration, so a boost that starts or ends takes
                // effect on the next tick.
                val isDoubleSpeed = speedBoostManager.isDoubleSpeedActive(clock())
                val speedMultiplier = if (isDoubleSpeed) 2.0 else 1.0
                // The heal tutorial runs at half speed.
                val baseSimulated = if (currentState.isHealTutorial()) 0.025 else TICK_SECONDS
                // For example, a normal tick simulates 0.05 s and a boosted tick 0.1 s. A tutorial
                // tick under boost simulates 0.025 × 2 = 0.05 s.
                val simulated = baseSimulated * speedMultiplier
                executeTick(simulated)
                // The delay follows the tick, so the real period is the tick's run time plus 50
                // ms.
                delay(TICK_MILLIS)
            }
        }
    }

    private fun executeTick(
        deltaSeconds: Double,
        tapX: Float = DEFAULT_FLOATER_X,
        tapY: Float = DEFAULT_FLOATER_Y,
        isTap: Boolean = false,
    ) {
        // This also blocks the zero-delta ticks that taps and skills trigger during arena
        // occupancy.
        if (currentState.isArenaSuspended) return
        // Level and stage are captured before the tick so a level-up or stage change can be
        // detected afterwards.
        val previousLevel = combatEngine.playerStats.level
        val previousStage = combatEngine.activeStage
        // Auto-advance and auto-battle are read from the UI state at each tick, so a toggle takes
        // effect on the next tick.
        val result = combatEngine.tick(deltaSeconds, currentState.autoAdvance, isTap, currentState.isAutoBattling)

        // On death, the knockback is persisted only after adoption. The UI shows the death for
        // 1200 ms and then re-reads the engine.
        if (result.playerDied) {
            val penalty = result.deathPenaltyStages
            if (saveAdopted) {
                gameRepository.applyDeathKnockback(penalty)
            }
            viewModelScope.launch {
                // HP is shown as 0 during the death animation. The nonce grows on every death, so
                // two deaths in a row each replay it.
                updateState { state ->
                    state.copy(
                        playerStats = state.playerStats.copy(currentHp = 0.0),
                        playerDying = true,
                        playerDeathNonce = state.playerDeathNonce + 1,
                        deathPenaltyStages = penalty,
                    )
                }
                emitEffect(CombatEffect.PlayCombatSound(CombatSound.PLAYER_DIED))
                delay(1200L)
                // After the delay the engine's stats, enemy and stage are read again.
                // maxUnlockedStage comes from the repository after knockback and is left unchanged
                // before adoption.
                updateState { state ->
                    state.copy(
                        playerStats = combatEngine.playerStats,
                        currentEnemy = combatEngine.currentEnemy,
                        playerDying = false,
                        activeStageId = combatEngine.activeStage,
                        maxUnlockedStage = if (saveAdopted) gameRepository.current.playerMaxStage else state.maxUnlockedStage,
                    )
                }
            }
        }

        val nowMs = clock()
        val dealt = result.damageDealtToEnemy
        // Only tap damage is sampled, so automatic hits never count toward manual DPS.
        if (isTap && dealt != null) {
            damageSamples = damageSamples + DamageSample(dealt, nowMs)
        }
        damageSamples = CombatMath.pruneDamageSamples(damageSamples, nowMs)

        // Expected hero DPS. For example, attack 100, 2 attacks per second, echo 1.0, crit chance
        // 0.2 and crit multiplier 2.0 give 100 × 2 × 1 × (1 × 0.2 + 1) = 240.
        val attacksPerSec = CombatMath.calculateAttacksPerSecond(result.playerStats.attackSpeedRating)
        val echoMult = CombatMath.calculateEchoStrikesMultiplier(result.playerStats.attackSpeedRating)
        val critChance = CombatMath.calculateCritChance(result.playerStats.critRating)
        val critMultiplier = CombatMath.calculateCritMultiplier(result.playerStats.critDamageRating)
        val heroBaseDps = result.playerStats.attackPower * attacksPerSec * echoMult *
            ((critMultiplier - 1.0) * critChance + 1.0)

        // Manual tap DPS averaged over the last five seconds.
        val recentTapSamples = damageSamples.filter { it.timestampMs >= nowMs - 5000L }
        // The sum is always divided by the full 5 s window. For example, three 50-damage taps in
        // the last 5 s give 30 DPS.
        val manualTapDps = if (recentTapSamples.isNotEmpty()) {
            recentTapSamples.sumOf { it.amount } / 5.0
        } else {
            0.0
        }
        // With auto-battle off, hero DPS is ignored and only tap DPS counts.
        val totalEffectiveDps = if (currentState.isAutoBattling) {
            heroBaseDps + manualTapDps
        } else {
            manualTapDps.coerceAtLeast(0.0)
        }

        val profileNow = gameRepository.current
        val aggregateStats = profileNow.aggregateStats
        val buffs = profileNow.activeBuffs
        // The exp boost uses the tick result's rating, while the gold and shard boosts add the
        // active buff ratings at nowMs to the profile's aggregate ratings.
        val expBoost = CombatMath.calculateYieldMultiplier(result.playerStats.expBoostRating, GameStatId.EXP_BOOST)
        val goldBoost = CombatMath.calculateYieldMultiplier(
            aggregateStats.getRating(GameStatId.GOLD_BOOST) + buffs.ratingFor(GameStatId.GOLD_BOOST, nowMs),
            GameStatId.GOLD_BOOST,
        )
        val shardBoost = CombatMath.calculateYieldMultiplier(
            aggregateStats.getRating(GameStatId.SHARD_BOOST) + buffs.ratingFor(GameStatId.SHARD_BOOST, nowMs),
            GameStatId.SHARD_BOOST,
        )
        val luckRating = aggregateStats.getRating(GameStatId.LUCK)
        // Luck is mapped through the asymptotic curve, scaled by 0.35 and offset by 0.25, then
        // clamped to 0.15–0.85. For example, a curve value of 0.4 gives 0.39.
        val shardDropRate = (CombatMath.calculateAsymptoticStat(luckRating, maxCap = 1.0) * 0.35 + 0.25)
            .coerceIn(0.15, 0.85)
        // DPS is floored at 1 so the division never reaches zero, and kill time is at least 0.1 s,
        // which caps kills at 36000 per hour. For example, 1200 HP at 240 DPS takes 5 s, giving
        // 720 kills per hour.
        val timeToKillSec = (result.currentEnemy.maxHp / totalEffectiveDps.coerceAtLeast(1.0)).coerceAtLeast(0.1)
        val killsPerHour = 3600.0 / timeToKillSec
        // In order: kills, then exp, gold and shards per hour. Shards are kills times the drop
        // rate times 1.5 times the shard boost.
        val hourlyRates = HourlyRates(
            killsPerHour,
            result.currentEnemy.expReward.toDouble() * killsPerHour * expBoost,
            result.currentEnemy.goldReward.toDouble() * killsPerHour * goldBoost,
            killsPerHour * shardDropRate * 1.5 * shardBoost,
        )

        // Floor drops expire after four seconds.
        val survivingDrops = currentState.droppedFloorItems.filter { nowMs - it.spawnTimeMs < 4000L }
        // Drops spawned by this tick are appended after the surviving ones, and only the newest 32
        // are kept.
        val newFloorDrops = mutableListOf<FloorDropItemUiModel>()
        // A new Random is created on every tick and used for all of this tick's rolls and
        // positions.
        val rng = Random()

        if (result.enemyDefeated) {
            // If the shard roll succeeds, 1 or 2 shards are scaled by the boost with a minimum of
            // 1. For example, 2 × 1.3 gives 2.6. If it fails, the engine's shardsEarned is used.
            val didDropShards = rng.nextFloat() < shardDropRate
            val totalShards = if (didDropShards) {
                val shardCount = (1..2).random()
                (shardCount * shardBoost).coerceAtLeast(1.0)
            } else {
                result.shardsEarned
            }
            // The whole kill is persisted at once. The floor pieces below are display only, except
            // for a lucky pickup.
            if (saveAdopted) {
                gameRepository.awardCombatRewards(
                    result.goldEarned.toDouble(),
                    result.expEarned.toDouble(),
                    totalShards,
                    result.stageReached,
                    result.droppedEquipment,
                    result.droppedCollectibles,
                    result.droppedChest,
                    nowMs,
                )
                if (result.playerStats.level > previousLevel || result.stageReached > previousStage) {
                    // The profile gets stats resolved again with the flag set to false, not the
                    // engine's buffed stats. This happens only when level or stage increased.
                    val unbuffed = gameRepository.resolveStats(result.playerStats, clock(), false)
                    gameRepository.updateProfile { it.copy(playerStats = unbuffed) }
                    if (result.playerStats.level > previousLevel) {
                        viewModelScope.launch {
                            emitEffect(CombatEffect.PlayLevelUpAnimation(result.playerStats.level))
                        }
                    }
                }
            }

            // Split the kill's gold and exp over several coin pieces.
            val goldCount = (3..5).random()
            val totalGold = result.goldEarned.toDouble()
            val totalExp = result.expEarned.toDouble()
            // Gold and exp are split evenly across 3–5 pieces. For example, 100 gold over 4 pieces
            // is 25 per piece.
            val goldPerPiece = totalGold / goldCount
            val expPerPiece = totalExp / goldCount
            // Even and odd pieces alternate between the two coin sprites.
            for (i in 0 until goldCount) {
                newFloorDrops += FloorDropItemUiModel(
                    id = ++dropCounter,
                    spriteKey = if (i % 2 == 0) "spr_curr_standalone_gold" else "spr_drop_coins_pile",
                    startX = 0.72f,
                    startY = 0.52f,
                    targetX = rng.nextFloat() * 0.4f + 0.44f,
                    targetY = rng.nextFloat() * 0.12f + 0.61f,
                    isCurrency = true,
                    goldAmount = goldPerPiece,
                    expAmount = expPerPiece,
                    shardsAmount = 0.0,
                    spawnTimeMs = nowMs,
                    label = "Gold",
                )
            }
            // Shard pieces appear only when the shard roll succeeded. The piece count is rolled
            // again, independently, so 2.6 shards may show as one piece or as two pieces of 1.3.
            if (didDropShards && totalShards > 0.0) {
                val shardCount = (1..2).random()
                val shardsPerPiece = totalShards / shardCount
                for (i in 0 until shardCount) {
                    newFloorDrops += FloorDropItemUiModel(
                        id = ++dropCounter,
                        spriteKey = "spr_curr_standalone_shards",
                        beamKey = "spr_beam_rarity_epic",
                        startX = 0.72f,
                        startY = 0.5f,
                        targetX = rng.nextFloat() * 0.34f + 0.48f,
                        targetY = rng.nextFloat() * 0.1f + 0.63f,
                        isCurrency = true,
                        goldAmount = 0.0,
                        expAmount = 0.0,
                        shardsAmount = shardsPerPiece,
                        spawnTimeMs = nowMs,
                        label = "Astral Shards",
                    )
                }
            }
            // An item without a spriteName uses a fixed sword sprite. The beam key is built from
            // the lowercased rarity name.
            result.droppedEquipment?.let { eq ->
                val spriteKey = eq.spriteName ?: "wpn_b_cycle02_weapon_swords_01"
                val beamKey = "spr_beam_rarity_" + eq.rarity.name.lowercase()
                newFloorDrops += FloorDropItemUiModel(
                    id = ++dropCounter,
                    spriteKey = spriteKey,
                    beamKey = beamKey,
                    startX = 0.72f,
                    startY = 0.5f,
                    targetX = rng.nextFloat() * 0.3f + 0.52f,
                    targetY = rng.nextFloat() * 0.09f + 0.64f,
                    isEquipment = true,
                    equipmentItem = eq,
                    spawnTimeMs = nowMs,
                    label = eq.name,
                )
            }
            // Both chest keys are built from the lowercased chest rarity name.
            result.droppedChest?.let { chest ->
                val chestKey = "spr_chest_" + chest.chestRarity.name.lowercase() + "_closed"
                val beamKey = "spr_beam_rarity_" + chest.chestRarity.name.lowercase()
                newFloorDrops += FloorDropItemUiModel(
                    id = ++dropCounter,
                    spriteKey = chestKey,
                    beamKey = beamKey,
                    startX = 0.72f,
                    startY = 0.48f,
                    targetX = rng.nextFloat() * 0.25f + 0.58f,
                    targetY = rng.nextFloat() * 0.08f + 0.66f,
                    isChest = true,
                    chestDrop = chest,
                    spawnTimeMs = nowMs,
                    label = chest.chestRarity.displayName + " Chest",
                )
            }
            // The enemy death animation lasts 650 ms, and the nonce lets kills in quick succession
            // each replay it.
            viewModelScope.launch {
                updateState { it.copy(enemyDying = true, enemyDeathNonce = it.enemyDeathNonce + 1) }
                delay(650L)
                updateState { it.copy(enemyDying = false) }
            }
        } else {
            // Hits occasionally spill a small amount of gold; tap drops are throttled to one per 250 ms.
            val shouldRollTapDrop = isTap && nowMs - lastTapDropTimeMs >= 250L && rng.nextFloat() < 0.03f
            // Non-tap hits that deal positive damage spill gold with an 8% chance and are not
            // throttled.
            val shouldRollAttackDrop = !isTap && dealt != null && dealt > 0.0 && rng.nextFloat() < 0.08f
            // The throttle timestamp moves only when a tap actually spills gold, so taps that fail
            // the roll never delay the next chance.
            if (shouldRollTapDrop) {
                lastTapDropTimeMs = nowMs
            }
            if (shouldRollTapDrop || shouldRollAttackDrop) {
                // A spill is worth 20% of the enemy's kill gold, with a minimum of 1. For example,
                // 30 gold gives 6, and 3 gold gives 1.
                val hitGold = (result.currentEnemy.goldReward.toDouble() * 0.2).coerceAtLeast(1.0)
                if (saveAdopted) {
                    gameRepository.awardCombatRewards(
                        hitGold,
                        0.0,
                        0.0,
                        currentState.activeStageId,
                        nowEpochMs = nowMs,
                    )
                }
                newFloorDrops += FloorDropItemUiModel(
                    id = ++dropCounter,
                    spriteKey = if (rng.nextBoolean()) "spr_curr_standalone_gold" else "spr_drop_coins_pile",
                    startX = 0.72f,
                    startY = 0.52f,
                    targetX = rng.nextFloat() * 0.35f + 0.48f,
                    targetY = rng.nextFloat() * 0.12f + 0.63f,
                    isCurrency = true,
                    goldAmount = hitGold,
                    spawnTimeMs = nowMs,
                    label = "Gold",
                )
            }
        }

        // With no pet the bar shows full and ready; a zero-delta tap or skill tick keeps the pet's current progress.
        var petSkillProgress = activePetState?.skillCooldownProgress ?: 1.0f
        // Defaults to ready when there is no pet.
        var petReady = activePetState?.isSkillReady ?: true
        // Only time-advancing ticks move the pet. Tap and skill ticks pass 0 and leave it
        // unchanged.
        if (deltaSeconds > 0.0) {
            val petState = activePetState
            if (petState != null) {
                // The pet is fed the player's attack, maxHp and crit chance from the asymptotic
                // curve with a cap of 1.0.
                val (nextPetState, petEvents) = PetCombatEngine.tick(
                    petState,
                    deltaSeconds,
                    combatEngine.playerStats.attackPower,
                    CombatMath.calculateAsymptoticStat(combatEngine.playerStats.critRating, 1.0),
                    combatEngine.playerStats.maxHp,
                )
                activePetState = nextPetState
                petSkillProgress = nextPetState.skillCooldownProgress
                petReady = nextPetState.isSkillReady
                // The floaters use the pet state from before this tick.
                viewModelScope.launch { ExecutePetEffects(petEvents, this@CombatViewModel, petState)(this) }
            }
        }

        // While the death animation runs, only DPS and drops are updated, so the death view is not
        // overwritten by live engine stats.
        updateState { state ->
            if (state.playerDying) {
                state.copy(
                    currentDps = 0.0,
                    smoothedDps = 0.0,
                    droppedFloorItems = (survivingDrops + newFloorDrops).takeLast(32),
                )
            } else {
                state.copy(
                    playerStats = combatEngine.playerStats,
                    currentEnemy = result.currentEnemy,
                    strikeSignal = if (!isTap && result.damageDealtToEnemy != null) {
                        // The strike signal counts only non-tap hits, while the impact signal
                        // below counts every hit.
                        state.strikeSignal + 1L
                    } else {
                        state.strikeSignal
                    },
                    impactSignal = if (result.damageDealtToEnemy != null) {
                        state.impactSignal + 1L
                    } else {
                        state.impactSignal
                    },
                    currentDps = totalEffectiveDps,
                    smoothedDps = totalEffectiveDps,
                    totalDamageDealt = state.totalDamageDealt + (dealt ?: 0.0),
                    hourlyRates = hourlyRates,
                    smoothedHourlyRates = hourlyRates,
                    sessionStats = state.sessionStats.copy(
                        kills = state.sessionStats.kills + if (result.enemyDefeated) 1 else 0,
                        expEarned = state.sessionStats.expEarned.plus(result.expEarned),
                        goldEarned = state.sessionStats.goldEarned.plus(result.goldEarned),
                    ),
                    enemyAttackNonce = if (result.damageReceivedByPlayer == null && !result.playerDodged) {
                        // The enemy attack nonce stays the same unless the player took damage or
                        // dodged.
                        state.enemyAttackNonce
                    } else {
                        state.enemyAttackNonce + 1
                    },
                    enemyDamagedNonce = if (result.damageDealtToEnemy != null) {
                        state.enemyDamagedNonce + 1
                    } else {
                        state.enemyDamagedNonce
                    },
                    droppedFloorItems = (survivingDrops + newFloorDrops).takeLast(32),
                    activeStageId = combatEngine.activeStage,
                    maxUnlockedStage = maxOf(state.maxUnlockedStage, combatEngine.activeStage),
                    speedBoostRemainingSeconds = speedBoostManager.remainingBoostSeconds(clock()),
                    petSkillCooldownProgress = petSkillProgress,
                    petSkillReady = petReady,
                    healBubble = result.healBubble,
                    pendingUnlock = FeatureUnlocks.dueAt(combatEngine.activeStage, tutorialMemory.seenUnlocks),
                )
            }
        }

        // Damage values are captured before the tick effects are launched, after the state update.
        val playerDmg = result.damageReceivedByPlayer
        val enemyDmg = result.damageDealtToEnemy
        viewModelScope.launch { ExecuteTickEffects(result, this@CombatViewModel, playerDmg, enemyDmg, tapX, tapY)(this) }
    }

    // Floater positions are fractions of the combat area. The tick pairs 50 ms of real delay with
    // 0.05 s of simulated time.
    private companion object {
        const val DEFAULT_FLOATER_X = 0.72f
        const val DEFAULT_FLOATER_Y = 0.35f
        const val MAX_LOOT_TICKER_ENTRIES = 10
        const val PLAYER_FLOATER_X = 0.28f
        const val TICK_MILLIS = 50L
        const val TICK_SECONDS = 0.05
    }
}
