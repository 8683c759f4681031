/*
 * Exercises the drawer panels inside the live activity: the settings switches, the account
 * screen's Google linking, cancel and reset paths, and the credits list. Each test waits for the
 * main screen, opens its panel with openFromDrawer, and then checks the text shown and the
 * app-wide state behind it in AppContainer, GameAudio or FirebaseAuth. The account tests steer the
 * outcome of sign-in through the static CredentialProviderPlayServicesImpl.chosenEmail, which
 * outlives a single test. For that reason the cancel test sets it back in a finally block.
 */
package com.ixralix.app

import android.content.Context
import androidx.compose.ui.test.assertIsEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.hasScrollToNodeAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performScrollToNode
import androidx.credentials.playservices.CredentialProviderPlayServicesImpl
import com.google.firebase.auth.FirebaseAuth
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.designsystem.audio.GameAudio
import com.ixralix.core.graphics.lpc.LpcAssets
import com.ixralix.core.graphics.lpc.LpcCredits
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowServiceManager

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h891dp")
class PanelsTest {
    @get:Rule
    val rule = createAndroidComposeRule<MainActivity>()

    /**
     * Robolectric's SDK 35 has a framework credential service that never answers; without it, as on
     * a device that lacks one, Credential Manager uses the provider its manifest names (the stand-in).
     */
    @Before
    fun withoutFrameworkCredentialService() = ShadowServiceManager.setServiceAvailability(Context.CREDENTIAL_SERVICE, false)

    @Test
    fun settingsChangeTheThemeTheOrbSideAndTheMusic() {
        rule.awaitMainScreen()
        // Dark mode and music are forced to a known start, so one click on each switch has a fixed
        // expected result.
        AppContainer.themePreferences.setDarkMode(true)
        GameAudio.setMusicMuted(false)
        rule.openFromDrawer(OverlayDestination.SETTINGS)

        // assertIsOff checks the switch after the click, and the next line checks the stored
        // preference.
        rule.onNodeWithText("Dark mode").performClick().assertIsOff()
        assertFalse(AppContainer.themePreferences.isDarkMode.value)

        // The switch is scrolled into view before the click.
        rule.onNodeWithText("Mute music").performScrollTo().performClick()
        assertTrue(GameAudio.musicMuted.value)

        // Stats sits on the left by default; its side button moves it to the right menu.
        AppContainer.orbMenuPreferences.setOrbEnabled(OverlayDestination.STATS, true)
        // Relies on Stats being the first orb listed with a LEFT button once it is enabled.
        rule.onAllNodesWithText("LEFT").onFirst().performScrollTo().performClick()
        rule.onAllNodesWithContentDescription("Close").onFirst().performClick()
        // Index 1 is the second menu toggle, the right-hand one, where Stats should now be.
        rule.onAllNodesWithContentDescription("menu")[1].performClick()
        rule.onNodeWithContentDescription(OverlayDestination.STATS.title).performClick()
        // The opened overlay shows its title in capitals.
        rule.onAllNodesWithText("STATS").onFirst().assertExists()
    }

    @Test
    fun accountLinksGoogleThenSwitchesToTheAccountAnotherInstallLinked() {
        rule.awaitMainScreen()
        val auth = FirebaseAuth.getInstance()
        // A new address per run via nanoTime, so linking cannot meet an account that an earlier
        // run in the same JVM already linked.
        CredentialProviderPlayServicesImpl.chosenEmail = "linker-${System.nanoTime()}@example.com"
        rule.openFromDrawer(OverlayDestination.ACCOUNT)
        rule.onNodeWithText("STATUS: GUEST SAVE").assertExists()
        // The guest's uid is kept, because the switch later in this test must land on this uid.
        val linkedUid = auth.currentUser!!.uid

        rule.onNodeWithText("Link Google account").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Save linked to your Google account.").fetchSemanticsNodes().isNotEmpty() }
        // Linking upgrades the same user, which is then no longer anonymous.
        assertFalse(auth.currentUser!!.isAnonymous)

        // A reinstall: a fresh guest links the same Google account, and is switched to it.
        rule.runOnUiThread { auth.signOut(); auth.signInAnonymously() }
        // The new guest links an address already tied to linkedUid, so the app signs in to that
        // account instead of linking.
        rule.onNodeWithText("Link Google account").performClick()
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Signed in to your existing save", substring = true).fetchSemanticsNodes().isNotEmpty() }
        rule.onNodeWithText("STATUS: LINKED").assertExists()
        // The uid shown is the first guest's, not the one created by the new anonymous sign-in.
        rule.onNodeWithText("UID: $linkedUid").assertExists()
        rule.onNodeWithText("Google: ${CredentialProviderPlayServicesImpl.chosenEmail}").assertExists()
        // Waits until the switched account's profile is hydrated, so the test does not end
        // mid-sync.
        rule.waitUntil(10_000) { AppContainer.profileSyncCoordinator.isHydrated.value }
    }

    @Test
    fun accountLinkCancelledInThePickerStaysGuest() {
        rule.awaitMainScreen()
        val auth = FirebaseAuth.getInstance()
        // Forces a guest session in case an earlier test in this JVM left a linked user signed in.
        if (auth.currentUser?.isAnonymous != true) rule.runOnUiThread { auth.signOut(); auth.signInAnonymously() }
        // With no chosen address the provider returns no account, as when the picker is dismissed.
        CredentialProviderPlayServicesImpl.chosenEmail = null
        try {
            rule.openFromDrawer(OverlayDestination.ACCOUNT)
            rule.onNodeWithText("Link Google account").performClick()
            // After the cancel the button is enabled again and the status is still guest.
            rule.onNodeWithText("Link Google account").assertIsEnabled()
            rule.onNodeWithText("STATUS: GUEST SAVE").assertExists()
        } finally {
            // Puts back an address for later tests, since the field is static.
            CredentialProviderPlayServicesImpl.chosenEmail = "player@example.com"
        }
    }

    @Test
    fun accountResetAsksFirstAndThenWipesTheProfile() {
        rule.awaitMainScreen()
        val repository = AppContainer.gameRepository
        // Warnings are switched off first, so a reset can be seen switching them back on.
        repository.setSwitchWarningsEnabled(false)
        rule.openFromDrawer(OverlayDestination.ACCOUNT)

        rule.onNodeWithText("RESET ACCOUNT").performClick()
        rule.onNodeWithText("Cancel").performClick()
        rule.onNodeWithText("RESET ENTIRE ACCOUNT?").assertDoesNotExist()
        // Cancel leaves the setting off, so nothing was wiped.
        assertFalse(repository.gameState.value.switchWarningsEnabled)

        rule.onNodeWithText("RESET ACCOUNT").performClick()
        rule.onNodeWithText("Reset").performClick()
        // Right after Reset the setting is back to true, showing that the profile was replaced;
        // the result message may come later.
        assertTrue(repository.gameState.value.switchWarningsEnabled)
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Account reset", substring = true).fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun creditsListLicencesAuthorsAndEachSheet() {
        rule.awaitMainScreen()
        // The expected text is built from the app's own credits asset with the same LpcCredits
        // parser, so it follows the shipped file.
        val csv = rule.activity.assets.open("${LpcAssets.DEFAULT_ROOT}/${LpcAssets.CREDITS_FILE}").reader().use { it.readText() }
        val credits = LpcCredits.parse(csv)
        rule.openFromDrawer(OverlayDestination.CREDITS)
        // Credits load asynchronously; the test waits until the loading text is gone.
        rule.waitUntil(10_000) { rule.onAllNodesWithText("Loading credits…").fetchSemanticsNodes().isEmpty() }
        // The licences appear as one text node, joined by two spaces, a middle dot and two spaces.
        rule.onNodeWithText(credits.licenses.joinToString("  ·  ")).assertExists()
        rule.onNodeWithText("AUTHORS (${credits.authors.size})").assertExists()
        rule.onNodeWithText(credits.authors.joinToString(", ")).assertExists()
        val lastFile = credits.entries.last().file
        // Picks the vertically scrolling container and scrolls it to the last entry, proving the
        // list reaches every sheet.
        rule.onNode(hasScrollToNodeAction() and SemanticsMatcher.keyIsDefined(SemanticsProperties.VerticalScrollAxisRange))
            .performScrollToNode(hasText(lastFile, substring = true))
        rule.onNodeWithText(lastFile, substring = true).assertExists()
    }
}
