/*
 * Tests the smithing view model. A craft spends ore and fuel when it begins, takes eight timed
 * strikes, and ends either as a forged bar or as a ruined craft. setUp puts 50 ore and 10 coal in
 * the depot and wires randomSupplier to the mutable roll field. strikeOnTime sets roll just before
 * the last strike, so that strike's draw decides whether the craft succeeds. Resetting, or moving
 * the hero out of the forge, before the craft finishes refunds the spent ore.
 */
package com.ixralix.feature.sidegames.smithing

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceGroup
import kotlinx.coroutines.flow.flowOf
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class SmithingViewModelTest {
    private val repo = GameRepository()
    private val ore = Resource.ore(1)
    private val coal = Resource.coal(1)
    /**
     * Read on every draw, so an assignment between strikes changes only the draws that follow.
     */
    private var roll = 0.0
    private lateinit var vm: SmithingViewModel
    private val messages = mutableListOf<String>()
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        repo.updateProfile {
            it.copy(
                roster = listOf(CharacterSummary("c1", "Hero", location = CharacterLocation.SideGame(ActivityId.SMITHING))),
                depot = ResourceDepot().deposit(ore, 50.0).depot.deposit(coal, 10.0).depot,
            )
        }
        repo.setHydrated(true)
        vm = SmithingViewModel(gameRepository = repo, isLockedOut = flowOf(false), randomSupplier = { roll })
        vm.viewModelScope.launch { vm.effect.collect { if (it is SmithingEffect.ShowMessage) messages += it.message } }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun send(intent: SmithingIntent) {
        vm.processIntent(intent)
        idle()
    }

    private fun oreHeld() = repo.depotBalance(ore).toDouble()

    private fun pickAndBegin() {
        // single() holds because the seeded depot has exactly one ore stack and one fuel stack.
        send(SmithingIntent.SelectOre(state.oreStacks.single().resource))
        send(SmithingIntent.SelectFuel(state.fuelStacks.single().resource))
        assertTrue(state.canBegin)
        send(SmithingIntent.BeginCraft)
    }

    /** Sweeps to the sweet spot before each strike until all eight strikes are used. */
    private fun strikeOnTime(lastRoll: Double) {
        // Neither loop is bounded: they end only when the forge reports onBeat and when forging
        // stops.
        while (state.isForging) {
            while (!state.forge!!.onBeat) send(SmithingIntent.Tick(0.05))
            // Only the final strike sees lastRoll; every earlier strike draws 0.0.
            if (state.forge!!.strikesRemaining == 1) roll = lastRoll
            send(SmithingIntent.Strike)
        }
    }

    @Test
    fun forgingOnTimeBanksABarAndMastery() {
        pickAndBegin()
        // Beginning the craft spent 12 of the 50 ore.
        assertEquals(38.0, oreHeld(), 1e-9)
        strikeOnTime(lastRoll = 0.0)

        val result = state.result as CraftResult.Forged
        assertEquals(8, state.forge!!.strikesLanded)
        // A successful craft deposits a resource from the BAR group into the depot.
        assertTrue(repo.current.depot.balances.keys.any { it.group == ResourceGroup.BAR })
        assertTrue(repo.masteryTrack(ActivityId.SMITHING).xp > 0.0)
        assertTrue(result.newRecord)
        assertTrue(state.bestScore > 0.0)

        send(SmithingIntent.Reset)
        assertNull(state.forge)
        assertNull(state.result)
    }

    @Test
    fun aFailedSuccessRollRuinsTheCraftAndReturnsHalf() {
        pickAndBegin()
        strikeOnTime(lastRoll = 0.99)

        val result = state.result as CraftResult.Ruined
        assertEquals(0.5, result.materialReturned, 0.0)
        // A ruined craft returns half of the 12 ore spent, which is 6, so 38 rises to 44.
        assertEquals(38.0 + 6.0, oreHeld(), 1e-9)
        // Mastery is still gained from a ruined craft.
        assertTrue(repo.masteryTrack(ActivityId.SMITHING).xp > 0.0)
    }

    @Test
    fun resetOrLeavingTheForgeRefundsAnUnfinishedCraft() {
        pickAndBegin()
        send(SmithingIntent.Reset)
        assertNull(state.forge)
        // Reset refunds all 12 ore, restoring 50.
        assertEquals(50.0, oreHeld(), 1e-9)

        // The earlier ore and fuel selections survive Reset, so BeginCraft can start again without
        // selecting.
        send(SmithingIntent.BeginCraft)
        assertNotNull(state.forge)
        repo.updateProfile { it.copy(roster = it.roster.map { c -> c.copy(location = CharacterLocation.Arena) }) }
        idle()
        assertNull(state.forge)
        assertEquals(50.0, oreHeld(), 1e-9)
    }

    @Test
    fun aStackThatDoesNotCoverTheCraftSpendsNothing() {
        // Only 5 ore is in the depot, which is less than the 12 a craft takes.
        repo.updateProfile { it.copy(depot = ResourceDepot().deposit(ore, 5.0).depot.deposit(coal, 10.0).depot) }
        idle()
        send(SmithingIntent.SelectOre(ore))
        send(SmithingIntent.SelectFuel(coal))
        assertEquals(false, state.recipe!!.affordable)

        send(SmithingIntent.BeginCraft)
        assertNull(state.forge)
        // The refused begin leaves the 5 ore untouched.
        assertEquals(5.0, oreHeld(), 1e-9)
        assertEquals("That stack does not cover the whole craft. Pick one you have more of.", messages.last())
    }
}
