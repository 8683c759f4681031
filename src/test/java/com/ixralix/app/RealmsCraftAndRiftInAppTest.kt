/*
 * Plays the realms side games inside the running activity: smithing, the rift with sacrifices, the
 * hub's pet-party rift and the four gathering zones. openRealms sets stage 100, sends every
 * character but "ally" to the arena and adds a new "ally". It then stops the compose clock and
 * opens the side games from the second menu orb. After that the clock moves only by hand: tap
 * fires the last matching node's click action and steps 200 ms, and await steps up to 20 seconds
 * until a text appears. Where chance enters, a test reads or writes the screen's view model
 * directly through appViewModel.
 */
package com.ixralix.app

import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.test.SemanticsNodeInteraction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onLast
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performSemanticsAction
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.data.model.CharacterSummary
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.pets.PetCatalog
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.Resource
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.ResourceGroup
import com.ixralix.core.domain.sidegames.ResourceKind
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.core.domain.sidegames.roguelike.RoguelikeRun
import com.ixralix.feature.sidegames.expedition.ExpeditionViewModel
import com.ixralix.feature.sidegames.expedition.partyRunRooms
import com.ixralix.feature.sidegames.smithing.SmithingViewModel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class RealmsCraftAndRiftInAppTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()
    /**
     * A getter, so each use reads AppContainer's current repository.
     */
    private val repo get() = AppContainer.gameRepository

    /**
     * The default 200 ms after a tap lets the click's state change reach the screen.
     */
    private fun step(ms: Long = 200) = rule.mainClock.advanceTimeBy(ms)

    private fun shown(text: String) = rule.onAllNodesWithText(text, substring = true).fetchSemanticsNodes().isNotEmpty()

    /**
     * Unlike shown, which checks once, this steps the stopped clock until the text appears.
     */
    private fun await(text: String) = rule.mainClock.advanceTimeUntil(20_000) { shown(text) }

    private fun tap(node: SemanticsNodeInteraction) {
        // Calls the click action directly, without a touch gesture.
        node.performSemanticsAction(SemanticsActions.OnClick)
        step()
    }

    /** Away from the arena the arena page draws the same place under the overlay; the overlay's copy comes last. */
    private fun tap(text: String, substring: Boolean = false) = tap(rule.onAllNodesWithText(text, substring).onLast())

    /**
     * Same rule as text taps: the last node with this description is the overlay's.
     */
    private fun tapDescribed(description: String) = tap(rule.onAllNodesWithContentDescription(description).onLast())

    /**
     * Returns the instance already in the activity's ViewModelStore for T, or makes one with the
     * app's factory, so the test can reach the state the screen draws.
     */
    private inline fun <reified T : ViewModel> appViewModel(): T =
        ViewModelProvider(rule.activity, AppContainer.viewModelFactory)[T::class.java]

    /** Opens the realms (stage 100, an ally holding the arena) from their orb, with [setUp] applied to the profile. */
    private fun openRealms(setUp: (PlayerProfileState) -> PlayerProfileState = { it }) {
        rule.awaitMainScreen()
        repo.updateProfile { p ->
            val home = p.roster.filter { it.id != "ally" }.map { it.copy(location = CharacterLocation.Arena) }
            // Removing any old ally before appending one leaves exactly one ally. setUp runs last
            // and can override any of this.
            setUp(p.copy(lifetimeMaxStage = 100, roster = home + CharacterSummary("ally", "Ally")))
        }
        // Side-game screens tick every frame, so the clock is stepped by hand.
        rule.mainClock.autoAdvance = false
        // Index 1 is the second menu toggle, the right-hand orb menu.
        rule.onAllNodesWithContentDescription("menu")[1].performClick()
        // With the clock stopped, the menu and overlay animations need explicit steps.
        step(500)
        rule.onNodeWithContentDescription(OverlayDestination.SIDE_GAMES.title).performClick()
        step(1_000)
    }

    /**
     * Opens a place from the realms list and gives its screen a second to settle.
     */
    private fun enter(place: String) {
        tap(rule.onNodeWithText(place))
        step(1_000)
    }

    /**
     * id and name are both the given name, so the bag and the rift pile can be matched by it.
     */
    private fun gear(name: String) = EquipmentItem(
        id = name, name = name, primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.RARE,
        primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0), baseLevel = 5_000,
    )

    @Test
    fun smithingPicksOreAndFuelForgesOnTimeAndResets() {
        val ore = Resource.ore(1)
        val coal = Resource.coal(1)
        // deposit returns a result whose depot carries the new balance, which lets the two
        // deposits chain.
        openRealms { it.copy(depot = ResourceDepot().deposit(ore, 50.0).depot.deposit(coal, 10.0).depot) }
        enter(ActivityId.SMITHING.displayName)
        await("Smithing · mastery")

        // Resource rows show the label followed by " (", so that prefix picks the row.
        tap("${ore.label} (", substring = true)
        tap("${coal.label} (", substring = true)
        assertTrue(shown("% success"))
        tap("Begin craft")
        await("strikes left 8")
        // Beginning the craft spends its ore at once: 50 down to 38, so 12 are taken.
        assertEquals(38.0, repo.depotBalance(ore).toDouble(), 1e-9)

        val forge = appViewModel<SmithingViewModel>()
        repeat(8) { strike ->
            rule.mainClock.advanceTimeUntil(5_000) { forge.currentState.forge!!.onBeat }
            tap("Strike")
            assertTrue("strike ${strike + 1} on the beat", shown("HIT") || shown("PERFECT"))
        }
        // The success roll may ruin the bar; either way the craft ends and earns mastery.
        assertTrue(shown("Forged ") || shown("Ruined: "))
        // Mastery XP rises whether the bar was forged or ruined.
        assertTrue(repo.masteryTrack(ActivityId.SMITHING).xp > 0.0)

        tap("Reset")
        assertFalse(shown("strikes left"))
        // Reset clears both the strike counter and the result text.
        assertFalse(shown("Forged ") || shown("Ruined: "))
    }

    @Test
    fun theRiftTakesASacrificeDescendsAndBanksTheRetreat() {
        // Three items: one to sacrifice and two spares for lost runs.
        openRealms { it.copy(inventoryItems = listOf(gear("Blade"), gear("Shield"), gear("Helm"))) }
        enter(ActivityId.ROGUELIKE.displayName)
        await("Feed the pile")

        tap("Blade (", substring = true)
        tap("Sacrifice")
        assertTrue(shown("Sacrifice 1 items to the rift?"))
        tap("Cancel")
        assertTrue(shown("Feed the pile"))
        // Cancelling the confirmation keeps all three items.
        assertEquals(3, repo.current.inventoryItems.size)

        tap("Sacrifice")
        tap("Confirm sacrifice")
        await("Retreat now: ")
        // Confirming removes only Blade, and the others keep their order.
        assertEquals(listOf("Shield", "Helm"), repo.current.inventoryItems.map { it.name })

        // The safest floor is still lost 3% of the time; a lost run is dismissed and the next item fed.
        val spare = listOf("Shield", "Helm").iterator()
        // Loops until a safe descent survives. spare.next() throws once both spares are used, so a
        // third loss ends the test.
        while (true) {
            tap("Descend ${RoguelikeRun.Branch.SAFE.displayName}", substring = true)
            if (shown("Retreat now: ")) break
            tap("Dismiss")
            tap("${spare.next()} (", substring = true)
            tap("Sacrifice")
            tap("Confirm sacrifice")
        }
        // The safe branch is reported as the cautious path on floor 1.
        assertTrue(shown("Floor 1 · Cautious path"))

        val before = repo.current.crystalBalance
        tap("Retreat")
        await("Walked out from floor 1 · new record")
        // Retreating from floor 1 banks crystals and records floor 1 as the best.
        assertTrue(repo.current.crystalBalance > before)
        assertTrue(shown("best floor 1"))
        tap("Dismiss")
        // Dismissing the result returns to the sacrifice pile.
        assertTrue(shown("Feed the pile"))
    }

    @Test
    fun thePetPartyFromTheHubsRiftMinesLootsDisarmsTalksSolvesAndFights() {
        rule.awaitMainScreen()
        rule.mainClock.autoAdvance = false
        rule.onNodeWithContentDescription("Open drawer").performClick()
        step(1_000)
        // Reaches the rift through the drawer and the astral hub instead of the realms list.
        tap(rule.onNodeWithText(OverlayDestination.ASTRAL_HUB.title))
        step(1_000)
        tap("RIFT")
        tap("DESCEND INTO THE INFINITE RIFT")
        await("Pet party")
        // The rift is entered as a side game, or its run ends at the next change to the bag.
        assertEquals(CharacterLocation.SideGame(ActivityId.ROGUELIKE), repo.current.activeLocation)

        tap(PetCatalog.VOID_STALKER.displayName)
        tap("Start party run")
        // One chosen pet starts the run at 0 crystals and 0 embers.
        await("Floor 1 · 0 crystals · 0 embers")
        assertTrue(shown("${PetCatalog.VOID_STALKER.displayName} "))

        // The floor is random: the rooms under test are laid in the run's state.
        val rooms = partyRunRooms(wispHp = 100.0)
        appViewModel<ExpeditionViewModel>().updateState { s ->
            s.copy(dungeonFloor = s.dungeonFloor!!.let { it.copy(tiles = it.tiles + rooms.associateBy { t -> t.x to t.y }) })
        }
        // One step lets the edited state reach the screen.
        step()

        tapDescribed("Tile 1,0")
        tap("Mine")
        // Mining the tile at 1,0 gives 40 crystals.
        await("Floor 1 · 40 crystals")

        tapDescribed("Tile 2,0")
        tap("Open chest")
        tap(rule.onAllNodesWithText("Draft ", substring = true).onFirst())
        await("Equipped [")
        // Drafting the chest's first offer equips it, and the counters go from 40 to 140 crystals
        // and from 0 to 5 embers.
        assertTrue(shown("Floor 1 · 140 crystals · 5 embers"))

        tapDescribed("Tile 3,0")
        tap("Disarm trap")
        await("Successfully disarmed")

        tapDescribed("Tile 4,0")
        assertTrue(shown("Take me along"))
        tap("Respond")
        // Answering the talking tile's plea adds the solar sprite to the party.
        await("${PetCatalog.SOLAR_SPRITE.displayName} joined your Expedition party!")

        tapDescribed("Tile 0,1")
        tap("Moon")
        // Choosing Moon adds 50 crystals, 140 to 190.
        await("Floor 1 · 190 crystals")

        tapDescribed("Tile 1,1")
        assertTrue(shown("Wisp 100/100"))
        tap("Cast ${PetCatalog.CYBER_PUP.activeSkill.displayName}")
        // The wisp starts at 100 of 100, as wispHp set; the clock is stepped until its bar is
        // gone.
        rule.mainClock.advanceTimeUntil(5_000) { !shown("Wisp ") }
        // The fight adds 50 crystals and 15 embers, 190 to 240 and 5 to 20.
        assertTrue(shown("Floor 1 · 240 crystals · 20 embers"))
    }

    @Test
    fun zonesMineChopForageAndFarmWithTheirRateAndStock() {
        openRealms()
        // Matches a node that has both "Level " and "/s", the zone's level and rate line.
        val rate = hasText("Level ", substring = true) and hasText("/s", substring = true)

        enter("Mining")
        await("TAP TO MINE")
        assertTrue(rule.onAllNodes(rate).fetchSemanticsNodes().isNotEmpty())
        repeat(10) { tapDescribed("Ore Rock") }
        // Ten taps on the rock shatter one.
        await("Rocks Shattered: 1")
        // The ore mined is read from the depot, and its label must then be shown with a balance.
        val ore = repo.current.depot.balances.keys.first { it.group == ResourceGroup.ORE }
        await("${ore.label}: ")

        // Each zone is left through ARENA before the next one is entered.
        tap("ARENA")
        enter("Woodchopping")
        repeat(8) { tapDescribed("Tree") }
        // Eight taps fell one tree.
        await("Trees Felled: 1")
        assertTrue(repo.current.depot.balances.keys.any { it.group == ResourceGroup.WOOD })

        tap("ARENA")
        enter("Gathering")
        tapDescribed("Bush")
        await("Found +")

        tap("ARENA")
        enter("Farming")
        val corn = ResourceNaming.displayName(ResourceKind.CROP_CORN, 1)
        // Choosing the tier 1 corn makes it the active crop before planting.
        tap(corn)
        assertTrue(shown("Active: $corn"))
        tap("Plant $corn")
        assertTrue(shown("$corn (Sprout)"))
        tap("Water")
        // Watering shows a doubled growth speed, and fertilizing marks the crop as boosted.
        assertTrue(shown("2x Speed"))
        tap("Fertilize")
        assertTrue(shown("Boosted"))
        await("HARVEST!")
        tap("HARVEST!")
        await("Harvested +")
        // Harvesting puts corn in the depot.
        assertTrue(repo.current.depot.balances.keys.any { it.kind == ResourceKind.CROP_CORN })
    }
}
