/*
 * ForgeViewModel mirrors the repository's game-state stream into ForgeState and turns each forge
 * intent into a repository call followed by toast effects. The init collector overwrites the
 * mirrored balances, inventory and progression fields on every emission and re-finds the selected
 * item by id. The handlers read gameRepository.current for up-front checks and messages, call a
 * mutating repository method, and sometimes set selectedItem straight from the returned item.
 * Several handlers must read state before mutating it, because their messages describe the
 * pre-change values.
 */
package com.ixralix.feature.forge

import androidx.lifecycle.viewModelScope
import com.ixralix.core.data.repository.GameRepository
import com.ixralix.core.designsystem.mvi.AndroidBaseViewModel
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.engine.AstralEngine
import com.ixralix.core.domain.loot.AstralConstellationsCatalog
import com.ixralix.core.domain.math.InfinityValue
import com.ixralix.core.domain.math.TransmutationEngine
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.StarlightCoreType
import kotlinx.coroutines.launch

class ForgeViewModel(
    private val gameRepository: GameRepository
) : AndroidBaseViewModel<ForgeState, ForgeIntent, ForgeEffect>(ForgeState()) {

    /**
     * The collector runs for as long as viewModelScope is alive, so every repository emission
     * replaces all the mirrored fields in one updateState call.
     */
    init {
        viewModelScope.launch {
            gameRepository.gameState.collect { s ->
                updateState { current ->
                    // Keep the selected item in step with the latest profile snapshot,
                    // looking it up in the inventory first and then in the equipped slots.
                    val freshSelection = current.selectedItem?.let { selected ->
                        s.inventoryItems.firstOrNull { it.id == selected.id }
                            ?: s.equippedSlots.values.firstOrNull { it?.id == selected.id }
                    }
                    // If the selected id is in neither the inventory nor the equipped slots, for
                    // example after it was transmuted, freshSelection is null and the selection
                    // clears. stardustBalance is copied from astralState.stardust rather than from
                    // a separate balance.
                    current.copy(
                        inventoryItems = s.inventoryItems,
                        equippedSlots = s.equippedSlots,
                        selectedItem = freshSelection,
                        ascensionState = s.ascensionState,
                        characterStatistics = s.characterStatistics,
                        playerMaxStage = s.playerMaxStage,
                        goldBalance = s.goldBalance,
                        shardBalance = s.shardBalance,
                        transmuteGemsBalance = s.transmuteGemsBalance,
                        crystalBalance = s.crystalBalance,
                        stardustBalance = s.astralState.stardust,
                        astralState = s.astralState,
                        starlightForge = s.starlightForge,
                        rariteBalance = s.rariteBalance,
                        epiciteBalance = s.epiciteBalance,
                        legoneBalance = s.legoneBalance,
                        pristoneBalance = s.pristoneBalance,
                        modFragments = s.modFragments,
                        modCores = s.modCores
                    )
                }
            }
        }
    }

    /**
     * Single and bulk transmutes share one handler by wrapping the single item in a list;
     * SelectTab and SelectItem only change UI state.
     */
    override fun processIntent(intent: ForgeIntent) {
        when (intent) {
            is ForgeIntent.SelectTab -> updateState { it.copy(selectedTab = intent.tab) }
            is ForgeIntent.SelectItem -> updateState { it.copy(selectedItem = intent.item) }
            is ForgeIntent.EnhanceItem -> handleEnhance(intent.item)
            is ForgeIntent.RerollSubstats -> handleReroll(intent.item)
            is ForgeIntent.ToggleSubstatLock -> handleToggleSubstatLock(intent.itemId, intent.substatIndex)
            is ForgeIntent.UpgradeCore -> handleUpgradeCore(intent.type)
            is ForgeIntent.RecycleCore -> handleRecycleCore(intent.type)
            is ForgeIntent.SocketCore -> handleSocketCore(intent.type)
            is ForgeIntent.UnsocketCore -> handleUnsocketCore(intent.slot)
            is ForgeIntent.CraftModCore -> handleCraftModCore(intent.modId)
            is ForgeIntent.TransmuteItem -> handleTransmute(listOf(intent.item))
            is ForgeIntent.TransmuteBulk -> handleTransmute(intent.items)
            is ForgeIntent.UnlockAstralNode -> handleUnlockAstralNode(intent.nodeId)
            is ForgeIntent.PurchaseAscensionPerk -> handlePurchasePerk(intent.statId)
        }
    }

    /**
     * craftModCore reports only a Boolean, so every false result shows the fragment-shortfall
     * message.
     */
    private fun handleCraftModCore(modId: EquipmentModId) {
        if (gameRepository.craftModCore(modId)) {
            toast("Synthesized ${modId.coreName}!")
        } else toast("Need 100 ${modId.fragmentName} to synthesize a core.")
    }

    private fun handleEnhance(item: EquipmentItem) {
        when (val outcome = gameRepository.enhanceItem(item)) {
            is GameRepository.EnhanceOutcome.Success -> {
                // The outcome's item replaces the selection directly, so the detail panel shows
                // the enhanced copy; later emissions re-match it by id.
                updateState { it.copy(selectedItem = outcome.item) }
                toast("Enhancement upgraded to +${outcome.item.enhancementLevel}!")
            }
            is GameRepository.EnhanceOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleReroll(item: EquipmentItem) {
        when (val outcome = gameRepository.rerollItemSubstats(item)) {
            is GameRepository.ReforgeOutcome.Success -> {
                // As with enhancing, the rerolled item returned by the repository becomes the
                // selection.
                updateState { it.copy(selectedItem = outcome.item) }
                toast("Rerolled substats!")
            }
            is GameRepository.ReforgeOutcome.Failed -> toast(outcome.reason)
        }
    }

    private fun handleToggleSubstatLock(itemId: String, index: Int) {
        // Read the substat before toggling, so its lock flag is the pre-toggle state.
        val sub = gameRepository.current.let { s ->
            val item = s.inventoryItems.firstOrNull { it.id == itemId }
                ?: s.equippedSlots.values.firstOrNull { it?.id == itemId }
            item?.normalizedSubstats?.getOrNull(index)
        }
        // The toggle is requested even when the item or index was not found; in that case sub is
        // null and no toast follows.
        gameRepository.toggleSubstatLock(itemId, index)
        sub?.let {
            // Because sub was captured before the toggle, a true flag means the substat is now
            // unlocked, so the text is inverted from the stored value.
            val wasLocked = it.locked
            toast("${it.statId.displayName}${if (wasLocked) " unlocked." else " locked (protected from reforge)."}")
        }
    }

    private fun handleUpgradeCore(type: StarlightCoreType) {
        // A false result covers both a maxed core and missing materials, hence the combined
        // message.
        if (gameRepository.upgradeStarlightCore(type)) {
            toast("Forged ${type.coreName}!")
        } else {
            toast("Can't forge ${type.coreName} — maxed or not enough materials.")
        }
    }

    private fun handleRecycleCore(type: StarlightCoreType) {
        // Nothing is returned to check, so the refund message is shown after every recycle call.
        gameRepository.recycleStarlightCore(type)
        toast("Recycled ${type.coreName} for a Stardust refund.")
    }

    private fun handleSocketCore(type: StarlightCoreType) {
        // The destination named in the toast comes from the core type's targetSlot, not from a
        // slot the caller chose.
        gameRepository.socketStarlightCore(type)
        toast("Socketed ${type.coreName} into ${type.targetSlot.displayName}.")
    }

    private fun handleUnsocketCore(slot: EquipmentSlot) {
        // Like recycling, unsocketing shows its toast without any result to check.
        gameRepository.unsocketStarlightSlot(slot)
        toast("Unsocketed core from ${slot.displayName}.")
    }

    private fun handleTransmute(items: List<EquipmentItem>) {
        // An empty batch returns without a toast or any state change.
        if (items.isEmpty()) return
        // Refuse the whole batch if any selected item is locked,
        // before anything is consumed.
        val locked = items.filter { it.isLocked }
        if (locked.isNotEmpty()) {
            toast(
                if (locked.size == 1) "${locked.first().name} is locked, so nothing was transmuted."
                else "${locked.size} of those items are locked, so nothing was transmuted."
            )
            return
        }
        // The batch is evaluated before anything is spent, so its crystal cost gates the transmute
        // and its yields and discount build the message.
        val result = TransmutationEngine.evaluateBulkTransmutation(items)
        // The plain crystal cost is wrapped with InfinityValue.of so it can be compared against
        // the balance type.
        if (gameRepository.current.crystalBalance < InfinityValue.of(result.astralCrystalCost)) {
            toast("Need ${result.astralCrystalCost} Astral Crystals for transmutation!")
            return
        }
        // The returned core is non-null only when the batch dropped one; it drives the second
        // toast below.
        val droppedCore = gameRepository.transmuteItems(items)
        // The transmuted items are consumed, so the selection is cleared instead of waiting for
        // the collector to drop it.
        updateState { it.copy(selectedItem = null) }
        // For example, discountPercentApplied = 10 adds " (10% bulk discount!)", while 0 adds
        // nothing.
        val discount = if (result.discountPercentApplied > 0) " (${result.discountPercentApplied}% bulk discount!)" else ""
        // Yields are truncated, not rounded: stardustYield 12.7 shows "+12 Stardust". If no yield
        // is positive, the text becomes "no yield".
        val yields = buildList {
            if (result.stardustYield > 0.0) add("+${result.stardustYield.toInt()} Stardust")
            if (result.rariteYield > 0.0) add("+${result.rariteYield.toInt()} RAR")
            if (result.epiciteYield > 0.0) add("+${result.epiciteYield.toInt()} EPI")
            if (result.legoneYield > 0.0) add("+${result.legoneYield.toInt()} LEG")
            if (result.pristoneYield > 0.0) add("+${result.pristoneYield.toInt()} PRI")
        }.joinToString(", ").ifEmpty { "no yield" }
        toast("Transmuted ${items.size} item(s)$discount! $yields")
        if (droppedCore != null) toast("A prismatic mod crystallised into a ${droppedCore.coreName}!")
    }

    private fun handlePurchasePerk(statId: GameStatId) {
        // The cost is computed from the current ascension state for this stat, so it reflects the
        // perk's present level.
        val cost = AscensionEngine.calculatePerkUpgradeCost(
            gameRepository.current.ascensionState, statId
        )
        if (gameRepository.current.crystalBalance < cost) {
            toast("Need ${cost.format()} Astral Crystals!")
            return
        }
        gameRepository.purchaseAscensionPerk(statId)
        // The "+1%" text is fixed and is not derived from the purchase.
        toast("Upgraded ${statId.displayName} perk (+1% stat bonus)")
    }

    private fun handleUnlockAstralNode(nodeId: String) {
        // node can be null for an unknown id; the messages then fall back to generic text.
        val node = AstralConstellationsCatalog.NODES_BY_ID[nodeId]
        // The check runs before the unlock attempt, so on failure its block describes why that
        // attempt could not proceed; on success it goes unused.
        val check = AstralEngine.canUnlockNode(
            nodeId, gameRepository.current.astralState
        )
        if (gameRepository.unlockAstralNode(nodeId)) {
            toast("Awakened ${node?.name ?: "Astral Node"}!")
        } else {
            // Any block value not listed here, including other enum values, gets the generic
            // message.
            val reason = when (check.block) {
                AstralEngine.UnlockBlock.MAX_RANK -> "Already at max rank."
                AstralEngine.UnlockBlock.INSUFFICIENT_STARDUST ->
                    "Need ${node?.stardustCost?.toInt() ?: "more"} DUST to awaken this node."
                AstralEngine.UnlockBlock.PREREQUISITE_LOCKED ->
                    "Prerequisite node must be unlocked first."
                else -> "Cannot unlock node."
            }
            toast(reason)
        }
    }

    private fun toast(message: String) {
        // Each toast launches its own coroutine to emit the effect, so a handler can call this
        // synchronously, and two calls in a row, as in transmuting, launch in call order.
        viewModelScope.launch { emitEffect(ForgeEffect.ShowToast(message)) }
    }

}
