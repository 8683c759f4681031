/*
 * Checks the forge panels inside the Astral hub, which @Before opens from the drawer. Each test
 * seeds the profile through the repository, taps with balances at zero to see the refusal text,
 * then tops up with plenty and taps again to see success. Both the message and the repository
 * fields are checked. The three tests cover gear enhance and reroll with a locked substat, star
 * core and mod core actions, and transmutation followed by an ascension perk purchase.
 */
package com.ixralix.app.panels

import androidx.compose.ui.test.assertCountEquals
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onFirst
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ixralix.app.MainActivity
import com.ixralix.app.awaitMainScreen
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.openFromDrawer
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(qualifiers = "w411dp-h1400dp")
class ForgeInAppTest {
    @get:Rule val rule = createAndroidComposeRule<MainActivity>()
    private val repo = AppContainer.gameRepository
    /**
     * Large enough that no cost met in these tests is out of reach.
     */
    private val plenty = InfinityValue.of(1e12)

    /**
     * A common weapon with 50 attack and two rare substats, luck then dodge; name equals id, so
     * labels such as "Sword +0" come from it.
     */
    private fun gear(id: String, locked: Boolean = false) = EquipmentItem(
        id = id, name = id, primarySlot = EquipmentSlot.WEAPON, rarity = Rarity.COMMON, isLocked = locked,
        primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0),
        substats = listOf(Substat(GameStatId.LUCK, Rarity.RARE), Substat(GameStatId.DODGE, Rarity.RARE)),
    )

    /**
     * Labels such as "Enhance (" carry a cost after them, so callers can match the fixed prefix
     * with substring.
     */
    private fun tap(text: String, substring: Boolean = false) =
        rule.onAllNodesWithText(text, substring).onFirst().performClick()

    private fun shows(text: String) = rule.onNodeWithText(text).assertExists()

    /**
     * Fails with NoSuchElementException if the item is no longer in the inventory.
     */
    private fun item(id: String) = repo.current.inventoryItems.first { it.id == id }

    @Before
    fun openTheForge() {
        // Runs after the rule has launched the activity, so each test starts inside the hub.
        rule.awaitMainScreen()
        rule.openFromDrawer(OverlayDestination.ASTRAL_HUB)
    }

    @Test
    fun gearIsSelectedEnhancedAndRerolledWithALockedSubstat_withoutMaterialsTheReasonShows() {
        // With zero gold and shards, both enhance and reroll are refused.
        repo.updateProfile { it.copy(inventoryItems = listOf(gear("Sword")), goldBalance = InfinityValue.ZERO, shardBalance = InfinityValue.ZERO) }
        tap("Sword +0")
        tap("Enhance (", substring = true)
        shows("Insufficient materials!")
        tap("Reroll (", substring = true)
        // The expected text is built from the item's own reforge cost, so it follows the cost
        // formula.
        shows("Need ${gear("Sword").reforgeCostShards().toInt()} shards to reforge.")
        assertEquals(0, item("Sword").enhancementLevel)

        // All three balances are topped up so that enhancing and rerolling below are affordable.
        repo.updateProfile { it.copy(goldBalance = plenty, shardBalance = plenty, transmuteGemsBalance = plenty) }
        tap("Enhance (", substring = true)
        shows("Enhancement upgraded to +1!")
        shows("Sword +1")
        assertEquals(1, item("Sword").enhancementLevel)

        // Tapping the luck substat locks it; a "locked" icon then appears.
        tap(GameStatId.LUCK.displayName, substring = true)
        shows("Luck locked (protected from reforge).")
        rule.onNodeWithContentDescription("locked").assertExists()
        // Index 0 is the luck substat, listed first in gear(), captured after locking so the
        // reroll can be shown to keep it.
        val kept = item("Sword").normalizedSubstats[0]
        tap("Reroll (", substring = true)
        shows("Rerolled substats!")
        assertEquals(kept, item("Sword").normalizedSubstats[0])
    }

    @Test
    fun aStarCoreIsForgedSocketedUnsocketedUpgradedAndRecycled_andAModCoreIsSynthesized() {
        val core = StarlightCoreType.entries.first()
        val mod = EquipmentModId.entries.first()
        // Zero stardust blocks forging; 99 fragments is one short of the 100 that synthesis asks
        // for below.
        repo.updateProfile { it.copy(astralState = it.astralState.copy(stardust = InfinityValue.ZERO), modFragments = mapOf(mod to 99)) }
        tap("STAR CORES")
        tap("Forge ${core.coreName}")
        shows("Can't forge ${core.coreName} — maxed or not enough materials.")

        // Stardust and the four ore balances are raised together before the forge succeeds.
        repo.updateProfile {
            it.copy(
                astralState = it.astralState.copy(stardust = plenty),
                rariteBalance = plenty, epiciteBalance = plenty, legoneBalance = plenty, pristoneBalance = plenty,
            )
        }
        tap("Forge ${core.coreName}")
        shows("Forged ${core.coreName}!")
        tap("Socket ${core.coreName}")
        shows("Socketed ${core.coreName} into ${core.targetSlot.displayName}.")
        shows("${core.targetSlot.displayName}: ${core.coreName}")
        tap("Unsocket ${core.targetSlot.displayName}")
        shows("Unsocketed core from ${core.targetSlot.displayName}.")
        assertEquals(emptyMap<EquipmentSlot, StarlightCoreType>(), repo.current.starlightForge.socketedBySlot)
        // Forging a core that already exists raises its level, here to 2.
        tap("Forge ${core.coreName}")
        assertEquals(2, repo.current.starlightForge.coreLevels[core])
        tap("Recycle ${core.coreName}")
        shows("Recycled ${core.coreName} for a Stardust refund.")
        // The ?: 0 accepts the recycled core being removed from the map or left at zero.
        assertEquals(0, repo.current.starlightForge.coreLevels[core] ?: 0)

        rule.onAllNodesWithText("MOD CORES").onFirst().performClick()
        tap("Synthesize ${mod.coreName}")
        shows("Need 100 ${mod.fragmentName} to synthesize a core.")
        // 150 fragments minus the 100 spent leaves 50, shown as "1 · 50/100".
        repo.updateProfile { it.copy(modFragments = mapOf(mod to 150)) }
        tap("Synthesize ${mod.coreName}")
        shows("Synthesized ${mod.coreName}!")
        shows("${mod.coreName}: 1 · 50/100 ${mod.fragmentName}")
    }

    @Test
    fun itemsAreTransmutedOneAndInBulk_lockedOrUnaffordableAreRefused_andAnAscensionPerkIsBought() {
        // A has base level 600, B is plain and C is locked; crystals and stardust start at zero.
        repo.updateProfile {
            it.copy(
                inventoryItems = listOf(gear("A").copy(baseLevel = 600), gear("B"), gear("C", locked = true)),
                crystalBalance = InfinityValue.ZERO, astralState = it.astralState.copy(stardust = InfinityValue.ZERO),
            )
        }
        tap("TRANSMUTE")
        tap("TRANSMUTE (", substring = true)
        shows("Need 1.0 Astral Crystals for transmutation!")
        repo.updateProfile { it.copy(crystalBalance = InfinityValue.of(10.0)) }
        tap("TRANSMUTE (", substring = true)
        // The single transmute gives 2 stardust and the bulk one below gives 1, making the 3.0
        // checked later.
        shows("Transmuted 1 item(s)! +2 Stardust")
        // The count is 1 because C is locked and is left out of the bulk action.
        tap("Transmute all unlocked (1)")
        shows("Transmuted 1 item(s)! +1 Stardust")
        // Only C's own button remains.
        rule.onAllNodesWithText("TRANSMUTE (", substring = true).assertCountEquals(1)
        tap("TRANSMUTE (", substring = true)
        shows("C is locked, so nothing was transmuted.")
        assertEquals(listOf("C"), repo.current.inventoryItems.map { it.id })
        assertEquals(3.0, repo.current.astralState.stardust.toDouble(), 1e-9)

        val attack = GameStatId.ATTACK.displayName
        // The expected cost is computed by the engine from the current state, so the button label
        // matches whatever the formula gives.
        val cost = AscensionEngine.calculatePerkUpgradeCost(repo.current.ascensionState, GameStatId.ATTACK)
        // Zero crystals first to see the refusal, then exactly the cost so the purchase just
        // succeeds.
        repo.updateProfile { it.copy(crystalBalance = InfinityValue.ZERO) }
        tap("STARS")
        tap("GEM MATRIX")
        tap("Buy $attack perk (${cost.format()})")
        shows("Need ${cost.format()} Astral Crystals!")
        repo.updateProfile { it.copy(crystalBalance = cost) }
        tap("Buy $attack perk (${cost.format()})")
        shows("Upgraded $attack perk (+1% stat bonus)")
        shows("$attack perk Lv.1")
    }
}
