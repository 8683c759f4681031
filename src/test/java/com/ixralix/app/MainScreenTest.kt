package com.ixralix.app

import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTouchInput
import androidx.test.ext.junit.rules.ActivityScenarioRule
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.settings.OrbSide
import com.ixralix.app.ui.panels.AstralSector
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

typealias MainRule = AndroidComposeTestRule<ActivityScenarioRule<MainActivity>, MainActivity>

/** Waits out the loading splash, which stays until the profile is hydrated. */
fun MainRule.awaitMainScreen() = waitUntil(20_000) {
    onAllNodesWithContentDescription("Min-Maxxed Loading Screen").fetchSemanticsNodes().isEmpty()
}

/**
 * With the clock stepped by hand, steps it until a node that [matcher] takes is shown (or, with [gone], is not): a
 * state written in a click reaches the screen only after the looper has run, so one fixed step is flaky on a slow machine.
 */
fun MainRule.stepUntil(matcher: SemanticsMatcher, gone: Boolean = false) =
    mainClock.advanceTimeUntil(10_000) { onAllNodes(matcher).fetchSemanticsNodes().isEmpty() == gone }

/** Opens [destination] from the drawer, where it is listed. */
fun MainRule.openFromDrawer(destination: OverlayDestination) {
    onNodeWithContentDescription("Open drawer").performClick()
    onNodeWithText(destination.title).performClick()
}

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class MainScreenTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    @Test
    fun startsOnTheArenaAfterTheSplashAndTheBarMovesBetweenPages() {
        rule.awaitMainScreen()
        rule.onNodeWithText("Arena").assertIsSelected()
        for (page in listOf("Inventory", "Astral", "Arena")) {
            rule.onNodeWithText(page).performClick()
            rule.onNodeWithText(page).assertIsSelected()
        }
        // Back from another page returns to the default one.
        rule.onNodeWithText("Inventory").performClick()
        rule.onNodeWithText("Inventory").assertIsSelected()
        rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
        rule.onNodeWithText("Arena").assertIsSelected()
    }

    @Test
    fun everyOverlayOpensFromItsOrbAndCloses() {
        rule.awaitMainScreen()
        // Some bodies draw every frame (the star map), so the clock is stepped by hand.
        rule.mainClock.autoAdvance = false
        for (destination in OverlayDestination.entries) {
            AppContainer.orbMenuPreferences.setOrbSide(destination, OrbSide.LEFT)
        }
        // The hub has no header: it is closed with back, last.
        for (destination in OverlayDestination.entries - OverlayDestination.ASTRAL_HUB + OverlayDestination.ASTRAL_HUB) {
            rule.onAllNodesWithContentDescription("menu").onFirst().performClick()
            rule.stepUntil(hasContentDescription(destination.title))
            rule.onNodeWithContentDescription(destination.title).performClick()
            val shown = if (destination == OverlayDestination.ASTRAL_HUB) {
                hasText(AstralSector.ASTRAL_FORGE.title)
            } else {
                hasText(destination.title.uppercase())
            }
            rule.stepUntil(shown)
            rule.mainClock.advanceTimeBy(1_000) // the menu has folded away
            if (destination == OverlayDestination.ASTRAL_HUB) {
                rule.runOnUiThread { rule.activity.onBackPressedDispatcher.onBackPressed() }
            } else {
                rule.onAllNodesWithContentDescription("Close").onFirst().performClick()
            }
            rule.stepUntil(shown, gone = true)
        }
    }

    @Test
    fun inSnakeModeTheOrbsFollowALongPressDragAndATapOnTheToggleClearsThem() {
        rule.awaitMainScreen()
        val orbs = AppContainer.orbMenuPreferences
        orbs.setSnakeMode(true)
        val toggle = rule.onAllNodesWithContentDescription("menu").onFirst()
        toggle.performTouchInput {
            down(center)
            advanceEventTime(viewConfiguration.longPressTimeoutMillis + 100)
            repeat(12) { moveBy(Offset(0f, -50f)) }
            up()
        }
        // The first orb sits 250 px back along the path from its head, 600 px above the press.
        val pressY = toggle.assertIsDisplayed().fetchSemanticsNode().boundsInRoot.center.y
        val first = orbs.config.value.leftOrbs.first().title
        val orbY = rule.onNodeWithContentDescription(first).fetchSemanticsNode().boundsInRoot.center.y
        assertEquals(pressY - 350f, orbY, 2f)

        toggle.performClick()
        rule.onNodeWithContentDescription(first).assertDoesNotExist()
        orbs.setSnakeMode(false)
    }
}
