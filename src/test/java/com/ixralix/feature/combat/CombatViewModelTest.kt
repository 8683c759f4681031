/*
 * Runs the arena's ViewModel on Robolectric's main looper. The looper's clock moves only when the
 * test idles it, so a fight gets exactly as far as fightUntil lets it. start() sets the stage
 * reached and marks the repository hydrated before building the ViewModel, then collects effects.
 * Intents go through send(), which drains the looper. Results are read from uiState, from the
 * collected effects and from the repository's profile.
 */
package com.ixralix.feature.combat

import android.app.Application
import android.os.Looper
import android.os.SystemClock
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.boost.SpeedBoostManager
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.pets.PetId
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The arena's jobs through CombatViewModel, wired to a GameRepository the way AppContainer wires it. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CombatViewModelTest {
    private val repo = GameRepository()
    private val effects = mutableListOf<CombatEffect>()
    /**
     * lateinit because each test chooses its stage before start() builds the ViewModel.
     */
    private lateinit var vm: CombatViewModel
    private val state get() = vm.uiState.value

    /** Starts the arena on a hydrated profile with [maxStage] reached. */
    private fun start(maxStage: Int = 1) {
        // Both updates happen before the ViewModel exists, so it starts from the chosen stage on a
        // loaded profile.
        repo.updateProfile { it.copy(playerMaxStage = maxStage) }
        repo.setHydrated(true)
        vm = combatViewModel(repo)
        vm.viewModelScope.launch { vm.effect.collect { effects += it } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: CombatIntent) {
        vm.processIntent(intent)
        idle()
    }

    /** Lets the fight run in 250 ms steps until [done] holds (at most [maxMs]). */
    private fun fightUntil(maxMs: Long = 60_000L, done: () -> Boolean) {
        var ms = 0L
        // done() is checked before each step, so a condition that is already true costs no time.
        // The final assert fails the test with the limit in its message.
        while (!done() && ms < maxMs) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS)
            ms += 250
        }
        assertTrue("condition not reached in $maxMs ms", done())
    }

    @Test
    fun fightRunsByItself_aKillPaysAndAdvances_floorLootIsCollectedByTap() {
        start()
        val enemy = state.currentEnemy
        // First waits until the fight has visibly begun, through damage or a kill, then waits for
        // the first kill.
        fightUntil { state.currentEnemy.currentHp < enemy.maxHp || state.sessionStats.kills > 0 }
        fightUntil { state.sessionStats.kills > 0 }
        // Auto-advance is on at the start, so the kill moves the arena to stage 2 and records 2 as
        // the new maximum.
        assertEquals(2, state.activeStageId)
        assertEquals(2, repo.current.playerMaxStage)
        assertTrue(repo.current.goldBalance.toDouble() > 0.0)
        assertTrue(state.playerStats.exp.toDouble() > 0.0)
        // first() throws if the kill left nothing on the floor.
        val drop = state.droppedFloorItems.first()
        send(CombatIntent.CollectFloorItem(drop.id))
        assertTrue(state.droppedFloorItems.none { it.id == drop.id })
    }

    @Test
    fun withoutAutoAdvanceAKillStaysOnTheStage() {
        start()
        send(CombatIntent.ToggleAutoAdvance)
        fightUntil { state.sessionStats.kills > 0 }
        assertEquals(1, state.activeStageId)
    }

    @Test
    fun tapAttackLandsWhileAutoBattleIsOff() {
        start()
        send(CombatIntent.ToggleAutoBattle)
        val before = state.currentEnemy
        send(CombatIntent.TapToAttack(0.7f, 0.3f))
        // Either the enemy's HP dropped, or the tap killed it and a new enemy took its place.
        assertTrue(state.currentEnemy.currentHp < before.currentHp || state.currentEnemy.id != before.id)
        // single() requires exactly one damage number, so with auto battle off the tap is the only
        // source of damage.
        val hit = effects.filterIsInstance<CombatEffect.ShowDamageNumber>().single()
        assertEquals(0.7f, hit.xFraction)
        assertTrue(CombatEffect.PlayTapFlash in effects)
    }

    @Test
    fun stageSelectAndStepStayWithinTheUnlockedStages() {
        start(maxStage = 5)
        assertEquals(5, state.activeStageId)
        // The enemy's level follows the selected stage.
        send(CombatIntent.SelectStage(3))
        assertEquals(3, state.activeStageId)
        assertEquals(3, state.currentEnemy.level)
        send(CombatIntent.StepStage(1))
        assertEquals(4, state.activeStageId)
        // Selections and steps outside the unlocked range are clamped to 1..5.
        send(CombatIntent.SelectStage(99))
        assertEquals(5, state.activeStageId)
        send(CombatIntent.StepStage(-10))
        assertEquals(1, state.activeStageId)
    }

    @Test
    fun autoModeCyclesAttackAndAdvance() {
        start()
        val seen = (1..4).map {
            send(CombatIntent.CycleAutoMode)
            state.isAutoBattling to state.autoAdvance
        }
        // With auto battle and auto-advance both on at the start, four cycles pass through all
        // four combinations and end back at the start.
        assertEquals(listOf(false to true, false to false, true to false, true to true), seen)
    }

    @Test
    fun atStage3TheUnlockNoteIsDismissed_andTheTutorialHealBubbleIsClaimed() {
        start(maxStage = 3)
        // Auto-advance is turned off so the fight stays on stage 3.
        send(CombatIntent.ToggleAutoAdvance)
        // At stage 3 the heal_bubble unlock note must appear within one second.
        fightUntil(1_000L) { state.pendingUnlock != null }
        assertEquals("heal_bubble", state.pendingUnlock?.id)
        send(CombatIntent.DismissUnlock("heal_bubble"))
        assertNull(state.pendingUnlock)
        assertTrue("heal_bubble" in repo.current.seenUnlockNotes)

        // The first bubble waits out a 60 s cooldown; then taps (or stage 3 itself) bring it up.
        fightUntil(90_000L) { state.healBubble.armed }
        // The tap is sent before the check on each pass, so the condition sees its effect.
        fightUntil(30_000L) { vm.processIntent(CombatIntent.TapToAttack()); state.healBubble.isActive }
        // The bubble counts as the tutorial one until it has been claimed for the first time.
        assertTrue(state.isHealTutorial())
        send(CombatIntent.ClaimHealBubble)
        assertFalse(state.healBubble.isActive)
        assertTrue(state.healBubble.hasEverClaimed)
        assertFalse(state.isHealTutorial())
    }

    @Test
    fun anEquippedPetFightsAndIsUnequipped() {
        start()
        // The pet is chosen by its enum constant's name.
        send(CombatIntent.EquipPet(PetId.CYBER_PUP.name))
        assertEquals(PetId.CYBER_PUP, state.equippedPet?.id)
        fightUntil(10_000L) { effects.any { it is CombatEffect.ShowPetFloater } }
        send(CombatIntent.UnequipPet)
        assertNull(state.equippedPet)
        assertNull(repo.current.equippedPetId)
    }
}

/**
 * A CombatViewModel built as AppContainer builds it (tutorial memory kept in the profile), on
 * Robolectric's clock so the tap limiter refills as the looper runs.
 */
internal fun combatViewModel(repo: GameRepository) = CombatViewModel(
    gameRepository = repo,
    tutorialMemory = object : TutorialMemory {
        // Reads and writes go straight to the profile. Assigning false does nothing, so a claim
        // cannot be undone through this field.
        override var hasClaimedHealBubble: Boolean
            get() = repo.current.hasClaimedHealBubble
            set(value) { if (value) repo.markHealBubbleClaimed() }
        // Assigning a set marks each id in it as seen, and ids left out of it are not removed.
        override var seenUnlocks: Set<String>
            get() = repo.current.seenUnlockNotes.toSet()
            set(value) { value.forEach(repo::markUnlockNoteSeen) }
    },
    speedBoostManager = SpeedBoostManager(),
    clock = SystemClock::uptimeMillis,
)
