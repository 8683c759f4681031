/*
 * Turns the repository's game-state flow into InventoryState and turns user intents into
 * repository calls plus toast effects. Two collectors started in init feed the state: one copies
 * profile fields on every emission, the other derives depot, pantry and stardust fields only when
 * their inputs change. Handlers read gameRepository.current before and after a mutation to choose
 * feedback, since several repository calls return nothing the handler uses. State changes made by
 * handlers then arrive back through the flow rather than being written here.
 */
package com.ixralix.feature.inventory

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.AutoScrapFilter
import com.ixralix.core.domain.engine.TalentEngine
import com.ixralix.core.domain.math.EquipmentStatEvaluator
import com.ixralix.core.domain.math.IdleEconomy
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.DepotSummary
import com.ixralix.core.domain.sidegames.ResourceDepot
import com.ixralix.core.domain.sidegames.SpendOrder
import com.ixralix.core.domain.sidegames.fishing.FishStock
import kotlinx.coroutines.flow.distinctUntilChanged
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.launch

class InventoryViewModel(
    private val gameRepository: GameRepository
) : AndroidBaseViewModel<InventoryState, InventoryIntent, InventoryEffect>(InventoryState()) {

    /**
     * Both collectors run on viewModelScope and write disjoint sets of state fields, so their
     * updateState calls do not overwrite each other's values, whichever emits first.
     */
    init {
        observeBag()
        viewModelScope.launch {
            gameRepository.gameState.collect { profile ->
                val talentAgg = TalentEngine.aggregate(profile.talentTreeState)
                // Fields are copied through unchanged, except maxIdleBalanceSeconds, which is
                // computed from storage levels, and isDualWieldUnlocked, which comes from the
                // talent aggregate.
                updateState { state ->
                    state.copy(
                        equippedSlots = profile.equippedSlots,
                        inventoryItems = profile.inventoryItems,
                        aggregateStats = profile.aggregateStats,
                        equippedPowerPoints = profile.equippedPowerPoints,
                        characterStatistics = profile.characterStatistics,
                        playerMaxStage = profile.playerMaxStage,
                        goldBalance = profile.goldBalance,
                        shardBalance = profile.shardBalance,
                        crystalBalance = profile.crystalBalance,
                        rariteBalance = profile.rariteBalance,
                        epiciteBalance = profile.epiciteBalance,
                        legoneBalance = profile.legoneBalance,
                        pristoneBalance = profile.pristoneBalance,
                        modFragments = profile.modFragments,
                        modCores = profile.modCores,
                        starlightForge = profile.starlightForge,
                        maxInventoryCapacity = profile.maxInventoryCapacity,
                        bankEquipment = profile.bankEquipment,
                        maxBankCapacity = profile.maxBankCapacity,
                        autoScrapOnGainEnabled = profile.autoScrapOnGainEnabled,
                        autoScrapFilter = profile.autoScrapFilter,
                        idleBalanceSeconds = profile.idleBalanceSeconds,
                        maxIdleBalanceSeconds = IdleEconomy.maxIdleBalanceSeconds(profile.storageLevels),
                        collectibles = profile.collectibles,
                        shinyCollectibles = profile.shinyCollectibles,
                        equippedRelics = profile.equippedRelics,
                        equippedShrines = profile.equippedShrines,
                        depotSpendPolicy = profile.depotSpendPolicy,
                        isDualWieldUnlocked = talentAgg.isDualWieldUnlocked
                    )
                }
            }
        }
    }

    /**
     * Gold and shard enhancement intents share handleEnhance, and UnsocketCore and UnsocketModCore
     * share handleUnsocketCore.
     */
    override fun processIntent(intent: InventoryIntent) {
        when (intent) {
            is InventoryIntent.SelectTab -> {
                // This is the only intent that writes state directly; every other branch goes
                // through the repository and shows up via the gameState flow.
                updateState { it.copy(selectedTab = intent.tab) }
            }
            is InventoryIntent.EquipItem -> handleEquip(intent.item, intent.targetSlot)
            is InventoryIntent.UnequipSlot -> handleUnequip(intent.slot)
            is InventoryIntent.QuickEquipBestItems -> handleQuickEquip()
            is InventoryIntent.DepositToBank -> handleDeposit(intent.item)
            is InventoryIntent.WithdrawFromBank -> handleWithdraw(intent.item)
            is InventoryIntent.UpgradeEnhancementGold -> handleEnhance(intent.item)
            is InventoryIntent.UpgradeEnhancementShards -> handleEnhance(intent.item)
            is InventoryIntent.RerollItemSubstats -> handleReroll(intent.item)
            is InventoryIntent.ToggleLock -> handleToggleLock(intent.itemId)
            is InventoryIntent.ToggleSubstatLock -> handleToggleSubstatLock(intent.itemId, intent.substatIndex)
            is InventoryIntent.LevelUpSubstat -> handleLevelUpSubstat(intent.itemId, intent.substatIndex)
            is InventoryIntent.LevelUpSymbiotic -> handleLevelUpSymbiotic(intent.itemId, intent.count)
            is InventoryIntent.CraftModCore -> handleCraftModCore(intent.modId)
            is InventoryIntent.SocketModCore -> handleSocketModCore(intent.itemId, intent.socketIndex, intent.modId)
            is InventoryIntent.SocketStarCore -> handleSocketStarCore(intent.itemId, intent.socketIndex, intent.starCore)
            is InventoryIntent.UnsocketCore -> handleUnsocketCore(intent.itemId, intent.socketIndex)
            is InventoryIntent.UnsocketModCore -> handleUnsocketCore(intent.itemId, intent.socketIndex)
            is InventoryIntent.ScrapItem -> handleScrap(intent.itemId)
            is InventoryIntent.AutoScrapCommonItems -> handleAutoScrapCommons()
            is InventoryIntent.AutoScrapWithFilter -> handleAutoScrapWithFilter(intent.filter)
            is InventoryIntent.SetAutoScrapRule -> handleSetAutoScrapRule(intent.enabled, intent.filter)
            is InventoryIntent.ToggleSpendPolicyRarity -> handleToggleSpendPolicyRarity(intent.rarity)
            is InventoryIntent.SetSpendPolicyOrder -> handleSetSpendPolicyOrder(intent.order)
            is InventoryIntent.SetDepotSpendPolicy -> handleSetDepotSpendPolicy(intent.policy)
        }
    }

    /** Derives the depot lines, fish pantry and stardust of the state from the repository flow. */
    private fun observeBag() {
        // Each profile is reduced to a BagInputs value so that distinctUntilChanged, using
        // data-class equality over all five fields, skips recomputing when unrelated fields such
        // as gold change; mastery tracks are reduced to levels, so other track changes are ignored
        // too.
        viewModelScope.launch {
            gameRepository.gameState
                .map { p ->
                    BagInputs(p.depot, p.fishPantry, p.masteryTracks.mapValues { it.value.level }, p.accountLifetimeMaxStage, p.astralState.stardust)
                }
                .distinctUntilChanged()
                .collect { (depot, pantry, mastery, maxStage, stardust) ->
                    updateState { s ->
                        val counts = DepotSummary.lines(depot, mastery, maxStage)
                        // Lines whose kind has a zone go to depotLines and the rest to bankGoods,
                        // so every summary line lands in exactly one list.
                        val zoned = counts.filter { it.line.kind.zone != null }
                        val unzoned = counts.filter { it.line.kind.zone == null }
                        val fish = pantryLines(pantry)
                        // A missing fishing mastery entry counts as level 1 when sizing the
                        // pantry.
                        val cap = FishStock.capacityFor(mastery[ActivityId.FISHING] ?: 1, maxStage)
                        // pantryHeld counts individual fish, while pantry holds one grouped line
                        // per species.
                        s.copy(
                            stardustBalance = stardust,
                            depotLines = zoned,
                            bankGoods = unzoned,
                            pantry = fish,
                            pantryCapacity = cap,
                            pantryHeld = pantry.fish.size
                        )
                    }
                }
        }
    }

    /**
     * Builds one line per species with its count and its best fish, chosen by quality and then by
     * size in centimetres as a tie-break. Lines are sorted by count, largest first, with ties in
     * species enum order; for example 5 fish of one species come before 3 of another. Every group
     * from groupBy has at least one fish, so maxWith always has a value to return. An empty stock
     * gives an empty list.
     */
    fun pantryLines(stock: FishStock): List<PantryLine> =
        stock.fish
            .groupBy { it.species }
            .map { (species, fish) ->
                PantryLine(species, fish.size, fish.maxWith(compareBy({ it.quality }, { it.sizeCm })))
            }
            .sortedWith(compareByDescending<PantryLine> { it.count }.thenBy { it.species.ordinal })

    /**
     * Field order matters because the collect lambda destructures these values by position.
     */
    private data class BagInputs(
        val depot: ResourceDepot,
        val pantry: FishStock,
        val masteryLevels: Map<ActivityId, Int>,
        val maxStage: Int,
        val stardust: InfinityValue
    )

    /**
     * Toggles one rarity: it is removed if already allowed and added otherwise, and the rest of
     * the policy is left unchanged.
     */
    private fun handleToggleSpendPolicyRarity(rarity: Rarity) {
        val current = gameRepository.current.depotSpendPolicy
        // The new policy is built from the current snapshot and then written whole by the
        // updateProfile lambda.
        val updatedRarities = if (current.allowedRarities.contains(rarity)) {
            current.allowedRarities - rarity
        } else {
            current.allowedRarities + rarity
        }
        val updated = current.copy(allowedRarities = updatedRarities)
        gameRepository.updateProfile { profile -> profile.copy(depotSpendPolicy = updated) }
    }

    /**
     * Only the spend order changes; the set of allowed rarities is kept.
     */
    private fun handleSetSpendPolicyOrder(order: SpendOrder) {
        val updated = gameRepository.current.depotSpendPolicy.copy(order = order)
        gameRepository.updateProfile { profile -> profile.copy(depotSpendPolicy = updated) }
    }

    /**
     * Replaces the whole spend policy with the one passed in.
     */
    private fun handleSetDepotSpendPolicy(policy: DepotSpendPolicy) {
        gameRepository.updateProfile { profile -> profile.copy(depotSpendPolicy = policy) }
    }

    private fun handleSetAutoScrapRule(enabled: Boolean, filter: AutoScrapFilter) {
        // Enabling with an inert filter is refused before the repository is called, while
        // disabling is accepted with any filter.
        if (enabled && filter.isInert) {
            toast("Pick at least one rarity before enabling auto-scrap on drop.")
            return
        }
        gameRepository.setAutoScrapRule(enabled, filter)
        toast(if (enabled) "Auto-scrap on drop is ON." else "Auto-scrap on drop is OFF.")
    }

    private fun handleAutoScrapWithFilter(filter: AutoScrapFilter) {
        // An inert filter never reaches scrapMatching, and a count of zero gets its own message.
        if (filter.isInert) {
            toast("Pick at least one rarity to auto-scrap.")
            return
        }
        val scrapped = gameRepository.scrapMatching(filter)
        toast(
            if (scrapped == 0) "No items matched your auto-scrap filter."
            else "Scrapped $scrapped item(s) into reforge shards."
        )
    }

    /** A weapon equipped into the Offhand slot is re-slotted to OFFHAND before equipping. */
    private fun handleEquip(item: EquipmentItem, targetSlot: EquipmentSlot? = null) {
        // The slot map is snapshotted because the success of equipItem is judged only by whether
        // equippedSlots changed afterwards.
        val before = gameRepository.current.equippedSlots
        // The item is copied to occupy OFFHAND only when OFFHAND is the explicit target and its
        // primary slot is WEAPON; a null target or any other slot passes the item through
        // unchanged.
        val placed = if (targetSlot != null &&
            item.primarySlot == EquipmentSlot.WEAPON &&
            targetSlot == EquipmentSlot.OFFHAND
        ) {
            item.copy(occupiedSlots = listOf(EquipmentSlot.OFFHAND))
        } else item
        gameRepository.equipItem(placed)
        // An unchanged slot map is reported as a full bag, and " in Offhand" is appended to the
        // success text only for an OFFHAND target.
        val equipped = gameRepository.current.equippedSlots != before
        toast(
            if (equipped) "Equipped ${item.name}" + if (targetSlot == EquipmentSlot.OFFHAND) " in Offhand" else ""
            else "Bag is full — free a slot before swapping gear."
        )
    }

    /** Reports a full bag when the unequipped item did not land in the bag. */
    private fun handleUnequip(slot: EquipmentSlot) {
        val item = gameRepository.current.equippedSlots[slot]
        // An empty slot returns early without calling the repository.
        if (item == null) {
            toast("Nothing equipped in ${slot.displayName}.")
            return
        }
        // Success is inferred from the bag growing, so an unequip that leaves the bag size
        // unchanged is reported as a full bag.
        val before = gameRepository.current.inventoryItems.size
        gameRepository.unequipSlot(slot)
        toast(
            if (gameRepository.current.inventoryItems.size > before) "Unequipped ${item.name}"
            else "Bag is full — cannot unequip."
        )
    }

    /**
     * Visits every slot in enum order and compares the strongest bag item for that slot with the
     * worn one, scoring both with itemPower at the player's max stage. For example, worn 120
     * against a candidate at 150 swaps, but 120 against 120 does not, because the test is strict.
     * An empty slot takes any candidate regardless of its power.
     */
    private fun handleQuickEquip() {
        val currentStage = gameRepository.current.playerMaxStage
        var upgradedCount = 0
        for (slot in EquipmentSlot.entries) {
            // gameRepository.current is read again for each slot, so the bag and slots changed by
            // earlier swaps in this loop are seen.
            val currentWorn = gameRepository.current.equippedSlots[slot]
            val currentPower = currentWorn?.let { EquipmentStatEvaluator.itemPower(it, currentStage) } ?: 0.0
            // Candidates are matched on primarySlot only.
            val bestCandidate = gameRepository.current.inventoryItems
                .filter { it.primarySlot == slot }
                .maxByOrNull { EquipmentStatEvaluator.itemPower(it, currentStage) }
            if (bestCandidate != null) {
                val candidatePower = EquipmentStatEvaluator.itemPower(bestCandidate, currentStage)
                if (currentWorn == null || candidatePower > currentPower) {
                    val before = gameRepository.current.equippedSlots[slot]
                    gameRepository.equipItem(bestCandidate)
                    // A swap is counted only if the slot's contents actually changed after
                    // equipItem.
                    if (gameRepository.current.equippedSlots[slot] != before) {
                        upgradedCount++
                    }
                }
            }
        }
        toast(if (upgradedCount > 0) "Quick-equipped $upgradedCount stronger piece(s)!" else "Already wearing your strongest gear.")
    }

    private fun handleDeposit(item: EquipmentItem) {
        // When the deposit fails, a bank at or over capacity is reported first; any other failure
        // is shown as the item not being in the bag.
        if (gameRepository.depositToBank(item)) {
            toast("Deposited ${item.name} to shared bank.")
        } else if (gameRepository.current.bankEquipment.size >= gameRepository.current.maxBankCapacity) {
            toast("Bank is full (${gameRepository.current.maxBankCapacity} slots).")
        } else {
            toast("Item not in bag.")
        }
    }

    private fun handleWithdraw(item: EquipmentItem) {
        // A failed withdrawal is reported as a full bag when the bag is at or over capacity, and
        // otherwise as the item not being in the bank.
        if (gameRepository.withdrawFromBank(item)) {
            toast("Withdrew ${item.name} from shared bank.")
        } else if (gameRepository.current.inventoryItems.size >= gameRepository.current.maxInventoryCapacity) {
            toast("Bag is full (${gameRepository.current.maxInventoryCapacity} slots). Free space before withdrawing.")
        } else {
            toast("Item not in bank.")
        }
    }

    private fun handleEnhance(item: EquipmentItem) {
        // The success toast shows the enhancement level read from the item returned in the
        // outcome; a failure shows the repository's reason text.
        when (val outcome = gameRepository.enhanceItem(item)) {
            is GameRepository.EnhanceOutcome.Success -> toast("Upgraded to +${outcome.item.enhancementLevel}!")
            is GameRepository.EnhanceOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleReroll(item: EquipmentItem) {
        when (val outcome = gameRepository.rerollItemSubstats(item)) {
            is GameRepository.ReforgeOutcome.Success -> {
                // The kept count is read from the reforged item, not from the item that was passed
                // in.
                val locked = outcome.item.lockedSubstatCount
                toast(if (locked > 0) "Reforged — $locked locked substat(s) kept." else "Reforged substats!")
            }
            is GameRepository.ReforgeOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleLevelUpSubstat(itemId: String, substatIndex: Int) {
        // Success shows the new substat level from the outcome, and failure shows the repository's
        // reason.
        when (val outcome = gameRepository.levelUpSubstat(itemId, substatIndex)) {
            is GameRepository.SubstatLevelOutcome.Success -> toast("Substat levelled to +${outcome.newLevel}!")
            is GameRepository.SubstatLevelOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleLevelUpSymbiotic(itemId: String, count: Int) {
        // count is passed through unchanged, and the toast shows the level reported back by the
        // repository.
        when (val outcome = gameRepository.levelUpSymbiotic(itemId, count)) {
            is GameRepository.SymbioticLevelOutcome.Success -> toast("Symbiotic unlocked to Lv.${outcome.newLevel}!")
            is GameRepository.SymbioticLevelOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleCraftModCore(modId: EquipmentModId) {
        // Any false result from craftModCore is reported with the fragment-shortage message.
        val success = gameRepository.craftModCore(modId)
        if (success) {
            toast("Crafted 1 ${modId.coreName}!")
        } else {
            toast("Need 100 ${modId.fragmentName} to craft a core.")
        }
    }

    private fun handleSocketModCore(itemId: String, socketIndex: Int, modId: EquipmentModId) {
        // socketModCore gives only a boolean, so every failure gets the same generic message;
        // socketing a star core below works the same way.
        val success = gameRepository.socketModCore(itemId, socketIndex, modId)
        if (success) {
            toast("Socketed ${modId.coreName}!")
        } else {
            toast("Could not socket core.")
        }
    }

    private fun handleSocketStarCore(itemId: String, socketIndex: Int, starCore: StarlightCoreType) {
        val success = gameRepository.socketStarCore(itemId, socketIndex, starCore)
        if (success) {
            toast("Socketed ${starCore.coreName}!")
        } else {
            toast("Could not socket core.")
        }
    }

    private fun handleUnsocketCore(itemId: String, socketIndex: Int) {
        // Success means the core was recovered into inventory.
        val success = gameRepository.unsocketCore(itemId, socketIndex)
        if (success) {
            toast("Recovered core to inventory.")
        } else {
            toast("Could not unsocket core.")
        }
    }

    private fun handleToggleLock(itemId: String) {
        // The toast follows the lock state returned by the repository after the toggle.
        val locked = gameRepository.toggleItemLock(itemId)
        toast(if (locked) "Item locked (protected from scrap and loss)." else "Item unlocked.")
    }

    private fun handleToggleSubstatLock(itemId: String, substatIndex: Int) {
        // The substat is looked up in the bag first and then in the equipped slots, and this is
        // done before toggling, so sub.locked holds the old state and the message states the
        // opposite of it.
        val sub = (gameRepository.current.inventoryItems.firstOrNull { it.id == itemId }
            ?: gameRepository.current.equippedSlots.values.firstOrNull { it?.id == itemId })
            ?.normalizedSubstats
            ?.getOrNull(substatIndex)
        // The toggle is requested even if the item or substat index was not found, but in that
        // case no toast is shown.
        gameRepository.toggleSubstatLock(itemId, substatIndex)
        if (sub != null) {
            val label = sub.statId.displayName
            toast(if (sub.locked) "$label unlocked." else "$label locked (protected from reforge).")
        }
    }

    private fun handleScrap(itemId: String) {
        // On failure the bag is read again: a locked item gets the unlock hint, and a missing or
        // unlocked item gets the "no longer in your bag" message. A successful scrap shows no
        // toast.
        if (!gameRepository.scrapItem(itemId)) {
            val item = gameRepository.current.inventoryItems.firstOrNull { it.id == itemId }
            val lockedItem = item?.isLocked == true
            toast(if (lockedItem) "That item is locked. Unlock it first if you want to scrap it." else "That item is no longer in your bag.")
        }
    }

    private fun handleAutoScrapCommons() {
        // The returned count chooses between the empty and the success message.
        val scrapped = gameRepository.scrapAllCommonItems()
        toast(
            if (scrapped == 0) "No Common items to scrap."
            else "Scrapped $scrapped Common item(s) into reforge shards."
        )
    }

    /**
     * Each toast launches its own coroutine on viewModelScope, so the handlers that call it stay
     * plain, non-suspending functions.
     */
    private fun toast(message: String) {
        viewModelScope.launch {
            emitEffect(InventoryEffect.ShowToast(message))
        }
    }
}
