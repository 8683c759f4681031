/*
 * Drives the full main activity through the Astral hub on a tall Robolectric screen, checking both
 * what the panels show and what the shared game repository holds afterwards. The first test seeds
 * exactly one node's worth of stardust and awakens the root of one constellation. It then checks
 * the node's rank, that the stardust is spent and that the second node stays unawakened. The
 * second test stops the main clock and steps it by hand after each click while it walks every
 * sector's orbs. Some orbs stay in the hub and show content there; others open an overlay, which
 * is closed before the next orb is tried.
 */
package com.ixralix.app.panels

import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixralix.app.MainActivity
import com.ixralix.app.awaitMainScreen
import com.ixralix.app.stepUntil
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.settings.OrbSide
import com.ixralix.app.ui.panels.AstralSector
import com.ixralix.core.data.debug.DevGates
import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.CharacterLocation
import com.ixralix.core.domain.sidegames.ResourceZone
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class AstralHubTest {
    /**
     * Launches MainActivity for each test; every finder and click below goes through this rule.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Written to seed balances before the UI reads them, and read after taps to check what the UI
     * wrote.
     */
    private val repo = AppContainer.gameRepository

    /**
     * Takes the first node with exactly this text, so a label that shows in more than one place,
     * such as a sector name in a tab and a heading, still gives one click instead of an ambiguous
     * match.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    @Test
    fun theAstralPageShowsTheHub_aConstellationIsPickedAndANodeAwakenedWithStardust() {
        val draco = AstralConstellationsCatalog.ALL.first { it.id == "draco" }
        // Only the first two nodes are used: root is awakened, and child must stay without a rank.
        val (root, child) = draco.nodes
        rule.awaitMainScreen()
        // Stardust is set to exactly the root's cost, so one awakening leaves 0.0 (checked below)
        // and the awaken buttons then read NEED STARDUST.
        repo.updateProfile { it.copy(astralState = it.astralState.copy(stardust = InfinityValue.of(root.stardustCost))) }
        rule.onNodeWithText("Astral").performClick()
        // The sanctuary sector, then its AWAKENING orb, leads to the constellations sector, whose
        // title is asserted.
        tap(AstralSector.UNLOCK_SANCTUARY.shortName)
        tap("AWAKENING")
        rule.onNodeWithText(AstralSector.CONSTELLATIONS.title).assertExists()

        tap(draco.name)
        rule.onNodeWithText("${draco.name} — ${draco.title}").assertExists()
        rule.onNodeWithText("LOCKED").assertExists()
        tap("AWAKEN NODE")
        rule.onNodeWithText("Awakened ${root.name}!").assertExists()
        rule.onNodeWithText("Rank 1 / ${root.maxRank}").assertExists()
        rule.onAllNodesWithText("NEED STARDUST").assertCountEquals(2)
        // The child's entry is absent (null), not zero, because only the root was bought.
        assertEquals(1, repo.current.astralState.unlockedNodeRanks[root.id])
        assertEquals(null, repo.current.astralState.unlockedNodeRanks[child.id])
        assertEquals(0.0, repo.current.astralState.stardust.toDouble(), 1e-9)

        // Returns through the sanctuary to the STATS orb, which ends on a panel showing TOTAL
        // POWER.
        tap(AstralSector.UNLOCK_SANCTUARY.shortName)
        tap("STATS")
        rule.onNodeWithText("TOTAL POWER").assertExists()
    }

    @Test
    fun fromItsOrbEachSectorsOrbsLeadWhereTheySay() {
        rule.awaitMainScreen()
        // From here the Compose clock moves only when stepped, so each wait below is explicit.
        rule.mainClock.autoAdvance = false
        // Sets the hub's orbs to the left side through the shared preferences object before the
        // hub is first opened.
        AppContainer.orbMenuPreferences.setOrbSide(OverlayDestination.ASTRAL_HUB, OrbSide.LEFT)
        // A click's state reaches the screen only once the looper has run: the clock is stepped until it shows, then a second on.
        fun step(matcher: SemanticsMatcher, gone: Boolean = false) {
            // Waits for the matcher to appear, or to vanish when gone is true; the extra second
            // lets whatever follows the change settle before the next assert.
            rule.stepUntil(matcher, gone)
            rule.mainClock.advanceTimeBy(1_000)
        }
        fun openHub(sector: AstralSector) {
            // Each tap below is followed by a step that waits for the node the next action needs:
            // the hub entry, then the sector's short name, then its title.
            rule.onAllNodesWithContentDescription("menu").onFirst().performClick()
            step(hasContentDescription(OverlayDestination.ASTRAL_HUB.title))
            rule.onNodeWithContentDescription(OverlayDestination.ASTRAL_HUB.title).performClick()
            step(hasText(sector.shortName))
            tap(sector.shortName)
            step(hasText(sector.title))
        }
        // An orb that stays in the hub shows what it names there.
        fun inHub(sector: AstralSector, orb: String, shows: String) {
            tap(orb)
            // Substring matching lets callers name only a fragment of the expected text, such as
            // "perk Lv.".
            step(hasText(shows, substring = true))
            rule.onAllNodesWithText(shows, substring = true).onFirst().assertExists()
            // The sector title still being present shows that the orb did not leave the hub.
            rule.onNodeWithText(sector.title).assertExists()
        }
        // An orb that leaves the hub opens the overlay it names, which is closed again.
        fun opens(sector: AstralSector, orb: String, destination: OverlayDestination) {
            openHub(sector)
            tap(orb)
            // The hub title vanishing shows that the orb left the hub before the overlay's
            // uppercase title is checked.
            step(hasText(sector.title), gone = true)
            rule.onNodeWithText(sector.title).assertDoesNotExist()
            rule.onAllNodesWithText(destination.title.uppercase()).onFirst().assertExists()
            rule.onAllNodesWithContentDescription("Close").onFirst().performClick()
            // Waits until no Close control remains, so the next openHub starts from the main
            // screen.
            step(hasContentDescription("Close"), gone = true)
        }

        openHub(AstralSector.ASTRAL_FORGE)
        // The expected label is built from the first core type, so it follows the enum's order.
        inHub(AstralSector.ASTRAL_FORGE, "STAR CORES", "Forge ${StarlightCoreType.entries.first().coreName}")
        inHub(AstralSector.ASTRAL_FORGE, "TRANSMUTE", "Transmute all unlocked")
        inHub(AstralSector.ASTRAL_FORGE, "SET MATRIX", "Shards")
        // Switches sector from inside the hub by its short name, with no trip back through the
        // menu.
        tap(AstralSector.CONSTELLATIONS.shortName)
        step(hasText(AstralSector.CONSTELLATIONS.title))
        inHub(AstralSector.CONSTELLATIONS, "GEM MATRIX", "perk Lv.")
        inHub(AstralSector.CONSTELLATIONS, "STAR MAP", "ASTRAL STARDUST")
        tap(AstralSector.CODEX.shortName)
        step(hasText("RELICS & SHRINES"))
        rule.onNodeWithText("RELICS & SHRINES").assertExists()
        // The back press is run on the UI thread because the dispatcher belongs to the main
        // thread; the codex title then has to disappear.
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.stepUntil(hasText(AstralSector.CODEX.title), gone = true)

        opens(AstralSector.UNLOCK_SANCTUARY, "ROSTER", OverlayDestination.CHARACTERS)
        opens(AstralSector.UNLOCK_SANCTUARY, "BUILDER", OverlayDestination.CHARACTER_BUILDER)
        opens(AstralSector.UNLOCK_SANCTUARY, "STATS", OverlayDestination.STATS)
        opens(AstralSector.UNLOCK_SANCTUARY, "TALENTS", OverlayDestination.TALENTS)
        // The AUTOMATIONS orb leads to the same TALENTS overlay as the TALENTS orb.
        opens(AstralSector.UNLOCK_SANCTUARY, "AUTOMATIONS", OverlayDestination.TALENTS)
        opens(AstralSector.INFINITE_RIFT, "DESCEND INTO THE INFINITE RIFT", OverlayDestination.EXPEDITION)
        // Galactic hub orbs are labelled with their destination's title in uppercase.
        opens(AstralSector.GALACTIC_HUB, OverlayDestination.GUILD_HALL.title.uppercase(), OverlayDestination.GUILD_HALL)
        opens(AstralSector.GALACTIC_HUB, OverlayDestination.MARKETPLACE.title.uppercase(), OverlayDestination.MARKETPLACE)
        // While side games are locked, a station opens Realms and says what is missing.
        opens(AstralSector.COMPOUNDING_REALMS, ResourceZone.MINING.displayName.uppercase(), OverlayDestination.SIDE_GAMES)
        rule.onNode(hasText("Side-games are locked", substring = true)).assertExists()
        // A refused station leaves the active location at Arena.
        assertEquals(CharacterLocation.Arena, repo.current.activeLocation)
        rule.mainClock.advanceTimeBy(5_000) // the message's snackbar lies over the orb toggles until it goes
        // A station enters its place once side games are open (the debug switch opens them).
        DevGates.sideGamesUnlocked = true
        opens(AstralSector.COMPOUNDING_REALMS, ResourceZone.MINING.displayName.uppercase(), OverlayDestination.SIDE_GAMES)
        // A resource zone station sets a Zone location, while an activity station sets a SideGame
        // location.
        assertEquals(CharacterLocation.Zone(ResourceZone.MINING), repo.current.activeLocation)
        opens(AstralSector.COMPOUNDING_REALMS, ActivityId.FISHING.displayName.uppercase(), OverlayDestination.SIDE_GAMES)
        assertEquals(CharacterLocation.SideGame(ActivityId.FISHING), repo.current.activeLocation)
    }
}
