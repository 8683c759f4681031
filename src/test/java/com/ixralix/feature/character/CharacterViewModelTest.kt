/*
 * Drives the character builder's ViewModel under Robolectric. Intents go in through processIntent,
 * the main looper is drained so the work they start can finish, and results are read from uiState,
 * from the collected one-off effects or from the shared GameRepository. The draft is the
 * appearance being edited and saved is the stored one. The tests expect edits to set
 * hasUnsavedChanges and Save or a character switch to clear it. The last test loads the packaged
 * LPC manifest and sprite sheets through the application context.
 */
package com.ixralix.feature.character

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import androidx.test.core.app.ApplicationProvider
import com.ixralix.core.data.model.CharacterAppearance
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.graphics.lpc.LpcAssets
import com.ixralix.core.graphics.lpc.LpcComposition
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The character builder: parts, colours, preview, save and revert; and the LPC assets it draws from. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class CharacterViewModelTest {
    /**
     * JUnit makes a new instance for each test method, so every test starts with a fresh
     * repository.
     */
    private val repo = GameRepository()
    private lateinit var vm: CharacterViewModel
    private val effects = mutableListOf<CharacterEffect>()
    /**
     * This reads uiState again on every access, so it always shows the latest value.
     */
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        vm = CharacterViewModel(repo)
        // The collector starts before any intent is sent, so no effect is missed. Running in
        // viewModelScope ties its life to the ViewModel.
        vm.viewModelScope.launch { vm.effect.collect { effects += it } }
        // Draining here lets the ViewModel's start-up work reach uiState before the first step.
        idle()
    }

    /**
     * Runs every task queued on Robolectric's main looper, which is where viewModelScope
     * dispatches its work.
     */
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /**
     * The intents are sent in order with one drain at the end, so the states in between are never
     * checked.
     */
    private fun send(vararg intents: CharacterIntent) {
        intents.forEach { vm.processIntent(it) }
        idle()
    }

    @Test
    fun pickACategoryAPartAndAColour() {
        send(CharacterIntent.SelectCategory("hair"), CharacterIntent.SelectPart("hair", "hair_bob"), CharacterIntent.SelectColor("hair", "blonde"))
        assertEquals("hair", state.activeCategory)
        assertEquals("hair_bob", state.draft.part("hair"))
        assertEquals("blonde", state.draft.color("hair"))
        assertTrue(state.hasUnsavedChanges)

        // A null part clears the slot. The draft stores the NONE marker, and part() reports it as
        // null.
        send(CharacterIntent.SelectPart("hair", null))
        assertEquals(CharacterAppearance.NONE, state.draft.parts["hair"])
        assertNull(state.draft.part("hair"))
    }

    @Test
    fun previewAnimationFacingAndPause_leaveTheAppearanceAlone() {
        send(CharacterIntent.SelectAnimation(CharacterPreviewAnimation.SLASH), CharacterIntent.SelectFacing(CharacterPreviewFacing.LEFT))
        assertEquals(CharacterPreviewAnimation.SLASH, state.previewAnimation)
        assertEquals(CharacterPreviewFacing.LEFT, state.previewFacing)
        // Each ToggleAnimation flips the pause, so two toggles restore the starting state.
        send(CharacterIntent.ToggleAnimation)
        assertFalse(state.isAnimating)
        send(CharacterIntent.ToggleAnimation)
        assertTrue(state.isAnimating)
        // Preview choices are not part of the appearance, so they leave nothing unsaved.
        assertFalse(state.hasUnsavedChanges)
    }

    @Test
    fun saveStoresTheDraft_revertDropsEdits() {
        send(CharacterIntent.SelectColor("tops", "crimson"), CharacterIntent.Save)
        assertEquals(listOf(CharacterEffect.ShowToast("Appearance saved")), effects)
        assertEquals("crimson", repo.current.appearance.color("tops"))
        assertFalse(state.hasUnsavedChanges)

        // Revert after an edit restores the saved appearance, whose legs part is legs_pants2.
        send(CharacterIntent.SelectPart("legs", "legs_skirt"), CharacterIntent.Revert)
        assertEquals(repo.current.appearance, state.draft)
        assertEquals("legs_pants2", state.draft.part("legs"))
    }

    @Test
    fun outsideChangesKeepUnsavedEdits_aCharacterSwitchDropsThem() {
        send(CharacterIntent.SelectPart("hair", "hair_bob"))
        // The repository is changed directly while an edit is open: saved picks up the change and
        // the draft keeps hair_bob.
        repo.updateProfile { it.copy(appearance = it.appearance.copy(colors = it.appearance.colors + ("hair" to "blonde"))) }
        idle()
        assertEquals("hair_bob", state.draft.part("hair"))
        assertEquals("blonde", state.saved.color("hair"))

        // The stage is raised first so that a second character can be created. Switching to that
        // character resets the draft to the default look.
        repo.updateProfile { it.copy(lifetimeMaxStage = 100) }
        repo.createCharacter("Ayla", 0L)
        idle()
        assertEquals("Ayla", state.characterName)
        assertEquals(CharacterAppearance.DEFAULT, state.draft)
        assertFalse(state.hasUnsavedChanges)
    }

    @Test
    fun theShippedManifestDrawsEveryDefaultPartAndPalette() {
        val assets = LpcAssets(ApplicationProvider.getApplicationContext())
        val manifest = assets.manifest()!!
        val default = CharacterAppearance.DEFAULT
        // Resolves the default parts and colours for the walk animation at index 0.
        val layers = LpcComposition.resolve(manifest, default.parts, default.colors, "walk", 0)
        // There is one layer per category, in the manifest's layer order.
        assertEquals(manifest.layerOrder, layers.map { it.category })
        layers.forEach { layer ->
            val sheet = assets.sheet(layer.sheetPath)!!
            // Each sheet is 9 × 64 = 576 px wide and 4 × 64 = 256 px high.
            assertEquals(9 * 64, sheet.width)
            assertEquals(4 * 64, sheet.height)
            assertTrue(manifest.ramp(layer.material, layer.ramp)!!.isNotEmpty())
        }
        // The body part of the bodies category must have every preview animation.
        CharacterPreviewAnimation.entries.forEach { anim ->
            assertTrue(manifest.category("bodies")!!.hasAnimation("body", anim.animation))
        }
    }
}
