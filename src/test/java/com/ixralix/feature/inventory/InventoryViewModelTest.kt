/*
 * Tests InventoryViewModel's equip, unequip, quick-equip, bank, enhance, reforge and scrap intents
 * against a fresh GameRepository under Robolectric. setUp subscribes to the effect flow through
 * InventoryEffectCollector before any intent is sent. seed and send both idle the main looper, so
 * profile changes and intent results are applied before the assertions. send returns only the last
 * message an intent raised, and the assertions then read the refreshed uiState through the state
 * getter.
 */
package com.ixralix.feature.inventory

import android.app.Application
import android.os.Looper
import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StatValue
import com.ixralix.core.domain.model.Substat
import com.ixralix.feature.inventory.ui.InventoryEffectCollector
import kotlinx.coroutines.launch
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

@RunWith(RobolectricTestRunner::class)
@Config(application = Application::class)
class InventoryViewModelTest {
    private val repo = GameRepository()
    private lateinit var vm: InventoryViewModel
    private val messages = mutableListOf<String>()
    private val state get() = vm.uiState.value

    @Before
    fun setUp() {
        vm = InventoryViewModel(repo)
        // Messages reach the list through InventoryEffectCollector, the collector type from the ui
        // package, rather than through a cast written in the test.
        vm.viewModelScope.launch { vm.effect.collect(InventoryEffectCollector { messages += it }) }
        idle()
    }

    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun seed(transform: (PlayerProfileState) -> PlayerProfileState) {
        repo.updateProfile(transform)
        idle()
    }

    /** Sends [intent] and returns the message it raised. */
    private fun send(intent: InventoryIntent): String? {
        messages.clear()
        vm.processIntent(intent)
        idle()
        // Returns null when the intent raised no message, since the list was cleared first.
        return messages.lastOrNull()
    }

    /**
     * Defaults to a COMMON weapon with ATTACK 50 and no substats; the slot and rarity are set per
     * test.
     */
    private fun gear(id: String, slot: EquipmentSlot = EquipmentSlot.WEAPON, rarity: Rarity = Rarity.COMMON) =
        EquipmentItem(id = id, name = id, primarySlot = slot, rarity = rarity, primaryBaseStat = StatValue(GameStatId.ATTACK, 50.0))

    @Test
    fun equipFromBagFillsTheSlotAndRaisesStats_unequipPutsItBack() {
        val sword = gear("Sword")
        seed { it.copy(inventoryItems = listOf(sword)) }
        // With nothing equipped, power starts at exactly 0.
        assertEquals(0.0, state.equippedPowerPoints.totalPowerPoints, 0.0)

        assertEquals("Equipped Sword", send(InventoryIntent.EquipItem(sword)))
        assertEquals(sword, state.equippedSlots[EquipmentSlot.WEAPON])
        // Equipping takes the item out of the bag, rather than copying it.
        assertTrue(state.inventoryItems.isEmpty())
        assertTrue(state.aggregateStats.getRating(GameStatId.ATTACK) > 0.0)
        assertTrue(state.equippedPowerPoints.totalPowerPoints > 0.0)

        assertEquals("Unequipped Sword", send(InventoryIntent.UnequipSlot(EquipmentSlot.WEAPON)))
        assertNull(state.equippedSlots[EquipmentSlot.WEAPON])
        assertEquals(listOf(sword), state.inventoryItems)
        assertEquals(0.0, state.aggregateStats.getRating(GameStatId.ATTACK), 0.0)
        // Unequipping an empty slot is refused, and the message names the slot.
        assertEquals("Nothing equipped in Weapon.", send(InventoryIntent.UnequipSlot(EquipmentSlot.WEAPON)))
    }

    @Test
    fun aTwoHanderSwapsForAnotherInAFullBag() {
        // The staff fills both WEAPON and OFFHAND; the greatsword is the same piece with a
        // different id and name.
        val staff = gear("Staff").copy(occupiedSlots = listOf(EquipmentSlot.WEAPON, EquipmentSlot.OFFHAND))
        val greatsword = staff.copy(id = "Greatsword", name = "Greatsword")
        seed { it.copy(inventoryItems = listOf(staff)) }
        send(InventoryIntent.EquipItem(staff))
        // The bag is filled to maxInventoryCapacity (capacity − 1 junk items plus the greatsword),
        // so the swap has to reuse the space the greatsword leaves.
        seed { it.copy(inventoryItems = List(it.maxInventoryCapacity - 1) { i -> gear("junk$i") } + greatsword) }

        // Only the staff comes back, into the place the greatsword leaves.
        assertEquals("Equipped Greatsword", send(InventoryIntent.EquipItem(greatsword)))
        // Checked in OFFHAND, so the greatsword must occupy the second slot as well as WEAPON.
        assertEquals(greatsword, state.equippedSlots[EquipmentSlot.OFFHAND])
        assertTrue(staff in state.inventoryItems)
    }

    @Test
    fun quickEquipWearsTheStrongestPiecePerSlot() {
        val weak = gear("Stick")
        val strong = gear("Blade", rarity = Rarity.EPIC)
        val boots = gear("Boots", EquipmentSlot.BOOTS)
        seed { it.copy(inventoryItems = listOf(weak, strong, boots)) }

        // Of the two weapons, the EPIC Blade is worn; the Boots fill an empty slot, which gives 2
        // pieces, and the weaker Stick stays in the bag.
        assertEquals("Quick-equipped 2 stronger piece(s)!", send(InventoryIntent.QuickEquipBestItems))
        assertEquals(strong, state.equippedSlots[EquipmentSlot.WEAPON])
        assertEquals(boots, state.equippedSlots[EquipmentSlot.BOOTS])
        assertEquals(listOf(weak), state.inventoryItems)
        // A second quick-equip finds nothing stronger and reports that instead of a count of 0.
        assertEquals("Already wearing your strongest gear.", send(InventoryIntent.QuickEquipBestItems))
    }

    @Test
    fun bankDepositAndWithdraw_fullBankRefuses() {
        val ring = gear("Ring", EquipmentSlot.RING)
        seed { it.copy(inventoryItems = listOf(ring)) }

        assertEquals("Deposited Ring to shared bank.", send(InventoryIntent.DepositToBank(ring)))
        assertEquals(listOf(ring), state.bankEquipment)
        assertTrue(state.inventoryItems.isEmpty())
        assertEquals("Withdrew Ring from shared bank.", send(InventoryIntent.WithdrawFromBank(ring)))
        assertTrue(state.bankEquipment.isEmpty())
        assertEquals(listOf(ring), state.inventoryItems)

        // A capacity of 0 refuses a deposit even into an empty bank, and the message shows the
        // capacity.
        seed { it.copy(maxBankCapacity = 0) }
        assertEquals("Bank is full (0 slots).", send(InventoryIntent.DepositToBank(ring)))
        assertEquals(listOf(ring), state.inventoryItems)
    }

    @Test
    fun enhanceWithoutGoldIsRefusedWithItsMessage_withGoldItLevels() {
        val sword = gear("Sword")
        seed { it.copy(inventoryItems = listOf(sword)) }

        assertEquals("Insufficient materials!", send(InventoryIntent.UpgradeEnhancementGold(sword)))
        assertEquals(0, state.inventoryItems.single().enhancementLevel)

        seed { it.copy(goldBalance = InfinityValue.of(1000.0)) }
        // The shards-named intent is the one sent here; the balance falling from 1,000 to 850
        // shows that +1 was charged 150 gold.
        assertEquals("Upgraded to +1!", send(InventoryIntent.UpgradeEnhancementShards(sword)))
        assertEquals(1, state.inventoryItems.single().enhancementLevel)
        assertEquals(850.0, state.goldBalance.toDouble(), 0.0)
    }

    @Test
    fun lockedSubstatIsKeptByReroll_rerollNeedsShards() {
        // Four substats, with ATTACK at index 0 so that the lock below lands on it.
        val stats = listOf(GameStatId.ATTACK, GameStatId.DEFENCE, GameStatId.VITALITY, GameStatId.LUCK)
        val sword = gear("Sword").copy(substats = stats.map { Substat(it, Rarity.COMMON) })
        seed { it.copy(inventoryItems = listOf(sword)) }

        assertEquals("${GameStatId.ATTACK.displayName} locked (protected from reforge).", send(InventoryIntent.ToggleSubstatLock(sword.id, 0)))
        assertTrue(state.inventoryItems.single().substats[0].locked)

        // One locked substat raises the cost from 15 to 22 shards.
        assertEquals("Need 22 shards to reforge.", send(InventoryIntent.RerollItemSubstats(sword)))
        // 100 shards covers the 22-shard cost, leaving 100 − 22 = 78.
        seed { it.copy(shardBalance = InfinityValue.of(100.0)) }
        assertEquals("Reforged — 1 locked substat(s) kept.", send(InventoryIntent.RerollItemSubstats(sword)))
        val rerolled = state.inventoryItems.single().substats
        // The locked entry comes back identical in stat, rarity and locked flag.
        assertEquals(Substat(GameStatId.ATTACK, Rarity.COMMON, locked = true), rerolled[0])
        assertEquals(78.0, state.shardBalance.toDouble(), 0.0)
    }

    @Test
    fun scrapSkipsLockedItems_autoScrapByRarityAndRule() {
        val keep = gear("Keep")
        val common = gear("Common")
        val rare = gear("Rare", rarity = Rarity.RARE)
        seed { it.copy(inventoryItems = listOf(keep, common, rare)) }

        assertEquals("Item locked (protected from scrap and loss).", send(InventoryIntent.ToggleLock(keep.id)))
        // The locked item can't be scrapped singly, and below it is also passed over by both kinds
        // of auto-scrap.
        assertEquals("That item is locked. Unlock it first if you want to scrap it.", send(InventoryIntent.ScrapItem(keep.id)))
        assertEquals("Scrapped 1 Common item(s) into reforge shards.", send(InventoryIntent.AutoScrapCommonItems))
        // An empty filter is refused instead of scrapping nothing.
        assertEquals("Pick at least one rarity to auto-scrap.", send(InventoryIntent.AutoScrapWithFilter(AutoScrapFilter())))
        assertEquals("Scrapped 1 item(s) into reforge shards.",
            send(InventoryIntent.AutoScrapWithFilter(AutoScrapFilter(rarities = setOf(Rarity.RARE)))))
        assertEquals(listOf("Keep"), state.inventoryItems.map { it.name })
        // The two items scrapped, one COMMON and one RARE, together give 4 shards from a starting
        // balance of 0.
        assertEquals(4.0, state.shardBalance.toDouble(), 0.0)

        // Enabling the rule with an empty filter is refused; enabling it with COMMONS_ONLY turns
        // the flag on.
        assertEquals("Pick at least one rarity before enabling auto-scrap on drop.",
            send(InventoryIntent.SetAutoScrapRule(true, AutoScrapFilter())))
        assertEquals("Auto-scrap on drop is ON.", send(InventoryIntent.SetAutoScrapRule(true, AutoScrapFilter.COMMONS_ONLY)))
        assertTrue(state.autoScrapOnGainEnabled)
    }
}
