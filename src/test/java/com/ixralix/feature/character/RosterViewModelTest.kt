/*
 * Tests the roster ViewModel over a RosterSync wrapped around a real ProfileSyncCoordinator, and
 * the roster screen composed into a Robolectric activity. start() hydrates the coordinator,
 * replaces the profile and then begins collecting effects. send() clears the effect list,
 * processes its intents, drains the main looper and returns the last effect, so each check sees
 * only what its own intents produced. Results are read from uiState, from the returned effect and
 * from the repository's current profile.
 */
package com.ixralix.feature.character

import android.app.Application
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.auth.FirebaseAuthManager
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.remote.FirebaseProfileRemoteSource
import com.ixralix.core.data.remote.FirestoreDataSource
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.data.session.SessionStatus
import com.ixralix.core.data.sync.ProfileSyncCoordinator
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.feature.character.ui.RosterScreenRoot
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The roster: switch, create, rename, open the builder; over the sync seam AppContainer builds. */
@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class RosterViewModelTest {
    /**
     * An empty compose rule: each test builds its own activity and sets the content itself.
     */
    @get:Rule val compose = createEmptyComposeRule()

    private val repo = GameRepository()
    /**
     * The coordinator reads and writes the shared repo. sessionId and deviceLabel identify this
     * device to it.
     */
    private val coordinator = ProfileSyncCoordinator(
        repository = repo,
        remote = FirebaseProfileRemoteSource(FirebaseAuthManager(), FirestoreDataSource()),
        sessionId = "test-device",
        deviceLabel = "Test device",
    )
    // As AppContainer's rosterSync.
    private val sync = object : RosterSync {
        // The roster counts as locked out while another device holds the session or has taken it
        // over. Any other status leaves it usable.
        override val isLockedOut: Flow<Boolean> = coordinator.sessionStatus.map { status ->
            status is SessionStatus.HeldByOtherDevice || status is SessionStatus.TakenOver
        }
        override val isHydrated: Flow<Boolean> get() = coordinator.isHydrated
        override suspend fun flush(): Result<Unit> = coordinator.save()
        override suspend fun loadCharacter(id: String): Result<Unit> = coordinator.loadCharacterIntoCache(id)
    }
    /**
     * The ViewModel is built with the fields, before any hydration, so a test that skips start()
     * sees an account that is not yet loaded.
     */
    private val vm = RosterViewModel(repo, sync)
    private val effects = mutableListOf<RosterEffect>()
    private val state get() = vm.uiState.value

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    /** Hydrates, then starts from [profile] and collects the effects. */
    private fun start(profile: PlayerProfileState = PlayerProfileState(lifetimeMaxStage = 100)) {
        // runBlocking waits for hydration to finish, and getOrThrow turns a failed Result into a
        // test failure.
        runBlocking { coordinator.hydrate().getOrThrow() }
        // The update comes after hydration and replaces the whole profile, so the test's profile
        // is the one in use.
        repo.updateProfile { profile }
        vm.viewModelScope.launch { vm.effect.collect { effects += it } }
        idle()
    }

    /**
     * Returns null when the intents produced no effect.
     */
    private fun send(vararg intents: RosterIntent): RosterEffect? {
        effects.clear()
        intents.forEach { vm.processIntent(it) }
        idle()
        return effects.lastOrNull()
    }

    @Test
    fun createWithAName_andSwitchBack_theArenaAndInventoryFollow() {
        val sword = EquipmentItem(
            id = "s", name = "Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON,
            primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        )
        // Hero has reached stage 42 and carries the sword, so switching back can be checked
        // against both.
        start(PlayerProfileState(lifetimeMaxStage = 100, playerMaxStage = 42, inventoryItems = listOf(sword)))
        assertTrue(state.canCreate)

        // The name is trimmed, so " Ayla " is stored as Ayla.
        assertEquals(
            RosterEffect.SwitchedTo("Ayla"),
            send(RosterIntent.StartCreate, RosterIntent.NameDraftChanged(" Ayla "), RosterIntent.ConfirmCreate),
        )
        assertEquals(listOf("Hero", "Ayla"), state.characters.map { it.name })
        // The new character starts at stage 1 with an empty inventory, apart from Hero's.
        assertEquals(1, repo.current.playerMaxStage)
        assertTrue(repo.current.inventoryItems.isEmpty())

        // c1 is Hero's id. Switching back restores stage 42 and the sword, and clears
        // switchingToId.
        assertEquals(RosterEffect.SwitchedTo("Hero"), send(RosterIntent.SelectCharacter("c1")))
        assertEquals("c1", state.activeCharacterId)
        assertEquals(null, state.switchingToId)
        assertEquals(42, repo.current.playerMaxStage)
        assertEquals(listOf(sword), repo.current.inventoryItems)
    }

    @Test
    fun createIsRefusedWithoutAName_orWithoutAFreeSlot() {
        // A default profile's furthest stage is 1, below the 100 that the refusal message names.
        start(PlayerProfileState())
        // A missing name is refused before the free-slot check is reached.
        assertEquals(RosterEffect.ShowError("Give your character a name."), send(RosterIntent.StartCreate, RosterIntent.ConfirmCreate))
        assertEquals(
            RosterEffect.ShowError("Your next character unlocks at stage 100. Your furthest is 1."),
            send(RosterIntent.NameDraftChanged("Ayla"), RosterIntent.ConfirmCreate),
        )
        // Neither refusal adds a character.
        assertEquals(1, repo.current.roster.size)
    }

    @Test
    fun nothingChangesBeforeTheAccountIsLoaded() {
        // start() is skipped, so the coordinator is never hydrated, but effects are still
        // collected.
        vm.viewModelScope.launch { vm.effect.collect { effects += it } }
        idle()
        assertEquals(
            RosterEffect.ShowError("Still loading your account. Try again in a moment."),
            send(RosterIntent.NameDraftChanged("Ayla"), RosterIntent.ConfirmCreate),
        )
    }

    @Test
    fun renameFromTheScreen_blankIsRefused_andTheBuilderOpens() {
        start()
        var opened = false
        val shown = mutableListOf<String>()
        // The screen runs in a real ComponentActivity, and its callbacks record what it reports.
        Robolectric.buildActivity(ComponentActivity::class.java).setup().get().setContent {
            RosterScreenRoot(vm, onOpenAppearance = { opened = true }, onMessage = { shown += it })
        }
        compose.onNodeWithText("Appearance").performClick()
        assertTrue(opened)

        compose.onNodeWithText("Rename").performClick()
        // Tapping Rename fills the draft with the current name.
        assertEquals("Hero", state.nameDraft)
        // The draft is changed through the ViewModel directly, not through the text field.
        vm.processIntent(RosterIntent.NameDraftChanged("  "))
        compose.onNodeWithText("Save").performClick()
        // waitForIdle lets the save's message reach onMessage before the list is read.
        compose.waitForIdle()
        assertEquals("A name cannot be blank.", shown.last())

        vm.processIntent(RosterIntent.NameDraftChanged("Kara"))
        compose.onNodeWithText("Save").performClick()
        compose.waitForIdle()
        assertEquals("Renamed to Kara", shown.last())
        assertEquals("Kara", repo.current.roster.single().name)
        // The list on screen shows the new name.
        compose.onNodeWithText("Kara").assertExists()
    }
}
