/*
 * Exercises the talents, characters and character-builder overlays through MainActivity under
 * Robolectric, with the main clock paused. Each test seeds the shared repository through
 * updateProfile, opens a destination after pinning its orb to the left, then taps by text or
 * content description. shows, gone and toast step the clock 16 ms per poll until the screen or the
 * latest toast matches, and fail after a 30,000 ms timeout. The star-map test works out where
 * stars are drawn from the engine functions and the saved seed, so its taps hit real stars; the
 * other tests check view-model and repository state after each action.
 */
package com.ixralix.app

import android.graphics.Bitmap
import android.graphics.Canvas
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.test.click
import androidx.compose.ui.test.hasContentDescription
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.onRoot
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.compose.ui.test.performTouchInput
import androidx.compose.ui.test.swipe
import androidx.compose.ui.unit.dp
import androidx.lifecycle.ViewModelProvider
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.settings.OrbSide
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.TalentUniverseEngine
import com.ixralix.core.domain.model.ActiveStance
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.TalentState
import com.ixralix.core.domain.model.TalentTreeState
import com.ixralix.feature.character.CharacterPreviewAnimation
import com.ixralix.feature.character.CharacterPreviewFacing
import com.ixralix.feature.character.CharacterViewModel
import kotlin.math.min
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class TalentsAndCharactersInAppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    /**
     * Read once when the test instance is built, unlike the getter in the Realms test.
     */
    private val repo = AppContainer.gameRepository

    /** Starts the app with [setUp] applied to the profile; the clock is stepped by hand (the star map draws every frame). */
    private fun start(setUp: (PlayerProfileState) -> PlayerProfileState = { it }) {
        rule.awaitMainScreen()
        rule.mainClock.autoAdvance = false
        // No reset comes first here, so setUp works on the profile as it already stands.
        repo.updateProfile(setUp)
    }

    /** Opens [destination] from the left orb; taps while the drawer settles (closing as the overlay opens) are not clicks. */
    private fun open(destination: OverlayDestination) {
        // Puts the destination's orb on the left side before the menu is opened.
        AppContainer.orbMenuPreferences.setOrbSide(destination, OrbSide.LEFT)
        // A message (4 s) lies over the orb toggles while it shows.
        rule.mainClock.advanceTimeBy(5_000)
        tap("menu", byDescription = true)
        rule.stepUntil(hasContentDescription(destination.title))
        tap(destination.title, byDescription = true)
        // The overlay counts as open once its title shows in capitals; the extra second lets the
        // drawer finish closing.
        rule.stepUntil(hasText(destination.title.uppercase()))
        rule.mainClock.advanceTimeBy(1_000)
    }

    /**
     * Clicks the first match, then steps 200 ms so the result is composed before the next lookup.
     */
    private fun tap(text: String, byDescription: Boolean = false) {
        (if (byDescription) rule.onAllNodesWithContentDescription(text) else rule.onAllNodesWithText(text)).onFirst().performClick()
        rule.mainClock.advanceTimeBy(200)
    }

    /** Steps the clock until [text] shows: state written off the frame, and loads on other threads, land later. */
    private fun shows(text: String, substring: Boolean = false) = rule.waitUntil(30_000) {
        // One frame per poll, since autoAdvance is off and nothing else moves the clock.
        rule.mainClock.advanceTimeBy(16)
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    private fun gone(text: String) = rule.waitUntil(30_000) {
        rule.mainClock.advanceTimeBy(16)
        rule.onAllNodesWithText(text).fetchSemanticsNodes().isEmpty()
    }

    private fun toast(text: String) = rule.waitUntil(30_000) {
        rule.mainClock.advanceTimeBy(16)
        // Compares against the most recent toast Robolectric recorded.
        ShadowToast.getTextOfLatestToast() == text
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun starMap_panAndRecenter_inspectAndConsumeAStar_bigBangAtTheHorizon() {
        start {
            // Stage 100, the tank stance and an empty TalentState give a map with nothing consumed
            // yet, checked as STARS 0.
            it.copy(playerMaxStage = 100, talentTreeState = TalentTreeState(activeStance = ActiveStance.TANK), talentState = TalentState())
        }
        open(OverlayDestination.TALENTS)
        shows("STARS 0")
        // Robolectric draws no frame by itself; the map learns its size when drawn.
        rule.runOnUiThread { rule.activity.window.decorView.let { it.draw(Canvas(Bitmap.createBitmap(it.width, it.height, Bitmap.Config.ARGB_8888))) } }
        rule.mainClock.advanceTimeBy(1_000)

        // Where the screen draws a star: around the canvas centre, 572 world units across its shorter side.
        val density = rule.density.density
        val recenter = rule.onNodeWithText("RECENTER").fetchSemanticsNode().boundsInRoot
        val tree = rule.onNodeWithText("TALENT TREE").fetchSemanticsNode().boundsInRoot
        // The canvas box is rebuilt from laid-out labels: 12 dp left of TALENT TREE, 68 dp above
        // it, 12 dp right of RECENTER and down to the root's bottom. These offsets must match the
        // screen's layout, or every computed point misses its star.
        val left = tree.left - 12 * density
        val top = tree.top - 68 * density
        val right = recenter.right + 12 * density
        val bottom = rule.onRoot().fetchSemanticsNode().boundsInRoot.bottom
        // Pixels per world unit, e.g. a box 1,000 px wide and 1,500 px tall gives 1000 / 572,
        // about 1.75.
        val scale = min(right - left, bottom - top) / 572f
        val saved = repo.gameState.value.talentState
        // Rebuilds the field from the saved seed and its black-hole coordinate, so each star's
        // world position is known to the test.
        val field = TalentUniverseEngine.generateField(saved.seed, TalentUniverseEngine.blackHoleCoord(saved.seed, saved))
        // World origin sits at the box centre, with x and y scaled alike.
        fun onScreen(x: Double, y: Double) =
            Offset(left + (right - left) / 2 + (x * scale).toFloat(), top + (bottom - top) / 2 + (y * scale).toFloat())
        // The first reachable star that grants a stat and sits clear of the edges: 150 dp below
        // the top, 300 dp above the bottom and 40 dp in from each side.
        val star = TalentUniverseEngine.reachableNodes(field, saved).first { node ->
            val p = onScreen(node.baseCoord.x, node.baseCoord.y)
            node.statGrant.isNotEmpty() && p.y in top + 150 * density..bottom - 300 * density && p.x in left + 40 * density..right - 40 * density
        }
        val at = onScreen(star.baseCoord.x, star.baseCoord.y)
        val (stat, grant) = star.statGrant.entries.first()
        // toInt truncates, e.g. a grant of 12.7 to a stat shown as Attack reads +12 Attack.
        val grantText = "+${grant.toInt()} ${stat.displayName}"

        // Dragging moves the map with the finger (past the touch slop): the star is found where it was carried.
        val drag = 120 * density
        var slop = 0f
        rule.onRoot().performTouchInput {
            // Touch slop is read inside the gesture scope, where viewConfiguration is available.
            slop = viewConfiguration.touchSlop
            swipe(at, at + Offset(drag, 0f), 300)
        }
        rule.mainClock.advanceTimeBy(500)
        // The first touchSlop pixels of a drag do not move the map, so the star ends up drag minus
        // slop to the right of where it was.
        rule.onRoot().performTouchInput { click(at + Offset(drag - slop, 0f)) }
        shows(grantText)
        tap("✕")
        // The sheet must be closed before the next tap on the map.
        gone(grantText)

        // Recentering undoes the drag, putting the star back at its first point.
        tap("RECENTER")
        rule.onRoot().performTouchInput { click(at) }
        shows(grantText)
        rule.onNodeWithText(star.tier.displayName.uppercase()).assertExists()
        tap("CONSUME STAR")
        shows("Acquired: ${star.tier.displayName}")
        shows("STARS 1")
        tap("TRACKER")
        shows("UNIVERSE STATS")
        rule.onNodeWithText(stat.displayName).assertExists()
        tap("TRACKER")
        // Consuming stores the star's id among the acquired nodes.
        assertTrue(star.id in repo.gameState.value.talentState.acquiredNodeIds)

        // Expansion 1000 with stage 150 brings on the stranded state that the next line waits for.
        repo.updateProfile { it.copy(playerMaxStage = 150, talentState = TalentState(expansion = 1000.0)) }
        shows("⭑ STRANDED — the universe has outrun your reach.")
        tap("✸  GENERATE BIG BANG  ·  spend 1 skill point")
        shows("Acquired: Big Bang \u2014 a new universe")
        tap("TRACKER")
        shows("2 universe(s)", substring = true)
        // The tracker counts 2 universes, one past plus the new one, while pastUniverses holds
        // only the old one.
        assertEquals(1, repo.gameState.value.talentState.pastUniverses.size)
    }

    @Test
    fun talentTree_pickACategory_inspectAndAllocate_chooseAStance_respec() {
        // cap_rampager at level 1 makes the Rampager Stance node read 1/1, ready to choose.
        start { it.copy(playerMaxStage = 500, talentTreeState = TalentTreeState(nodeLevels = mapOf("cap_rampager" to 1))) }
        open(OverlayDestination.TALENTS)
        tap("TALENT TREE")
        shows("Soul Nexus  0/5")
        rule.onNodeWithText("Iron Might  0/5").assertExists()
        // Categories filter the list: under Juggernaut, Iron Might is no longer listed.
        tap("Juggernaut")
        shows("Stone Carapace", substring = true)
        rule.onNodeWithText("Iron Might  0/5").assertDoesNotExist()
        tap("Attacker")

        tap("Soul Nexus  0/5")
        shows("+All Attributes.", substring = true)
        tap("ALLOCATE")
        // Each action is confirmed by a toast before its new rank is checked, here 0/5 going to
        // 1/5.
        toast("Soul Nexus ranked up.")
        shows("Soul Nexus  1/5")

        tap("Rampager Stance  1/1")
        tap("CHOOSE STANCE")
        toast("Stance set: Rampager.")
        shows("STANCE RAMPAGER", substring = true)
        rule.onNodeWithText("STANCE ACTIVE").assertExists()

        tap("RESPEC")
        toast("Talents respecced.")
        // Respec brings Soul Nexus back to 0/5.
        shows("Soul Nexus  0/5")
        tap("STAR MAP")
        rule.onNodeWithText("RECENTER").assertExists()
    }

    @Test
    fun roster_createNeedsAName_switchingCarriesTheArenaAndBag_rename_openTheBuilder() {
        // Sits in the bag of the playing character, to see whose bag shows after switching.
        val sword = EquipmentItem(
            id = "s", name = "Test Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON,
            primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        )
        // Stage 42 belongs to Hero and shows later as / 42 in the arena; a new character starts at
        // Stage 1 / 1.
        start { it.copy(lifetimeMaxStage = 100, playerMaxStage = 42, inventoryItems = listOf(sword)) }
        open(OverlayDestination.CHARACTERS)
        shows("Hero")
        tap("New character")
        // Submitting the empty name field is refused with a prompt.
        rule.onNode(hasSetTextAction()).performImeAction()
        shows("Give your character a name.")
        rule.onNode(hasSetTextAction()).performTextInput("Ayla")
        tap("Create")
        shows("Now playing Ayla.")
        // The new character joins the roster after Hero.
        assertEquals(listOf("Hero", "Ayla"), repo.gameState.value.roster.map { it.name })

        // The arena and the bag are the new character's.
        tap("Close", byDescription = true)
        shows("Stage 1 / 1")
        tap("Inventory")
        // Ayla's bag lacks the sword, which stayed with Hero.
        rule.onNodeWithText(sword.name).assertDoesNotExist()

        open(OverlayDestination.CHARACTERS)
        // Switching back brings back Hero's bag and stage.
        tap("Hero")
        shows("Now playing Hero.")
        tap("Close", byDescription = true)
        shows(sword.name)
        tap("Arena")
        shows(" / 42", substring = true)

        open(OverlayDestination.CHARACTERS)
        tap("Rename")
        // Replacement clears the old name first, where input would add to it.
        rule.onNode(hasSetTextAction()).performTextReplacement("Kara")
        tap("Save")
        shows("Renamed to Kara")
        shows("Kara")
        tap("Appearance")
        // The builder's heading carries the new name in capitals.
        shows("CHARACTER CREATOR · KARA")
    }

    @Test
    fun characterBuilder_categoryPartColour_previewAndPause_revertAndSave() {
        start()
        open(OverlayDestination.CHARACTER_BUILDER)
        // The status reads Saved on opening and Save changes once the draft has been edited.
        shows("Saved")
        // Taken from the activity's store with the app factory, in the same way as screenModel in
        // the Realms test.
        val vm = ViewModelProvider(rule.activity, AppContainer.viewModelFactory)[CharacterViewModel::class.java]

        tap("Hair")
        shows("Hair bob")
        tap("Hair bob")
        shows("Save changes")
        tap("blonde")
        // Only the hair key is compared, so other parts may differ.
        assertEquals(mapOf("hair" to "hair_bob"), vm.uiState.value.draft.parts.filterKeys { it == "hair" })
        assertEquals("blonde", vm.uiState.value.draft.color("hair"))

        tap("Slash")
        tap("Left")
        assertEquals(CharacterPreviewAnimation.SLASH, vm.uiState.value.previewAnimation)
        assertEquals(CharacterPreviewFacing.LEFT, vm.uiState.value.previewFacing)
        tap("Pause")
        shows("Play")
        tap("Play")
        shows("Pause")

        tap("Revert")
        shows("Saved")
        // Revert resets the draft to the appearance stored in the repository.
        assertEquals(repo.gameState.value.appearance, vm.uiState.value.draft)

        tap("Hair bob")
        tap("Save changes")
        shows("Appearance saved")
        shows("Saved")
        // Saving writes the draft to the repository, and the status returns to Saved.
        assertEquals("hair_bob", repo.gameState.value.appearance.part("hair"))
    }
}
