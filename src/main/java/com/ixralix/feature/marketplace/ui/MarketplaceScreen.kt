/*
 * Renders the marketplace from a MarketplaceState and turns every tap into a MarketplaceIntent
 * passed to one callback, so the content only reads state and never changes it itself. The root
 * collects uiState with lifecycle awareness, keeps the latest ShowToast text in local state, and
 * hands both to the stateless content. The content draws a header, a tab row and one lazy list
 * whose items depend on the selected tab. While a listing is selected, a buy confirmation dialog
 * sits on top. Small private helpers share one item text layout between listing cards, the sell
 * form, your listings and the bag rows.
 */
package com.ixralix.feature.marketplace.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.ScrollableTabRow
import androidx.compose.material3.Tab
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.ixralix.core.designsystem.component.NeoCard
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.accentPurple
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentSlot
import com.ixralix.core.domain.model.ListingSortOption
import com.ixralix.core.domain.model.MarketplaceListing
import com.ixralix.core.domain.model.Rarity
import com.ixralix.feature.marketplace.MarketplaceEffect
import com.ixralix.feature.marketplace.MarketplaceIntent
import com.ixralix.feature.marketplace.MarketplaceState
import com.ixralix.feature.marketplace.MarketplaceTab
import com.ixralix.feature.marketplace.MarketplaceViewModel

/**
 * Marketplace overlay: player listings (filter, sort, buy), the wandering merchant, and selling
 * with the player's own listings. Toasts show as a line under the header.
 */
@Composable
fun MarketplaceScreenRoot(viewModel: MarketplaceViewModel, modifier: Modifier = Modifier) {
    // collectAsStateWithLifecycle stops collecting while the lifecycle is below STARTED, so on
    // return the screen picks up the view model's current state.
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // Holds the text of the latest ShowToast; remember keeps it across recompositions, and each
    // new effect replaces the previous text.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on viewModel, so the collector restarts only when a different view model is passed in;
    // a toast reaches the header without going through the view model state.
    LaunchedEffect(viewModel) {
        viewModel.screenEffects.collect { effect ->
            when (effect) {
                is MarketplaceEffect.ShowToast -> message = effect.message
            }
        }
    }
    // Passes processIntent as a function reference, so the content depends only on a plain
    // callback.
    MarketplaceScreenContent(state, message, viewModel::processIntent, modifier)
}

/**
 * Stateless layout: everything shown comes from state and message, and every user action leaves
 * through onIntent.
 */
@Composable
private fun MarketplaceScreenContent(
    state: MarketplaceState,
    message: String?,
    onIntent: (MarketplaceIntent) -> Unit,
    modifier: Modifier = Modifier,
) {
    Column(modifier = modifier.fillMaxSize().background(darkBackground).padding(16.dp)) {
        Text("MARKETPLACE", fontSize = 22.sp, fontWeight = FontWeight.Bold, color = primaryGold)
        Text(
            "Gold: ${state.playerGold.format()} | Crystals: ${state.playerCrystals.format()}",
            fontSize = 13.sp,
            color = textMuted,
        )
        // The toast line takes no space until the first ShowToast arrives.
        message?.let { Text(it, fontSize = 13.sp, color = primaryGold) }
        // selectedTabIndex uses the enum ordinal, which matches because the tabs are drawn in
        // MarketplaceTab.entries order; drawing them in any other order would highlight the wrong
        // tab.
        ScrollableTabRow(
            selectedTabIndex = state.selectedTab.ordinal,
            containerColor = darkBackground,
            contentColor = primaryGold,
            edgePadding = 0.dp,
        ) {
            MarketplaceTab.entries.forEach { tab ->
                Tab(
                    selected = state.selectedTab == tab,
                    onClick = { onIntent(MarketplaceIntent.SelectTab(tab)) },
                    text = { Text(tab.displayName) },
                )
            }
        }
        // weight(1f) gives the list the height left under the header and tab row, so only the list
        // scrolls.
        LazyColumn(
            modifier = Modifier.weight(1f).padding(top = 8.dp),
            verticalArrangement = Arrangement.spacedBy(8.dp),
        ) {
            when (state.selectedTab) {
                MarketplaceTab.BROWSE_GEAR -> {
                    // The filters are the first list item, so they scroll away with the listings
                    // instead of staying pinned.
                    item { ListingFilters(state, onIntent) }
                    items(state.listings) { ListingCard(it, onIntent) }
                }
                // Merchant stock reuses ListingCard, so tapping it opens the same buy dialog as a
                // player listing.
                MarketplaceTab.NPC_MERCHANT -> items(state.npcStock) { ListingCard(it, onIntent) }
                MarketplaceTab.SELL_ITEMS -> {
                    // The price form appears at the top of the tab only while a bag item is
                    // picked.
                    state.selectedSellItem?.let { item -> item { SellForm(item, state.sellPriceInput, onIntent) } }
                    item { Text("Your listings", fontWeight = FontWeight.Bold, color = primaryGold) }
                    items(state.myListings) { listing ->
                        NeoCard(modifier = Modifier.fillMaxWidth()) {
                            Row(Modifier.padding(12.dp), horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                                ItemText(listing.item, "${listing.priceGold.format()} Gold", Modifier.weight(1f))
                                // Sends only the listing id; the row stays on screen as long as
                                // state.myListings still holds that listing.
                                TextButton(onClick = { onIntent(MarketplaceIntent.CancelListing(listing.id)) }) {
                                    Text("Cancel listing")
                                }
                            }
                        }
                    }
                    item { Text("Your bag (tap an item to sell it)", fontWeight = FontWeight.Bold, color = primaryGold) }
                    items(state.userInventory) { item ->
                        val selected = state.selectedSellItem?.id == item.id
                        // Tapping toggles: on the picked item it sends SelectSellItem(null), and
                        // on any other item it sends that item, which replaces the pick.
                        NeoCard(
                            modifier = Modifier.fillMaxWidth()
                                .clickable { onIntent(MarketplaceIntent.SelectSellItem(if (selected) null else item)) },
                            borderColor = if (selected) primaryGold else textMuted,
                        ) {
                            // Locked items show a Locked line; for other items the detail is
                            // empty, and ItemText then draws no third line.
                            ItemText(item, if (item.isLocked) "Locked" else "", Modifier.padding(12.dp))
                        }
                    }
                }
            }
        }
    }
    // The dialog sits outside the Column and shows only while state.selectedListing is non-null,
    // and every close path sends SelectListing(null). BUY first sends BuyItem with the shown
    // listing and then SelectListing(null), both in the same click.
    state.selectedListing?.let { listing ->
        AlertDialog(
            onDismissRequest = { onIntent(MarketplaceIntent.SelectListing(null)) },
            title = { Text("Buy ${listing.item.name}?") },
            text = { Text("${listing.priceGold.format()} Gold from ${listing.sellerName}") },
            confirmButton = {
                Button(onClick = {
                    onIntent(MarketplaceIntent.BuyItem(listing))
                    onIntent(MarketplaceIntent.SelectListing(null))
                }) { Text("BUY") }
            },
            dismissButton = {
                TextButton(onClick = { onIntent(MarketplaceIntent.SelectListing(null)) }) { Text("Close") }
            },
        )
    }
}

/** Slot and rarity filters ("All" clears one) and the sort order, each a row of chips. */
@Composable
private fun ListingFilters(state: MarketplaceState, onIntent: (MarketplaceIntent) -> Unit) {
    // The slot and rarity rows prepend a null entry, so their first chip means no filter; when
    // filterSlot is null, the All slots chip is the selected one.
    Column {
        // Each row remembers its own scroll state, so scrolling one chip row leaves the others
        // where they are.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            (listOf<EquipmentSlot?>(null) + EquipmentSlot.entries).forEach { slot ->
                FilterChip(
                    selected = state.filterSlot == slot,
                    onClick = { onIntent(MarketplaceIntent.SetFilterSlot(slot)) },
                    label = { Text(slot?.displayName ?: "All slots") },
                )
            }
        }
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            (listOf<Rarity?>(null) + Rarity.entries).forEach { rarity ->
                FilterChip(
                    selected = state.filterRarity == rarity,
                    onClick = { onIntent(MarketplaceIntent.SetFilterRarity(rarity)) },
                    label = { Text(rarity?.displayName ?: "All rarities") },
                )
            }
        }
        // Sort has no All chip, so exactly one sort chip shows as selected whenever sortBy holds
        // an option.
        Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            ListingSortOption.entries.forEach { sort ->
                FilterChip(
                    selected = state.sortBy == sort,
                    onClick = { onIntent(MarketplaceIntent.SetSortOption(sort)) },
                    label = { Text(sort.displayName) },
                )
            }
        }
    }
}

/** A listing to buy; tapping it opens the buy confirmation. */
@Composable
private fun ListingCard(listing: MarketplaceListing, onIntent: (MarketplaceIntent) -> Unit) {
    // Featured listings get a gold border; all others are bordered in their item's rarity accent.
    NeoCard(
        modifier = Modifier.fillMaxWidth().clickable { onIntent(MarketplaceIntent.SelectListing(listing)) },
        borderColor = if (listing.isFeatured) primaryGold else SideGames.rarityAccent(listing.item.rarity),
    ) {
        ItemText(listing.item, "${listing.priceGold.format()} Gold | ${listing.sellerName}", Modifier.padding(12.dp))
    }
}

/**
 * Shared item summary: the name in its rarity colour, then rarity, slot and base level, then the
 * detail line when it is not empty.
 */
@Composable
private fun ItemText(item: EquipmentItem, detail: String, modifier: Modifier = Modifier) {
    Column(modifier) {
        Text(item.name, color = SideGames.rarityAccent(item.rarity), fontWeight = FontWeight.Bold)
        Text(
            "${item.rarity.displayName} ${item.primarySlot.displayName} | Lv ${item.baseLevel}",
            color = textMuted,
            fontSize = 12.sp,
        )
        // An empty detail drops the line entirely, so callers pass an empty string to show only
        // two lines.
        if (detail.isNotEmpty()) Text(detail, color = Color.White, fontSize = 12.sp)
    }
}

/** Price entry for the picked item; text that is no number is sent as NaN, which is refused. */
@Composable
private fun SellForm(item: EquipmentItem, priceInput: String, onIntent: (MarketplaceIntent) -> Unit) {
    NeoCard(modifier = Modifier.fillMaxWidth(), borderColor = primaryGold) {
        Column(Modifier.padding(12.dp)) {
            ItemText(item, "")
            // The field shows priceInput from state and sends each edit as UpdateSellPrice, so the
            // typed text appears only once the state carries it.
            OutlinedTextField(
                value = priceInput,
                onValueChange = { onIntent(MarketplaceIntent.UpdateSellPrice(it)) },
                modifier = Modifier.fillMaxWidth(),
                label = { Text("Price (Gold)") },
            )
            // The text is parsed at click time: "12.5" is sent as 12.5, while "12g" or an empty
            // field is sent as NaN.
            Button(
                onClick = {
                    onIntent(MarketplaceIntent.ListItemForSale(item, priceInput.toDoubleOrNull() ?: Double.NaN))
                },
                modifier = Modifier.fillMaxWidth(),
                colors = ButtonDefaults.buttonColors(containerColor = accentPurple),
            ) { Text("LIST FOR SALE") }
        }
    }
}
