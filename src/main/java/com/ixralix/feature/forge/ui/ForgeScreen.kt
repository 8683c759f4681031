/*
 * Renders one forge tab from a read-only ForgeState and sends every player action out as a
 * ForgeIntent through onIntent. ForgeTabContent picks the tab body. Each body reads balances,
 * items and forge levels from the state, and works out the costs it displays from the item or a
 * domain engine on every composition. Nothing here changes the state directly. The only local
 * state is the Cores sub-tab choice, which is held in remember. The Gear tab's selection card
 * appears only after a SelectItem intent has come back as state.selectedItem.
 */
package com.ixralix.feature.forge.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.grid.GridCells
import androidx.compose.foundation.lazy.grid.GridItemSpan
import androidx.compose.foundation.lazy.grid.LazyGridScope
import androidx.compose.foundation.lazy.grid.LazyVerticalGrid
import androidx.compose.foundation.lazy.grid.items
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import com.ixralix.core.designsystem.theme.SideGames
import com.ixralix.core.designsystem.theme.darkBorder
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.engine.AscensionEngine
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.math.TransmutationEngine
import com.ixralix.core.domain.model.EquipmentItem
import com.ixralix.core.domain.model.EquipmentModId
import com.ixralix.core.domain.model.GameStatId
import com.ixralix.core.domain.model.Rarity
import com.ixralix.core.domain.model.StarlightCoreType
import com.ixralix.feature.forge.ForgeIntent
import com.ixralix.feature.forge.ForgeState
import com.ixralix.feature.forge.ForgeTab

/**
 * The forge's [tab]: gear to pick, enhance, reroll and lock substats on (GEAR), star and mod cores
 * (CORES), transmuting (TRANSMUTE) and ascension perks (ASTRAL). CONSTELLATIONS shows
 * [constellations], the star map its host places there.
 */
@Composable
fun ForgeTabContent(
    state: ForgeState,
    tab: ForgeTab,
    onIntent: (ForgeIntent) -> Unit,
    modifier: Modifier = Modifier,
    constellations: @Composable () -> Unit = {},
) {
    // The when covers every ForgeTab entry. The constellations slot is invoked as given and gets
    // no modifier, so its host lambda decides its own size.
    when (tab) {
        ForgeTab.GEAR -> GearTab(state, onIntent, modifier)
        ForgeTab.CORES -> CoresTab(state, onIntent, modifier)
        ForgeTab.TRANSMUTE -> TransmuteTab(state, onIntent, modifier)
        ForgeTab.CONSTELLATIONS -> constellations()
        ForgeTab.ASTRAL -> AscensionTab(state, onIntent, modifier)
    }
}

/**
 * Shared rarity colour for item names and card borders. It defers to the design system's accent so
 * the forge matches other screens.
 */
internal fun colorForRarity(rarity: Rarity): Color = SideGames.rarityAccent(rarity)

/**
 * Lets balances and costs shown as Double use the game's common number formatting from CombatMath.
 */
internal fun Double.formatNumber(): String = CombatMath.formatNumber(this)

/**
 * Adds a grid item that spans maxLineSpan. In the two-column grids below, such a header or row
 * fills the whole width instead of one cell.
 */
private fun LazyGridScope.fullLine(content: @Composable () -> Unit) =
    item(span = { GridItemSpan(maxLineSpan) }) { content() }

@Composable
private fun GearTab(state: ForgeState, onIntent: (ForgeIntent) -> Unit, modifier: Modifier) {
    // Equipped gear first, then the bag; an id in both is listed once.
    val gear = (state.equippedSlots.values.filterNotNull() + state.inventoryItems).distinctBy { it.id }
    // There are two fixed columns. The headers and gear rows use full-width spans, and only the
    // substat cells take one column each, so substats sit two per row (four substats make two
    // rows).
    LazyVerticalGrid(
        GridCells.Fixed(2),
        modifier.fillMaxSize().padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        fullLine {
            Text(
                "Gold ${state.goldBalance.format()} · Shards ${state.shardBalance.format()} · Gems ${state.transmuteGemsBalance.format()}",
                color = textMuted,
            )
        }
        // This block is emitted only while state.selectedItem is non-null: the card on a full
        // line, then one grid cell per normalized substat.
        state.selectedItem?.let { item ->
            fullLine { SelectedItemCard(item, onIntent) }
            val substats = item.normalizedSubstats
            // Built once per composition for the selected item. Each cell call passes the grid
            // item scope and the substat index.
            val cell = GearSelectedItemCardSubstatItem(substats, item, state.playerMaxStage, onIntent)
            items(substats.size) { cell(this, it) }
        }
        // Keys must be unique in a lazy grid. The distinctBy on ids above keeps an item that is
        // both equipped and in the bag from producing a duplicate key.
        items(gear, key = { it.id }, span = { GridItemSpan(maxLineSpan) }) { item ->
            val equipped = state.equippedSlots.values.any { it?.id == item.id }
            Text(
                "${item.name} +${item.enhancementLevel}${if (equipped) " (equipped)" else ""}",
                color = colorForRarity(item.rarity),
                modifier = Modifier.fillMaxWidth().clickable { onIntent(ForgeIntent.SelectItem(item)) }.padding(4.dp),
            )
        }
    }
}

@Composable
private fun SelectedItemCard(item: EquipmentItem, onIntent: (ForgeIntent) -> Unit) {
    // Bordered card for the selected item, with its level line, two cost buttons and a deselect
    // action.
    Column(Modifier.border(1.dp, darkBorder, RoundedCornerShape(6.dp)).padding(8.dp)) {
        Text(item.name, color = colorForRarity(item.rarity), fontWeight = FontWeight.Bold)
        Text(
            "${item.rarity.displayName} ${item.primarySlot.displayName} Lv.${item.baseLevel} +${item.enhancementLevel}/${item.maxEnhancementLevel}",
            color = textMuted,
        )
        Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
            Button(onClick = { onIntent(ForgeIntent.EnhanceItem(item)) }) {
                // The gold cost is computed from the item on each composition, so the label
                // follows its current enhancement level.
                Text("Enhance (${item.calculateUpgradeCostGold().formatNumber()} gold)")
            }
            Button(onClick = { onIntent(ForgeIntent.RerollSubstats(item)) }) {
                // The shard price comes from the item itself, not from the forge state.
                Text("Reroll (${item.reforgeCostShards().formatNumber()} shards)")
            }
        }
        Row {
            Text("Tap a substat to lock or unlock it.", color = textMuted)
            // Deselecting sends SelectItem(null), which removes the card and substat cells once
            // state.selectedItem is cleared.
            TextButton(onClick = { onIntent(ForgeIntent.SelectItem(null)) }) { Text("Deselect") }
        }
    }
}

@Composable
private fun CoresTab(state: ForgeState, onIntent: (ForgeIntent) -> Unit, modifier: Modifier) {
    // The sub-tab choice lives only in this composable. It starts at STAR_CORES again whenever
    // CoresTab leaves composition, for example when another forge tab is shown.
    var sub by remember { mutableStateOf(CoresSubTab.STAR_CORES) }
    LazyColumn(modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        item {
            Row(horizontalArrangement = Arrangement.spacedBy(4.dp)) {
                // One chip per CoresSubTab entry. A tap only swaps the local choice and sends no
                // intent.
                CoresSubTab.entries.forEach { t ->
                    FilterChip(selected = sub == t, onClick = { sub = t }, label = { Text(t.label) })
                }
            }
        }
        // The when runs inside the LazyColumn builder, so it decides which items are emitted, not
        // just which content is drawn.
        when (sub) {
            CoresSubTab.STAR_CORES -> {
                item {
                    Text(
                        "Stardust ${state.stardustBalance.format()} · RAR ${state.rariteBalance.format()} · EPI ${state.epiciteBalance.format()}" +
                            " · LEG ${state.legoneBalance.format()} · PRI ${state.pristoneBalance.format()}",
                        color = textMuted,
                    )
                }
                // One row per StarlightCoreType entry, whether or not the player has forged it.
                items(StarlightCoreType.entries) { core -> StarCoreRow(state, core, onIntent) }
                // Socketed cores come from a map keyed by slot. Each entry is destructured into
                // slot and core, and each gives an unsocket button for that slot.
                items(state.starlightForge.socketedBySlot.entries.toList()) { (slot, core) ->
                    Row {
                        Text("${slot.displayName}: ${core.coreName}", color = Color.White)
                        TextButton(onClick = { onIntent(ForgeIntent.UnsocketCore(slot)) }) { Text("Unsocket ${slot.displayName}") }
                    }
                }
            }
            CoresSubTab.MOD_CORES -> items(EquipmentModId.entries) { mod ->
                Column {
                    Text(
                        "${mod.coreName}: ${state.modCores[mod] ?: 0} · ${state.modFragments[mod] ?: 0}/100 ${mod.fragmentName}",
                        color = Color.White,
                    )
                    TextButton(onClick = { onIntent(ForgeIntent.CraftModCore(mod)) }) { Text("Synthesize ${mod.coreName}") }
                }
            }
        }
    }
}

@Composable
private fun StarCoreRow(state: ForgeState, core: StarlightCoreType, onIntent: (ForgeIntent) -> Unit) {
    // A core missing from coreLevels counts as level 0.
    val level = state.starlightForge.coreLevels[core] ?: 0
    Column {
        Text("${core.coreName} Lv.$level/${core.maxLevel} · ${core.targetSlot.displayName}", color = primaryGold, fontWeight = FontWeight.Bold)
        Text(core.description, color = textMuted)
        Row {
            TextButton(onClick = { onIntent(ForgeIntent.UpgradeCore(core)) }) { Text("Forge ${core.coreName}") }
            // Forging is always offered. Socketing and recycling appear only once the core has at
            // least level 1.
            if (level > 0) {
                TextButton(onClick = { onIntent(ForgeIntent.SocketCore(core)) }) { Text("Socket ${core.coreName}") }
                TextButton(onClick = { onIntent(ForgeIntent.RecycleCore(core)) }) { Text("Recycle ${core.coreName}") }
            }
        }
    }
}

@Composable
private fun TransmuteTab(state: ForgeState, onIntent: (ForgeIntent) -> Unit, modifier: Modifier) {
    // Locked items are excluded from the bulk action. The button's count and its TransmuteBulk
    // list are the same filtered list, so 5 items with 2 locked gives "(3)".
    val unlocked = state.inventoryItems.filterNot { it.isLocked }
    LazyVerticalGrid(
        GridCells.Fixed(2),
        modifier.fillMaxSize().padding(8.dp),
        verticalArrangement = Arrangement.spacedBy(4.dp),
        horizontalArrangement = Arrangement.spacedBy(4.dp),
    ) {
        fullLine {
            Column {
                Text("Astral Crystals ${state.crystalBalance.format()}", color = primaryGold, fontWeight = FontWeight.Bold)
                Button(onClick = { onIntent(ForgeIntent.TransmuteBulk(unlocked)) }) {
                    Text("Transmute all unlocked (${unlocked.size})")
                }
            }
        }
        // The grid still shows every bag item, locked ones included, keyed by id.
        items(state.inventoryItems, key = { it.id }) { item ->
            Column(Modifier.border(1.dp, colorForRarity(item.rarity), RoundedCornerShape(6.dp))) {
                // A TransmuteCardContent is built per item with its yield and crystal cost from
                // TransmutationEngine, and Content() runs with it as receiver. rarityColor is the
                // Compose Color's packed ULong value converted to Long.
                with(
                    TransmuteCardContent(
                        itemYield = TransmutationEngine.calculateItemTransmuteYield(item.rarity, item.baseLevel),
                        onIntent = onIntent,
                        item = item,
                        rarityColor = colorForRarity(item.rarity).value.toLong(),
                        singleCost = TransmutationEngine.calculateSingleItemCrystalCost(item.rarity),
                    ),
                ) { Content() }
            }
        }
    }
}

@Composable
private fun AscensionTab(state: ForgeState, onIntent: (ForgeIntent) -> Unit, modifier: Modifier) {
    LazyColumn(modifier.fillMaxSize().padding(8.dp), verticalArrangement = Arrangement.spacedBy(4.dp)) {
        // The crystal balance sits above the perks.
        item { Text("Astral Crystals ${state.crystalBalance.format()}", color = primaryGold, fontWeight = FontWeight.Bold) }
        items(GameStatId.entries) { stat ->
            val cost = AscensionEngine.calculatePerkUpgradeCost(state.ascensionState, stat)
            Row {
                // Shows the perk level from ascensionState.getPerkLevel for this stat.
                Text("${stat.displayName} perk Lv.${state.ascensionState.getPerkLevel(stat)}", color = Color.White)
                TextButton(onClick = { onIntent(ForgeIntent.PurchaseAscensionPerk(stat)) }) {
                    Text("Buy ${stat.displayName} perk (${cost.format()})")
                }
            }
        }
    }
}
