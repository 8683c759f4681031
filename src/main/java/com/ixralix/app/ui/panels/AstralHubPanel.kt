/*
 * Renders the Astral hub and its sector bodies: a horizontally scrolling chooser sets a saveable
 * sector, and a when picks that sector's body. The forge and constellations sectors read one
 * ForgeViewModel whose selectedTab each narrows to its own orbs, falling back to a default tab
 * when the stored tab belongs to the other sector. Realm stations come from a list built once from
 * the ActivityId and ResourceZone entries, and their taps send a side-game intent before opening
 * the side-games overlay. HubOrb draws every tappable orb, and the fixed catalog rows come from
 * AstralHubRows.
 */
package com.ixralix.app.ui.panels

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Icon
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.core.data.model.PlayerProfileState
import com.ixralix.core.designsystem.theme.accentAmber
import com.ixralix.core.designsystem.theme.darkBackground
import com.ixralix.core.designsystem.theme.darkSurface
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.math.CombatMath
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.core.domain.sidegames.ResourceZone
import com.ixralix.feature.forge.ForgeEffect
import com.ixralix.feature.forge.ForgeIntent
import com.ixralix.feature.forge.ForgeTab
import com.ixralix.feature.forge.ForgeViewModel
import com.ixralix.feature.forge.ui.ForgeTabContent
import com.ixralix.feature.sidegames.SideGamesIntent
import com.ixralix.feature.sidegames.SideGamesViewModel
import com.ixralix.feature.sidegames.ui.SideGameEffectCollector
import com.ixralix.feature.sidegames.ui.SideGamePresentation

/**
 * The Astral hub: a chooser of [AstralSector]s and the chosen sector's content. Forge and
 * constellation orbs open forge tabs, realm stations enter their side game, and the other orbs
 * open the overlay they name through [onOpenOverlay]. Refused forge actions show their message in the
 * hub; a refused station goes to [onMessage], as the hub gives way to the Realms overlay.
 */
@Composable
fun AstralHubPanelBody(
    onOpenOverlay: (OverlayDestination) -> Unit,
    onMessage: (String) -> Unit,
    modifier: Modifier = Modifier,
    forgeViewModel: ForgeViewModel = viewModel(factory = AppContainer.viewModelFactory),
    sideGamesViewModel: SideGamesViewModel = viewModel(factory = AppContainer.viewModelFactory),
) {
    // The profile feeds the codex, the realms chronicle and the constellations map.
    val profile by AppContainer.gameRepository.gameState.collectAsStateWithLifecycle()
    // The chosen sector is saveable and starts on the forge, so a configuration change keeps the
    // hub where it was.
    var sector by rememberSaveable { mutableStateOf(AstralSector.ASTRAL_FORGE) }
    // The forge message is plain remembered state; nothing here clears it, so the last toast stays
    // until a newer one replaces it.
    var message by remember { mutableStateOf<String?>(null) }
    // Keyed on the view model, this collector handles only ShowToast effects and drops every other
    // forge effect.
    LaunchedEffect(forgeViewModel) {
        forgeViewModel.effect.collect { if (it is ForgeEffect.ShowToast) message = it.message }
    }
    // Side-game effects go out through onMessage, which in MainScreen shows a snackbar, so they
    // stay visible once the hub gives way to an overlay.
    LaunchedEffect(sideGamesViewModel) { sideGamesViewModel.effect.collect(SideGameEffectCollector(onMessage)) }
    Column(modifier.fillMaxSize().background(darkBackground)) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(8.dp),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // Tapping a chooser orb only changes the sector; the orb equal to the current sector
            // is drawn selected.
            AstralSector.entries.forEach { s ->
                HubOrb(s.shortName, null, s.icon, s.accentColor, selected = s == sector) { sector = s }
            }
        }
        Text(sector.title, color = sector.accentColor, fontSize = 14.sp, fontWeight = FontWeight.Black, modifier = Modifier.padding(horizontal = 12.dp))
        Text(sector.subtitle, color = textMuted, fontSize = 10.sp, modifier = Modifier.padding(horizontal = 12.dp))
        message?.let { Text(it, color = primaryGold, fontSize = 11.sp, modifier = Modifier.padding(horizontal = 12.dp, vertical = 4.dp)) }
        // weight(1f) gives the sector body the height left under the chooser, titles and message.
        Box(Modifier.weight(1f).fillMaxWidth()) {
            when (sector) {
                AstralSector.CODEX -> OdditiesPanelBody(profile)
                // Each station carries either an activity or a zone, so one of the two intents is
                // sent, and it reaches this hub's SideGamesViewModel before the side-games overlay
                // opens and asks the same owner for that view model.
                AstralSector.COMPOUNDING_REALMS -> RealmsContent(profile) { station ->
                    station.activityId?.let { sideGamesViewModel.processIntent(SideGamesIntent.OpenActivity(it)) }
                    station.resourceZone?.let { sideGamesViewModel.processIntent(SideGamesIntent.OpenZone(it)) }
                    onOpenOverlay(OverlayDestination.SIDE_GAMES)
                }
                // Guild Hall and Marketplace take their title, icon and accent from their overlay
                // destinations and sit 16dp left and right of centre in turn.
                AstralSector.GALACTIC_HUB -> OrbColumn {
                    listOf(OverlayDestination.GUILD_HALL, OverlayDestination.MARKETPLACE).forEachIndexed { i, dest ->
                        HubOrb(dest.title.uppercase(), null, dest.icon, dest.accent, Modifier.offset(x = if (i == 0) (-16).dp else 16.dp)) {
                            onOpenOverlay(dest)
                        }
                    }
                }
                // The rift button only opens EXPEDITION; that overlay itself waits for side games
                // to be ready and enters the rift.
                AstralSector.INFINITE_RIFT -> Box(Modifier.fillMaxSize().padding(16.dp), contentAlignment = Alignment.Center) {
                    Button(
                        onClick = { onOpenOverlay(OverlayDestination.EXPEDITION) },
                        colors = ButtonDefaults.buttonColors(containerColor = accentAmber, contentColor = Color.Black),
                        content = AstralHubRows.riftButtonContent,
                    )
                }
                // Both forge sectors share this hub's forgeViewModel, so a tab chosen in one
                // changes the stored tab the other reads.
                AstralSector.ASTRAL_FORGE -> SectorAstralForgeContent(forgeViewModel)
                AstralSector.CONSTELLATIONS -> SectorConstellationsContent(forgeViewModel, profile)
                // Each sanctuary orb is placed by its own offsets and opens one overlay, except
                // the enhancement orb.
                AstralSector.UNLOCK_SANCTUARY -> OrbColumn {
                    SanctuaryOrbTarget.entries.forEach { target ->
                        HubOrb(target.title, target.subtitle, target.icon, target.accentColor, Modifier.offset(target.offsetX, target.offsetY)) {
                            when (target) {
                                SanctuaryOrbTarget.CHARACTER_ROSTER -> onOpenOverlay(OverlayDestination.CHARACTERS)
                                SanctuaryOrbTarget.CHARACTER_BUILDER -> onOpenOverlay(OverlayDestination.CHARACTER_BUILDER)
                                SanctuaryOrbTarget.STATS_ATTRIBUTES -> onOpenOverlay(OverlayDestination.STATS)
                                // Automations are the talent tree's AUTOMATION branch.
                                SanctuaryOrbTarget.TALENT_STAR_MAP,
                                SanctuaryOrbTarget.AUTOMATION_PERKS -> onOpenOverlay(OverlayDestination.TALENTS)
                                // The enhancement orb switches to the constellations sector
                                // instead of opening an overlay, so the hub stays in front.
                                SanctuaryOrbTarget.ASTRAL_ENHANCEMENT -> sector = AstralSector.CONSTELLATIONS
                            }
                        }
                    }
                }
            }
        }
    }
}

/** The forge sector: its orbs pick the forge tab shown under them. */
@Composable
internal fun SectorAstralForgeContent(viewModel: ForgeViewModel) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    // remember keyed on the view model builds the intent callback once per instance instead of on
    // each recomposition.
    val onIntent = remember(viewModel) { SectorAstralForgeContentIntentRef(viewModel) }
    // The constellation tabs belong to the next sector; here they fall back to the gear tab.
    val tab = state.selectedTab.takeIf { t -> AstralForgeOrb.entries.any { it.forgeTab == t } } ?: ForgeTab.GEAR
    Column(Modifier.fillMaxSize()) {
        Row(Modifier.horizontalScroll(rememberScrollState()).padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            // Example: after a constellation tab is chosen, no forge orb matches the stored tab,
            // so GEAR is highlighted and shown while the view model still holds the constellation
            // tab.
            AstralForgeOrb.entries.forEach { orb ->
                HubOrb(orb.title, orb.subtitle, orb.icon, orb.accentColor, selected = orb.forgeTab == tab) {
                    onIntent(ForgeIntent.SelectTab(orb.forgeTab))
                }
            }
        }
        // The content gets the resolved tab, not state.selectedTab, so it matches the highlighted
        // orb.
        ForgeTabContent(state, tab, onIntent, Modifier.weight(1f))
    }
}

/** The constellations sector: the star map, where nodes are awakened, and the ascension perks. */
@Composable
internal fun SectorConstellationsContent(viewModel: ForgeViewModel, profile: PlayerProfileState) {
    val state by viewModel.uiState.collectAsStateWithLifecycle()
    val onIntent = remember(viewModel) { SectorConstellationsContentIntentRef(viewModel) }
    // Mirror of the forge sector: a stored tab no constellation orb owns, such as GEAR, shows as
    // CONSTELLATIONS.
    val tab = state.selectedTab.takeIf { t -> ConstellationOrb.entries.any { it.forgeTab == t } } ?: ForgeTab.CONSTELLATIONS
    Column(Modifier.fillMaxSize()) {
        // This row has no horizontal scroll, unlike the forge row.
        Row(Modifier.padding(8.dp), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ConstellationOrb.entries.forEach { orb ->
                HubOrb(orb.title, orb.subtitle, orb.icon, orb.accentColor, selected = orb.forgeTab == tab) {
                    onIntent(ForgeIntent.SelectTab(orb.forgeTab))
                }
            }
        }
        Box(Modifier.weight(1f)) {
            // The star map is passed as trailing content, and awakening a node sends
            // UnlockAstralNode through the same intent callback as the orbs.
            ForgeTabContent(state, tab, onIntent) {
                ConstellationsPanelBody(profile, onAwaken = { onIntent(ForgeIntent.UnlockAstralNode(it)) })
            }
        }
    }
}

/** Side-game activities (the rift has its own sector) and resource zones, alternating sides. */
private val realmStations: List<RealmStationData> =
    (ActivityId.entries.filter { it != ActivityId.ROGUELIKE }.map {
        // The stations are a top-level value, built once when this file's class is first used;
        // ROGUELIKE is left out, and the subtitle says whether the activity is a crafting station
        // or a side game.
        RealmStationData(it.displayName.uppercase(), if (it.isStation) "Crafting Station" else "Side Game", SideGamePresentation.icon(it), SideGamePresentation.accent(it), activityId = it)
    } + ResourceZone.entries.map {
        // Offsets alternate over the combined list, activities then zones: index 0 goes 16dp left,
        // index 1 right, and so on, so the first zone's side depends on how many activities come
        // before it.
        RealmStationData(it.displayName.uppercase(), "Resource Zone", SideGamePresentation.icon(it), SideGamePresentation.accent(it), resourceZone = it)
    }).mapIndexed { i, s -> s.copy(offsetX = if (i % 2 == 0) (-16).dp else 16.dp) }

/**
 * Stations first, then the fixed catalog groups, then one chronicle row per recorded high score.
 */
@Composable
private fun RealmsContent(profile: PlayerProfileState, onStation: (RealmStationData) -> Unit) {
    LazyColumn(Modifier.fillMaxSize().padding(12.dp), verticalArrangement = Arrangement.spacedBy(6.dp), horizontalAlignment = Alignment.CenterHorizontally) {
        items(realmStations) { station ->
            HubOrb(station.title, station.subtitle, station.icon, station.accentColor, Modifier.offset(station.offsetX, station.offsetY)) { onStation(station) }
        }
        // The same spacer lambda separates the groups, three times in all.
        item(content = AstralHubRows.groupSpacer)
        item(content = AstralHubRows.herbsHeader)
        item(content = AstralHubRows.lowTierHerbsRow)
        item(content = AstralHubRows.midTierHerbsRow)
        item(content = AstralHubRows.highTierHerbsRow)
        item(content = AstralHubRows.groupSpacer)
        item(content = AstralHubRows.mealsHeader)
        item(content = AstralHubRows.seafoodPlatterRow)
        item(content = AstralHubRows.voidsteelIngotRow)
        item(content = AstralHubRows.groupSpacer)
        item(content = AstralHubRows.chroniclesHeader)
        // One row per entry of activityHighScores, in the map's iteration order; the row shows the
        // score's label when it has one and the formatted score when the label is empty.
        items(profile.activityHighScores.values.toList()) { best ->
            FloatingItemRow(best.activity.displayName.uppercase(), "Best: ${best.label.ifEmpty { CombatMath.formatNumber(best.score) }}", SideGamePresentation.icon(best.activity), SideGamePresentation.accent(best.activity))
        }
    }
}

/**
 * Centres offset orbs in a full-size column, 10dp apart, for sectors built from a few orbs.
 */
@Composable
private fun OrbColumn(content: @Composable () -> Unit) {
    Column(
        Modifier.fillMaxSize().padding(12.dp),
        verticalArrangement = Arrangement.spacedBy(10.dp),
        horizontalAlignment = Alignment.CenterHorizontally,
    ) { content() }
}

/** One tappable orb: icon, title and an optional subtitle, ringed in its accent (filled when selected). */
@Composable
private fun HubOrb(
    title: String,
    subtitle: String?,
    icon: ImageVector,
    accent: Color,
    modifier: Modifier = Modifier,
    selected: Boolean = false,
    onClick: () -> Unit,
) {
    // The caller's modifier comes first, so its offset moves the whole orb; clip and border share
    // one 20dp shape, and clickable sits inside them and outside the padding, so the ripple stays
    // rounded and the padding is tappable.
    Row(
        modifier
            .clip(RoundedCornerShape(20.dp))
            .background(if (selected) accent.copy(alpha = 0.3f) else darkSurface)
            .border(2.dp, accent, RoundedCornerShape(20.dp))
            .clickable(onClick = onClick)
            .padding(horizontal = 12.dp, vertical = 6.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = accent)
        Spacer(Modifier.width(6.dp))
        Column {
            // Title and subtitle are each held to one line.
            Text(title, color = Color.White, fontSize = 11.sp, fontWeight = FontWeight.Black, maxLines = 1)
            subtitle?.let { Text(it, color = textMuted, fontSize = 9.sp, maxLines = 1) }
        }
    }
}

/** A catalog line: icon in its accent, a bold name and a one-line description. */
@Composable
internal fun FloatingItemRow(name: String, desc: String, icon: ImageVector, accent: Color) {
    // Fills the row width with a half-alpha accent border; AstralHubRows and the chronicle list
    // draw their catalog lines with it.
    Row(
        Modifier
            .fillMaxWidth()
            .clip(RoundedCornerShape(8.dp))
            .background(darkSurface)
            .border(1.dp, accent.copy(alpha = 0.5f), RoundedCornerShape(8.dp))
            .padding(8.dp),
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Icon(icon, contentDescription = null, modifier = Modifier.size(18.dp), tint = accent)
        Spacer(Modifier.width(8.dp))
        Column {
            Text(name, color = Color.White, fontSize = 10.sp, fontWeight = FontWeight.Bold)
            Text(desc, color = textMuted, fontSize = 9.sp)
        }
    }
}
