/*
 * Draws the inventory page and turns every player action into an InventoryIntent. The root
 * collects the view model's state and one-shot effects, keeps the latest effect text as a message,
 * and passes both to the stateless InventoryScreenContent. The content keeps a tab pager in step
 * with the view model through SelectTab. It holds the id of the opened item, and draws ItemDetail
 * above the tabs while that id is set. The item is looked up again in state on every composition.
 * The tabs also keep their own local UI state: the card style, the multi-scrap toggle, the drag
 * point, the draft scrap rarities and whether the deposit list is open. None of this is stored in
 * InventoryState.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Tab
import androidx.compose.material3.TabRow
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.geometry.Rect
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.boundsInRoot
import androidx.compose.ui.layout.onGloballyPositioned
import androidx.compose.ui.layout.positionInRoot
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.designsystem.component.NeoCard
import com.ixralix.core.designsystem.sprite.SpriteRegistry
import com.ixralix.core.designsystem.theme.ScrimBlack
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.loot.CollectiblesCatalog
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.core.domain.sidegames.DepotSpendPolicy
import com.ixralix.core.domain.sidegames.DepotSummary
import com.ixralix.core.domain.sidegames.ResourceNaming
import com.ixralix.core.domain.sidegames.SpendOrder
import com.ixralix.feature.inventory.InventoryIntent
import com.ixralix.feature.inventory.InventoryState
import com.ixralix.feature.inventory.InventoryTab
import com.ixralix.feature.inventory.InventoryViewModel
import kotlinx.coroutines.launch

/**
 * Items per bag page. Three cards per row gives four rows per page, and the compact style's four
 * per row gives three rows.
 */
private const val BAG_PAGE_SIZE = 12

/**
 * The Inventory page: Gear (stats, equipped slots, scrap rules, the bag in pages), Bank and Items
 * tabs, and the detail of one item with its actions. Refused actions show their message on top.
 */
@Composable
fun InventoryScreenRoot(
    viewModel: InventoryViewModel,
    modifier: Modifier = Modifier,
) {
    // State collection follows the lifecycle, so updates pause while the screen is not at least
    // started.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the text of the most recent effect. It is shown in gold above the tab row.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on the view model, so the collector starts once and restarts only if a different view
    // model instance is passed in.
    LaunchedEffect(viewModel) {
        viewModel.effect.collect(InventoryEffectCollector { message = it })
    }
    InventoryScreenContent(state, message, viewModel::processIntent, modifier)
}

@Composable
fun InventoryScreenContent(
    state: InventoryState,
    message: String?,
    onIntent: (InventoryIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    val scope = rememberCoroutineScope()
    // The pager starts on the state's saved tab by ordinal. That applies only at first
    // composition, and the page count is the number of InventoryTab entries.
    val tabPager = rememberPagerState(initialPage = state.selectedTab.ordinal) { InventoryTab.entries.size }
    var selectedId by remember { mutableStateOf<String?>(null) }
    // Runs on entry and on every page change, including swipes. The view model therefore always
    // learns the visible tab, and a tab click reaches it only through the resulting page change.
    LaunchedEffect(tabPager.currentPage) {
        onIntent(InventoryIntent.SelectTab(InventoryTab.entries[tabPager.currentPage]))
    }
    // A Box so that ItemDetail, drawn after the Column, lies on top of the whole page.
    Box(modifier.fillMaxSize().background(darkBackground)) {
        Column(Modifier.fillMaxSize()) {
            message?.let { Text(it, color = primaryGold, modifier = Modifier.padding(8.dp)) }
            TabRow(selectedTabIndex = tabPager.currentPage) {
                InventoryTab.entries.forEachIndexed { index, tab ->
                    Tab(
                        selected = tabPager.currentPage == index,
                        onClick = { scope.launch { scrollToTab(tabPager, index) } },
                        text = { Text(tab.displayName) },
                    )
                }
            }
            HorizontalPager(state = tabPager, modifier = Modifier.fillMaxSize()) { page ->
                when (InventoryTab.entries[page]) {
                    // Opening stores just the id. ItemDetail looks the item up again, so an
                    // equipped or withdrawn item still resolves.
                    InventoryTab.GEAR -> GearTab(state, onIntent) { selectedId = it.id }
                    InventoryTab.BANK -> BankTab(state, onIntent) { selectedId = it.id }
                    InventoryTab.ITEMS -> ItemsTab(state, onIntent)
                }
            }
        }
        // While an id is set the overlay covers the tabs. onClose clears the id.
        selectedId?.let { id ->
            ItemDetail(state, id, onIntent, onClose = { selectedId = null })
        }
    }
}

@Composable
private fun GearTab(state: InventoryState, onIntent: (InventoryIntent) -> Unit, onOpen: (EquipmentItem) -> Unit) {
    val scope = rememberCoroutineScope()
    // The bag is split into pages of 12, so 25 items become pages of 12, 12 and 1. An empty bag
    // still gets one empty page, so the pager has a page and the label reads "Page 1/1".
    val pages = state.inventoryItems.chunked(BAG_PAGE_SIZE).ifEmpty { listOf(emptyList()) }
    // The page count lambda reads pages.size, so the pager follows the bag growing or shrinking.
    val bagPager = rememberPagerState { pages.size }
    // Kept as a MutableState object, not a delegate, because the state holder itself is passed to
    // detectBagItemDrag.
    val multiScrap = remember { mutableStateOf(false) }
    var cardStyle by remember { mutableStateOf(CardDesignStyle.HEROIC) }
    // The equipped panel's bounds in root coordinates. They are the drop target for dragged bag
    // cards.
    var equippedBounds by remember { mutableStateOf(Rect.Zero) }
    // The current drag position in root coordinates. It is null when no drag is in progress.
    var dragPoint by remember { mutableStateOf<Offset?>(null) }
    // A draft of the scrap rarities. It is re-seeded from the saved filter whenever
    // state.autoScrapFilter changes, which discards any toggles that were not yet sent.
    var filterRarities by remember(state.autoScrapFilter) { mutableStateOf(state.autoScrapFilter.rarities) }
    // The saved filter with the draft rarities swapped in. Both the scrap-matching and auto-scrap
    // buttons send this, not the saved filter.
    val filter = state.autoScrapFilter.copy(rarities = filterRarities)
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        item {
            NeoCard(Modifier.fillMaxWidth()) {
                Column {
                    Text("Power ${CombatMath.formatNumber(state.equippedPowerPoints.totalPowerPoints)}", color = primaryGold, fontWeight = FontWeight.Bold)
                    // Stats with a zero rating are left out of the summary.
                    state.aggregateStats.statRatings.filterValues { it != 0.0 }.forEach { (stat, value) ->
                        Text("${stat.displayName}: ${CombatMath.formatNumber(value)}", color = Color.White)
                    }
                }
            }
        }
        item {
            // Records the panel's bounds in root coordinates so they can be compared directly with
            // the drag point, which is also in root coordinates.
            NeoCard(Modifier.fillMaxWidth().onGloballyPositioned { equippedBounds = it.boundsInRoot() }) {
                Column {
                    Text("Equipped", color = primaryGold, fontWeight = FontWeight.Bold)
                    EquipmentSlot.entries.forEach { slot ->
                        val worn = state.equippedSlots[slot]
                        Text(
                            "${slot.displayName}: ${worn?.name ?: "Empty"}",
                            color = if (worn == null) textMuted else Color.White,
                            modifier = Modifier.fillMaxWidth().clickable(enabled = worn != null) { worn?.let(onOpen) }.padding(4.dp),
                        )
                    }
                    Button(onClick = { onIntent(InventoryIntent.QuickEquipBestItems) }) { Text("Quick-equip best") }
                }
            }
        }
        item {
            NeoCard(Modifier.fillMaxWidth()) {
                Column {
                    Text("Scrap", color = primaryGold, fontWeight = FontWeight.Bold)
                    Button(onClick = { onIntent(InventoryIntent.AutoScrapCommonItems) }) { Text("Scrap commons") }
                    // A tap toggles membership in the draft set only. Nothing is sent until one of
                    // the buttons below is pressed.
                    RarityChips(filterRarities) { r -> filterRarities = if (r in filterRarities) filterRarities - r else filterRarities + r }
                    Button(onClick = { onIntent(InventoryIntent.AutoScrapWithFilter(filter)) }) { Text("Scrap matching") }
                    // Sends the negated on/off flag with the current draft filter, so switching it
                    // on also saves the chosen rarities.
                    Button(onClick = { onIntent(InventoryIntent.SetAutoScrapRule(!state.autoScrapOnGainEnabled, filter)) }) {
                        Text("Auto-scrap on drop: ${if (state.autoScrapOnGainEnabled) "ON" else "OFF"}")
                    }
                }
            }
        }
        item {
            Column {
                Text("Bag (${state.inventoryItems.size}/${state.maxInventoryCapacity})", color = primaryGold, fontWeight = FontWeight.Bold)
                Row(Modifier.horizontalScroll(rememberScrollState())) {
                    CardDesignStyle.entries.forEach { style ->
                        FilterChip(selected = cardStyle == style, onClick = { cardStyle = style }, label = { Text(style.badge) })
                    }
                    TextButton(onClick = { multiScrap.value = !multiScrap.value }) {
                        Text("Multi-scrap: ${if (multiScrap.value) "ON" else "OFF"}")
                    }
                }
                Row {
                    // Disabled on the first page. Next is disabled on the last, so both are
                    // disabled when there is one page.
                    TextButton(onClick = { scope.launch { scrollToPreviousBagPage(bagPager) } }, enabled = bagPager.currentPage > 0) { Text("Previous page") }
                    Text("Page ${bagPager.currentPage + 1}/${pages.size}", color = textMuted, modifier = Modifier.padding(12.dp))
                    TextButton(onClick = { scope.launch { scrollToNextBagPage(bagPager) } }, enabled = bagPager.currentPage < pages.size - 1) { Text("Next page") }
                }
            }
        }
        item {
            HorizontalPager(state = bagPager) { page ->
                Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
                    // getOrElse covers a page index past the end after the bag shrinks. Rows hold
                    // 4 cards in the compact style and 3 otherwise.
                    pages.getOrElse(page) { emptyList() }.chunked(if (cardStyle == CardDesignStyle.COMPACT) 4 else 3).forEach { row ->
                        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                            // Keying by item id keeps each card's remembered origin with its item
                            // when the items shift position.
                            row.forEach { item -> key(item.id) {
                                // The card's top-left corner in root coordinates, refreshed on
                                // every layout pass.
                                var origin by remember { mutableStateOf(Offset.Zero) }
                                BagItemCard(
                                    item, cardStyle,
                                    Modifier.weight(1f)
                                        .onGloballyPositioned { origin = it.positionInRoot() }
                                        .pointerInput(item, multiScrap.value) {
                                            detectBagItemDrag(
                                                multiScrap, item,
                                                onStartDragBagItem = { _, offset -> dragPoint = origin + offset },
                                                onDragBagItem = { drag -> dragPoint = dragPoint?.plus(drag) },
                                                onEndDragBagItem = {
                                                    // Dropping a bag item on the equipped panel equips it.
                                                    if (dragPoint?.let(equippedBounds::contains) == true) onIntent(InventoryIntent.EquipItem(item))
                                                    dragPoint = null
                                                },
                                                onCancelDragBagItem = { dragPoint = null },
                                            )
                                        }
                                        .clickable { if (multiScrap.value) onIntent(InventoryIntent.ScrapItem(item.id)) else onOpen(item) },
                                )
                            } }
                        }
                    }
                }
            }
        }
    }
}

@Composable
private fun BagItemCard(item: EquipmentItem, style: CardDesignStyle, modifier: Modifier) {
    // The border takes the rarity colour and is 3dp in the COMIC style, 2dp otherwise.
    NeoCard(modifier, borderColor = SideGames.rarityAccent(item.rarity), borderWidth = if (style == CardDesignStyle.COMIC) 3.dp else 2.dp) {
        Column {
            // The sprite is drawn only if the registry resolves the item's sprite name to a
            // resource id.
            SpriteRegistry.idFor(item.spriteName)?.let { Image(painterResource(it), contentDescription = null, modifier = Modifier.size(32.dp)) }
            Text(item.name, color = Color.White)
            if (style != CardDesignStyle.COMPACT) {
                // The compact style drops the rarity, level and lock line.
                Text("${item.rarity.displayName} +${item.enhancementLevel}${if (item.isLocked) " (locked)" else ""}", color = textMuted)
            }
        }
    }
}

@Composable
private fun BankTab(state: InventoryState, onIntent: (InventoryIntent) -> Unit, onOpen: (EquipmentItem) -> Unit) {
    // Whether the deposit list is open. The state object is passed whole so the deposit action can
    // reach it.
    val isDepositModalOpen = remember { mutableStateOf(false) }
    val bank = state.bankEquipment
    val bag = state.inventoryItems
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            Column {
                Text("Bank (${bank.size}/${state.maxBankCapacity})", color = primaryGold, fontWeight = FontWeight.Bold)
                Button(onClick = { isDepositModalOpen.value = !isDepositModalOpen.value }) { Text("Deposit from bag") }
            }
        }
        if (isDepositModalOpen.value) {
            // Bag rows get keys prefixed with "bag:". Bank rows in the same LazyColumn use bare
            // ids, so an id present in both lists still gives distinct keys.
            items(bag.size, ItemKeyLookup({ "bag:" + (it as EquipmentItem).id }, bag), ItemContentTypeLookup(NoItemKey, bag)) { i ->
                TextButton(onClick = DepositBagItemAction(onIntent, bag[i], isDepositModalOpen)) { Text("Deposit ${bag[i].name}") }
            }
        }
        // Bank rows are keyed by item id. A tap on the row opens the detail, and the button
        // withdraws directly.
        items(bank.size, ItemKeyLookup({ (it as EquipmentItem).id }, bank), ItemContentTypeLookup(NoItemKey, bank)) { i ->
            val item = bank[i]
            Row(Modifier.fillMaxWidth().clickable { onOpen(item) }) {
                Text("${item.name} (${item.rarity.displayName} +${item.enhancementLevel})", color = Color.White, modifier = Modifier.weight(1f).padding(12.dp))
                TextButton(onClick = { onIntent(InventoryIntent.WithdrawFromBank(item)) }) { Text("Withdraw") }
            }
        }
    }
}

@Composable
private fun ItemsTab(state: InventoryState, onIntent: (InventoryIntent) -> Unit) {
    // itemSlots is rebuilt only when the depot lines, bank goods, pantry or collectibles change.
    val slots = remember(state.depotLines, state.bankGoods, state.pantry, state.collectibles) { itemSlots(state) }
    LazyColumn(Modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            NeoCard(Modifier.fillMaxWidth()) {
                Column {
                    listOf(
                        "Gold" to state.goldBalance, "Shards" to state.shardBalance, "Crystals" to state.crystalBalance,
                        "Rarite" to state.rariteBalance, "Epicite" to state.epiciteBalance, "Legone" to state.legoneBalance,
                        "Pristone" to state.pristoneBalance, "Stardust" to state.stardustBalance,
                    ).forEach { (name, value) -> Text("$name: ${value.format()}", color = Color.White) }
                }
            }
        }
        item {
            NeoCard(Modifier.fillMaxWidth()) {
                Column {
                    Text("Mod cores", color = primaryGold, fontWeight = FontWeight.Bold)
                    EquipmentModId.entries.forEach { mod ->
                        Text("${mod.fragmentName}: ${state.modFragments[mod] ?: 0}, ${mod.coreName}: ${state.modCores[mod] ?: 0}", color = Color.White)
                        TextButton(onClick = { onIntent(InventoryIntent.CraftModCore(mod)) }) { Text("Craft ${mod.coreName}") }
                    }
                }
            }
        }
        item {
            NeoCard(Modifier.fillMaxWidth()) {
                Column {
                    Text("Depot spend policy", color = primaryGold, fontWeight = FontWeight.Bold)
                    // Unlike the scrap chips, each toggle here is sent to the view model at once.
                    RarityChips(state.depotSpendPolicy.allowedRarities) { onIntent(InventoryIntent.ToggleSpendPolicyRarity(it)) }
                    Row(Modifier.horizontalScroll(rememberScrollState())) {
                        SpendOrder.entries.forEach { order ->
                            FilterChip(
                                selected = state.depotSpendPolicy.order == order,
                                onClick = { onIntent(InventoryIntent.SetSpendPolicyOrder(order)) },
                                label = { Text(order.name) },
                            )
                        }
                    }
                    // Sends DepotSpendPolicy.DEFAULT as a whole new policy.
                    TextButton(onClick = { onIntent(InventoryIntent.SetDepotSpendPolicy(DepotSpendPolicy.DEFAULT)) }) { Text("Reset spend policy") }
                }
            }
        }
        item { Text("Pantry ${state.pantryHeld}/${state.pantryCapacity}", color = primaryGold, fontWeight = FontWeight.Bold) }
        // Keys come from the slot ids built in itemSlots. Their "depot:", "goods:" and "fish:"
        // prefixes keep the same kind and tier in two sources from colliding.
        items(slots.size, ItemKeyLookup({ (it as InventoryItemSlot).id }, slots), ItemContentTypeLookup(NoItemKey, slots)) { i ->
            val slot = slots[i]
            Row {
                SpriteRegistry.idFor(slot.spriteKey)?.let { Image(painterResource(it), contentDescription = null, modifier = Modifier.size(32.dp)) }
                Column {
                    Text("${slot.name} x${slot.count}", color = SideGames.rarityAccent(slot.rarity))
                    Text(slot.description, color = textMuted)
                }
            }
        }
    }
}

/** Depot lines, goods, fish and collectibles as one list of slots. */
private fun itemSlots(state: InventoryState): List<InventoryItemSlot> {
    // Builds a depot or goods slot. Its id is prefix, kind and tier, with no sprite and COMMON
    // rarity. The held amount is cut to a whole count, so 12.7 shows as 12, and the cap is shown
    // as its description.
    fun line(prefix: String, l: DepotSummary.Line) = InventoryItemSlot(
        "$prefix:${l.line.kind}:${l.line.tier}", ResourceNaming.displayName(l.line.kind, l.line.tier), null,
        l.held.toDouble().toLong(), Rarity.COMMON, "Cap ${l.cap.format()}",
    )
    // The list order is fixed: depot lines, bank goods, pantry fish, then collectibles.
    return state.depotLines.map { line("depot", it) } + state.bankGoods.map { line("goods", it) } +
        state.pantry.map {
            // A fish slot takes its rarity and size text from the best catch of that species.
            InventoryItemSlot("fish:${it.species}", it.species.displayName, null, it.count.toLong(), it.best.rarity, "Best ${CombatMath.formatNumber(it.best.sizeCm)} cm")
        } +
        state.collectibles.map { (id, count) ->
            val def = CollectiblesCatalog.byId[id]
            // A collectible missing from the catalog falls back to its raw id as its name, with no
            // sprite and an empty description.
            InventoryItemSlot(id, def?.name ?: id, def?.enemySpriteName, count, Rarity.COMMON, def?.description ?: "")
        }
}

@Composable
private fun RarityChips(selected: Set<Rarity>, onToggle: (Rarity) -> Unit) {
    Row(Modifier.horizontalScroll(rememberScrollState())) {
        // One chip per Rarity entry. Whether it shows as selected depends on membership in the
        // given set.
        Rarity.entries.forEach { r ->
            FilterChip(selected = r in selected, onClick = { onToggle(r) }, label = { Text(r.displayName) })
        }
    }
}

@Composable
private fun ItemDetail(state: InventoryState, itemId: String, onIntent: (InventoryIntent) -> Unit, onClose: () -> Unit) {
    // The item is looked up by id in the bag, then the equipped slots, then the bank, and the
    // first match wins. That order decides both the location label and the actions offered.
    val inBag = state.inventoryItems.firstOrNull { it.id == itemId }
    val slot = state.equippedSlots.entries.firstOrNull { it.value?.id == itemId }?.key
    val item = inBag ?: slot?.let { state.equippedSlots[it] } ?: state.bankEquipment.firstOrNull { it.id == itemId }
    // The scrim takes the pointer so the tabs under it get no taps; Close ends the detail.
    Box(Modifier.fillMaxSize().background(ScrimBlack).pointerInput(Unit) {}) {
        NeoCard(Modifier.fillMaxWidth().padding(16.dp)) {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                TextButton(onClick = onClose) { Text("Close") }
                // If the item is in none of the three places, for example after it was scrapped,
                // only Close and a notice remain.
                if (item == null) {
                    Text("This item is gone.", color = textMuted)
                } else {
                    Text(item.name, color = SideGames.rarityAccent(item.rarity), fontWeight = FontWeight.Bold)
                    Text(
                        "${item.rarity.displayName} ${item.primarySlot.displayName} Lv.${item.baseLevel} +${item.enhancementLevel}" +
                            when { inBag != null -> " · in bag"; slot != null -> " · equipped"; else -> " · in bank" },
                        color = textMuted,
                    )
                    Text("${item.primaryBaseStat.statId.displayName}: ${CombatMath.formatNumber(item.primaryBaseStat.rawRating)}", color = Color.White)
                    // An item found only in the bank offers just Withdraw.
                    if (inBag == null && slot == null) {
                        Button(onClick = { onIntent(InventoryIntent.WithdrawFromBank(item)) }) { Text("Withdraw") }
                    } else {
                        ItemActions(state, item, inBag != null, slot, onIntent)
                    }
                }
            }
        }
    }
}

/** The actions on an item in the bag or equipped in [slot]. */
@Composable
private fun ItemActions(state: InventoryState, item: EquipmentItem, inBag: Boolean, slot: EquipmentSlot?, onIntent: (InventoryIntent) -> Unit) {
    // Equip, offhand, deposit and scrap apply only to bag items.
    if (inBag) {
        Button(onClick = { onIntent(InventoryIntent.EquipItem(item)) }) { Text("Equip") }
        // The offhand option appears only for weapons, and only once dual wield is unlocked.
        if (item.primarySlot == EquipmentSlot.WEAPON && state.isDualWieldUnlocked) {
            Button(onClick = { onIntent(InventoryIntent.EquipItem(item, EquipmentSlot.OFFHAND)) }) { Text("Equip in Offhand") }
        }
        Button(onClick = { onIntent(InventoryIntent.DepositToBank(item)) }) { Text("Deposit to bank") }
        Button(onClick = { onIntent(InventoryIntent.ScrapItem(item.id)) }) { Text("Scrap") }
    }
    // Unequip appears only when the item was found in an equipped slot.
    slot?.let { Button(onClick = { onIntent(InventoryIntent.UnequipSlot(it)) }) { Text("Unequip") } }
    // Lock, enhancement, reroll and substat actions apply to both bag and equipped items.
    Button(onClick = { onIntent(InventoryIntent.ToggleLock(item.id)) }) { Text(if (item.isLocked) "Unlock" else "Lock") }
    Button(onClick = { onIntent(InventoryIntent.UpgradeEnhancementGold(item)) }) {
        Text("Enhance with gold (${CombatMath.formatNumber(item.calculateUpgradeCostGold())})")
    }
    Button(onClick = { onIntent(InventoryIntent.UpgradeEnhancementShards(item)) }) {
        Text("Enhance with shards (${CombatMath.formatNumber(item.calculateUpgradeCostShards())})")
    }
    Button(onClick = { onIntent(InventoryIntent.RerollItemSubstats(item)) }) {
        Text("Reroll substats (${CombatMath.formatNumber(item.reforgeCostShards())} shards)")
    }
    if (item.isSymbiotic) {
        Button(onClick = { onIntent(InventoryIntent.LevelUpSymbiotic(item.id)) }) { Text("Level symbiotic (Lv.${item.symbioticUnlockedLevel})") }
    }
    // The substat's index in normalizedSubstats identifies it in the lock and level intents.
    item.normalizedSubstats.forEachIndexed { index, sub ->
        val stat = sub.statId.displayName
        Text("$stat +${sub.substatLevel}${if (sub.locked) " (locked)" else ""}", color = Color.White)
        Row {
            TextButton(onClick = { onIntent(InventoryIntent.ToggleSubstatLock(item.id, index)) }) { Text(if (sub.locked) "Unlock $stat" else "Lock $stat") }
            TextButton(onClick = { onIntent(InventoryIntent.LevelUpSubstat(item.id, index)) }) { Text("Level $stat") }
        }
    }
    item.sockets.forEachIndexed { index, socket ->
        val content = socket.starCore?.coreName ?: socket.modCore?.coreName ?: socket.coreType?.toString()
        Text("Socket ${index + 1}: ${content ?: if (socket.isUnlocked) "Empty" else "Locked"}", color = Color.White)
        // A filled socket sends UnsocketModCore if it holds a mod core and UnsocketCore otherwise.
        if (socket.isFilled) {
            TextButton(onClick = {
                onIntent(if (socket.modCore != null) InventoryIntent.UnsocketModCore(item.id, index) else InventoryIntent.UnsocketCore(item.id, index))
            }) { Text("Unsocket ${index + 1}") }
        } else if (socket.isUnlocked) {
            Row(Modifier.horizontalScroll(rememberScrollState())) {
                StarlightCoreType.entries.forEach { core ->
                    TextButton(onClick = { onIntent(InventoryIntent.SocketStarCore(item.id, index, core)) }) {
                        Text("${core.coreName} Lv.${state.starlightForge.coreLevels[core] ?: 0}")
                    }
                }
                EquipmentModId.entries.forEach { mod ->
                    TextButton(onClick = { onIntent(InventoryIntent.SocketModCore(item.id, index, mod)) }) {
                        Text("${mod.coreName} x${state.modCores[mod] ?: 0}")
                    }
                }
            }
        }
    }
}
