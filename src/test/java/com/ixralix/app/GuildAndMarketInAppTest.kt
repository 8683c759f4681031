/*
 * Drives the guild hall and marketplace overlays end to end in the running activity, changing the
 * shared game repository's profile before each overlay opens and then checking both on-screen text
 * and repository state. Each test goes through open, which waits for the splash, applies the
 * profile change, pins the overlay to the left orb menu and taps it. After that, tap acts on the
 * first matching node and shows waits for queued snackbar text. Expected amounts are built with
 * gold, so they follow InfinityValue's own formatting instead of hard-coded digits.
 */
package com.ixralix.app

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.settings.OrbSide
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.domain.engine.GuildEngine
import com.ixralix.core.domain.engine.MarketplaceEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.PlayerListing
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class GuildAndMarketInAppTest {
    /**
     * The activity is launched per test, but the repository and orb preferences below are reached
     * through AppContainer, not through the activity.
     */
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val repo = AppContainer.gameRepository
    /**
     * Formats an amount as the screen does, so texts such as "Gold: …" match whatever notation
     * InfinityValue.format produces.
     */
    private fun gold(amount: Double) = InfinityValue.of(amount).format()

    /** Starts the app with [setUp] applied to the profile and opens [destination] from the left orb. */
    private fun open(destination: OverlayDestination, setUp: (PlayerProfileState) -> PlayerProfileState) {
        // Waits for the splash first, so the profile edit and the orb taps land on the main
        // screen.
        rule.awaitMainScreen()
        repo.updateProfile(setUp)
        // Pinning the destination to the left side puts its orb in the first "menu" toggle, which
        // the next line opens.
        AppContainer.orbMenuPreferences.setOrbSide(destination, OrbSide.LEFT)
        rule.onAllNodesWithContentDescription("menu").onFirst().performClick()
        rule.onNodeWithContentDescription(destination.title).performClick()
    }

    /**
     * Only the first node with exactly this text is tapped; any later duplicate is ignored.
     */
    private fun tap(text: String) = rule.onAllNodesWithText(text).onFirst().performClick()

    /** Waits for [text] to show: snackbars queue behind each other. */
    private fun shows(text: String, substring: Boolean = false) = rule.waitUntil(10_000) {
        // The substring flag is passed through, so a partial message such as a running total can
        // match.
        rule.onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty()
    }

    @Test
    fun guildHall_browseAndJoin_donate_membersAndPerks_leave() {
        // Starts without a guild and with 11,000 gold, so the 1K and 10K donations empty the
        // wallet exactly and the 100K one is refused.
        open(OverlayDestination.GUILD_HALL) { it.copy(guildId = null, guildName = null, goldBalance = InfinityValue.of(11_000.0)) }
        shows("No Guild Joined")
        // A guild the test never created is listed, so browsing needs no prior join.
        rule.onNodeWithText("[VAL] Valhalla Rising  Lv 12").assertExists()
        tap("JOIN SHD")
        shows("Joined Shadow Syndicate!")
        rule.onNodeWithText("[SHD] Shadow Syndicate").assertExists()

        tap("Send 1K")
        shows("Contributed 1k Gold to Guild!")
        // 11,000 minus the 1,000 donation leaves 10,000.
        shows("Gold: ${gold(10_000.0)}")
        tap("Send 10K")
        shows("Contributed 10k Gold to Guild!")
        // The total is matched as a substring in raw Double form: 1,000 plus 10,000.
        shows("Your Total: 11000.0 Gold", substring = true)
        tap("Send 100K")
        shows("Insufficient Gold to contribute!")
        // With nothing left, the refused donation must leave the balance at exactly 0.
        assertEquals(0.0, repo.gameState.value.goldBalance.toDouble(), 0.0)

        tap("Members")
        shows("AetherMaster")
        rule.onNodeWithText("Ironclad").assertExists()
        tap("Perks")
        // The perk name comes from GuildEngine's level 1 buffs, so the test follows the engine's
        // table.
        shows(GuildEngine.getBuffsForLevel(1).first().type.displayName)

        tap("Overview")
        tap("LEAVE GUILD")
        shows("Left the guild.")
        shows("No Guild Joined")
        // Leaving clears guildId in the stored profile, not only on screen.
        assertEquals(null, repo.gameState.value.guildId)
    }

    @Test
    fun guildHall_createNeedsAName_thenFoundsTheGuild() {
        open(OverlayDestination.GUILD_HALL) { it.copy(guildId = null, guildName = null) }
        // Only the tag is filled, so this first attempt has an empty name and must be refused
        // without founding anything.
        rule.onNodeWithText("Guild Tag (2-4 uppercase chars)").performTextInput("ABC")
        tap("CREATE GUILD (50K GOLD)")
        shows("Guild name and tag cannot be empty!")
        rule.onNodeWithText("No Guild Joined").assertExists()

        rule.onNodeWithText("Guild Name").performTextInput("Abyss Walkers")
        tap("CREATE GUILD (50K GOLD)")
        shows("Guild Abyss Walkers created!")
        shows("Master: You")
        rule.onNodeWithText("[ABC] Abyss Walkers").assertExists()
    }

    @Test
    fun marketplace_reportsSalesSettledWhileAway_thenBrowsesFiltersSortsAndBuys() {
        val price = InfinityValue.of(1000.0)
        // The expected proceeds come from MarketplaceEngine, so the fee is not hard-coded here.
        val net = MarketplaceEngine.calculateNetProceeds(price)
        open(OverlayDestination.MARKETPLACE) {
            // A listing dated at epoch 0 and an empty wallet: on opening, the sale is settled as
            // made while away, and its net proceeds land on a zero balance, so the wallet equals
            // net exactly.
            it.copy(goldBalance = InfinityValue.ZERO, activeListings = listOf(PlayerListing("listing_x", sword, price, listedAtEpochMs = 0L)))
        }
        shows("1 item(s) sold while you were away: +${net.format()} Gold!")
        shows("Gold: ${net.format()}", substring = true)

        val sellers = listOf("DragonSlayer99", "ShadowBlade", "ArchmageVex")
        // shown gives which seeded sellers are on screen. order sorts them by each row's top edge
        // and needs all three present, since fetchSemanticsNode fails on a missing node.
        fun shown() = sellers.filter { rule.onAllNodesWithText("| $it", substring = true).fetchSemanticsNodes().isNotEmpty() }
        fun order() = sellers.sortedBy { rule.onNodeWithText("| $it", substring = true).fetchSemanticsNode().boundsInRoot.top }
        assertEquals(sellers, order())
        tap(EquipmentSlot.RING.displayName)
        rule.waitForIdle()
        // waitForIdle lets the filtered list recompose. The ring filter must then leave a single
        // seller.
        assertEquals(listOf("ArchmageVex"), shown())
        tap("All slots")
        tap(ListingSortOption.NEWEST.displayName)
        rule.waitForIdle()
        assertEquals(listOf("ArchmageVex", "DragonSlayer99", "ShadowBlade"), order())

        // The wallet holds only the settled net, which is less than 1,000 and so below 2,500, so
        // this first purchase is refused.
        tap("${gold(2500.0)} Gold | DragonSlayer99")
        tap("BUY")
        shows("Insufficient Gold to purchase this item!")
        repo.updateProfile { it.copy(goldBalance = InfinityValue.of(3000.0)) }
        tap("${gold(2500.0)} Gold | DragonSlayer99")
        tap("BUY")
        shows("Purchased ", substring = true)
        assertEquals(listOf("ShadowBlade", "ArchmageVex"), shown())
        // Topped up to 3,000, the 2,500 purchase leaves 500 and removes that seller's row.
        assertEquals(500.0, repo.gameState.value.goldBalance.toDouble(), 1e-6)
    }

    @Test
    fun marketplace_sellRefusesANonNumberPrice_thenListsAndCancels() {
        // The sword is the only bag item and no listings exist, so the sell screen has one item to
        // pick.
        open(OverlayDestination.MARKETPLACE) { it.copy(inventoryItems = listOf(sword), activeListings = emptyList()) }
        tap("Sell Gear")
        tap(sword.name)
        // A non-numeric price must be refused before anything is listed.
        rule.onNodeWithText("Price (Gold)").performTextInput("lots")
        tap("LIST FOR SALE")
        shows("Please enter a valid price!")

        // Replacement clears "lots" instead of appending to it.
        rule.onNodeWithText("Price (Gold)").performTextReplacement("1000")
        tap("LIST FOR SALE")
        // A 1,000 price costs a 50 fee, 5 percent, and nets 950; the message shows all three.
        shows("Listed ${sword.name} for ${gold(1000.0)} Gold! (Fee: ${gold(50.0)}, Net: ${gold(950.0)})")
        rule.onNodeWithText("${gold(1000.0)} Gold").assertExists()
        // Listing takes the item out of the bag.
        assertTrue(repo.gameState.value.inventoryItems.isEmpty())

        tap("Cancel listing")
        shows("Listing cancelled — item returned to your bag.")
        rule.onNodeWithText("Cancel listing").assertDoesNotExist()
        // Cancelling returns the same item, matched by id.
        assertEquals(listOf(sword.id), repo.gameState.value.inventoryItems.map { it.id })
    }

    /**
     * A plain common weapon used as bag and listing content. It is set when the test instance is
     * built, before any test runs.
     */
    private val sword = EquipmentItem(
        id = "s", name = "Test Sword", primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON,
        primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
    )
}
