/*
 * Drives ZoneViewModel through its mining, woodchopping, gathering and farming intents, and
 * through a locked-out account. Each test then checks the view state and the balances and skills
 * held by the GameRepository. Every test calls open first. It marks the repository hydrated,
 * builds the view model with a fixed random value and a fixed lock-out flow, and selects the zone.
 * Every later intent goes through send, which idles Robolectric's main looper so anything
 * processIntent queued there has run before the asserts read state.
 */
package com.ixralix.feature.sidegames.zones

import android.app.Application
import android.os.Looper
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceZone
import kotlinx.coroutines.flow.flowOf
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/**
 * Robolectric supplies the main looper and a plain Application, so the tests need no app-specific
 * Application class.
 */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class ZoneViewModelTest {
    private val repo = GameRepository()
    private lateinit var vm: ZoneViewModel
    /**
     * Read fresh on each access, so every assert sees the latest emitted state rather than a value
     * captured earlier.
     */
    private val state get() = vm.uiState.value

    private fun open(zone: ResourceZone, lockedOut: Boolean = false) {
        repo.setHydrated(true)
        // The random supplier always returns 0.5, so every roll is the same on each run, and the
        // lock-out flow emits its single value.
        vm = ZoneViewModel(gameRepository = repo, isLockedOut = flowOf(lockedOut), randomSupplier = { 0.5 })
        send(ZoneIntent.SetZone(zone))
    }

    private fun send(intent: ZoneIntent) {
        vm.processIntent(intent)
        shadowOf(Looper.getMainLooper()).idle()
    }

    /**
     * Adds up every depot balance whose resource belongs to the group, converted to Double. A
     * group with no balances gives 0.0.
     */
    private fun held(group: ResourceGroup) =
        repo.current.depot.balances.filterKeys { it.group == group }.values.sumOf { it.toDouble() }

    @Test
    fun tappingTheRockBreaksItIntoOreAndMiningXp() {
        open(ResourceZone.MINING)
        // Nine taps leave 1 hp and no ore yet. The tenth tap below breaks the rock, which returns
        // to full hp and pays exactly 3 ore.
        repeat(9) { send(ZoneIntent.TapMine) }
        assertEquals(1, state.rockHp)
        assertEquals(0.0, held(ResourceGroup.ORE), 0.0)

        send(ZoneIntent.TapMine)
        assertEquals(1, state.rocksBrokenCount)
        assertEquals(state.maxRockHp, state.rockHp)
        assertEquals(3.0, held(ResourceGroup.ORE), 0.0)
        assertTrue(repo.current.zoneSkills[ResourceZone.MINING]!!.xp > 0.0)
        assertTrue(state.depotItems.any { it.resource.group == ResourceGroup.ORE })
        assertTrue(state.passiveRatePerSec > 0.0)
    }

    @Test
    fun choppingTheTreeFellsItIntoLogs() {
        open(ResourceZone.WOODCHOPPING)
        // Eight chops are expected to fell one tree. Wood is checked as at least 3 rather than an
        // exact amount.
        repeat(8) { send(ZoneIntent.TapChop) }
        assertEquals(1, state.treesFelledCount)
        assertTrue(held(ResourceGroup.WOOD) >= 3.0)
        assertTrue(repo.current.zoneSkills[ResourceZone.WOODCHOPPING]!!.xp > 0.0)
    }

    @Test
    fun foragingABushFindsLootUntilItIsSearchedOut() {
        open(ResourceZone.GATHERING)
        send(ZoneIntent.ForageBushTap(0))
        val bush = state.forageBushes[0]
        // One search of a fresh bush leaves 2, so a bush starts with 3. The three further taps
        // below include one on an empty bush, and the count stays at 0 instead of going negative.
        assertEquals(2, bush.searchesLeft)
        assertNotNull(bush.lastFound)
        assertTrue(repo.current.depot.balanceOf(bush.lastFound!!).toDouble() > 0.0)

        repeat(3) { send(ZoneIntent.ForageBushTap(0)) }
        assertEquals(0, state.forageBushes[0].searchesLeft)
    }

    @Test
    fun aPlotIsPlantedWateredFertilizedGrownAndHarvested() {
        open(ResourceZone.FARMING)
        send(ZoneIntent.SelectSeed(ResourceKind.CROP_CORN))
        assertEquals(ResourceKind.CROP_CORN, state.selectedCrop)
        send(ZoneIntent.PlantPlot(0, state.selectedCrop))
        // Harvesting before the crop is mature does nothing: the plot is still a seedling
        // afterwards.
        send(ZoneIntent.HarvestPlot(0))
        assertEquals(FarmStage.SEEDLING, state.plots[0].stage)

        send(ZoneIntent.WaterPlot(0))
        send(ZoneIntent.FertilizePlot(0))
        assertTrue(state.plots[0].isWatered && state.plots[0].isFertilized)
        // With the plot watered and fertilized, each 5-second tick moves it one stage, first from
        // SEEDLING to GROWING and then from GROWING to MATURE.
        send(ZoneIntent.Tick(5.0))
        assertEquals(FarmStage.GROWING, state.plots[0].stage)
        send(ZoneIntent.Tick(5.0))
        assertEquals(FarmStage.MATURE, state.plots[0].stage)

        val before = held(ResourceGroup.CROP)
        send(ZoneIntent.HarvestPlot(0))
        assertEquals(FarmStage.EMPTY, state.plots[0].stage)
        // A mature corn plot yields exactly 10 crop units. The tiny tolerance covers the Double
        // sum made by held.
        assertEquals(before + 10.0, held(ResourceGroup.CROP), 1e-9)
    }

    @Test
    fun aLockedOutAccountCannotMine() {
        open(ResourceZone.MINING, lockedOut = true)
        repeat(10) { send(ZoneIntent.TapMine) }
        // Ten taps break the rock on an unlocked account, but while locked out the hp stays full
        // and the depot stays empty.
        assertEquals(state.maxRockHp, state.rockHp)
        assertTrue(repo.current.depot.balances.isEmpty())
    }
}
