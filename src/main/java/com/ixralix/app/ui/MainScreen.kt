/*
 * Composes the whole app shell from flows held in AppContainer: hydration state, theme, orb-menu
 * config and the game profile. A HorizontalPager over the NavDestination entries, driven by swipes
 * and the bottom bar, hosts the main pages. The drawer, both orb menus and the Astral hub open one
 * OverlayDestination at a time through the same openOverlay callback, which also folds the orb
 * menus and closes the drawer. OverlayBody maps the open destination to its content, and the arena
 * and Astral pages blank themselves when an overlay would show the same surface. Offline welcomes
 * come from the idle session coordinator and are checked against a process-wide claimed timestamp,
 * and a splash covers everything until it is dismissed.
 */
package com.ixralix.app.ui

import androidx.activity.compose.BackHandler
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.pager.HorizontalPager
import androidx.compose.foundation.pager.rememberPagerState
import androidx.compose.foundation.selection.selectable
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Menu
import androidx.compose.material3.DrawerValue
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.ModalDrawerSheet
import androidx.compose.material3.ModalNavigationDrawer
import androidx.compose.material3.NavigationDrawerItem
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.rememberDrawerState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableLongStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.layout.ContentScale
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.lifecycle.viewmodel.compose.viewModel
import com.ixralix.app.di.AppContainer
import com.ixralix.app.navigation.NavDestination
import com.ixralix.app.navigation.OverlayDestination
import com.ixralix.app.ui.components.OrbMenu
import com.ixralix.app.ui.panels.AccountPanelBody
import com.ixralix.app.ui.panels.AstralHubPanelBody
import com.ixralix.app.ui.panels.CreditsPanelBody
import com.ixralix.app.ui.panels.OdditiesPanelBody
import com.ixralix.app.ui.panels.OverlayPanel
import com.ixralix.app.ui.panels.SettingsPanelBody
import com.ixralix.app.ui.panels.StatsPanelBody
import com.ixralix.app.ui.splash.AstralLoadingSplashScreen
import com.ixralix.core.data.idle.OfflineWelcome
import com.ixralix.core.designsystem.R
import com.ixralix.core.designsystem.theme.NavBarBackground
import com.ixralix.core.designsystem.theme.NavCenterBorder
import com.ixralix.core.designsystem.theme.NavCenterInactive
import com.ixralix.core.designsystem.theme.NavItemBorder
import com.ixralix.core.designsystem.theme.NavItemInactive
import com.ixralix.core.designsystem.theme.primaryGold
import com.ixralix.core.designsystem.theme.textMuted
import com.ixralix.core.domain.sidegames.ActivityId
import com.ixralix.feature.character.ui.CharacterScreenRoot
import com.ixralix.feature.character.ui.RosterScreenRoot
import com.ixralix.feature.combat.ui.CombatScreenRoot
import com.ixralix.feature.guilds.ui.GuildScreenRoot
import com.ixralix.feature.inventory.ui.InventoryScreenRoot
import com.ixralix.feature.marketplace.ui.MarketplaceScreenRoot
import com.ixralix.feature.sidegames.SideGamesIntent
import com.ixralix.feature.sidegames.SideGamesViewModel
import com.ixralix.feature.sidegames.ui.SideGameSurfaceRoot
import com.ixralix.feature.talents.ui.TalentTreeScreenRoot
import com.ixralix.feature.talents.ui.TalentsScreenRoot
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

/**
 * The settlement time of the last welcome claimed in this process; the coordinator replays its last
 * welcome to every new MainScreen, so a claimed one must not show again.
 */
private val claimedSettlementMs = mutableLongStateOf(0L)

/**
 * The app's one screen: the pager of [NavDestination]s with its bottom bar, the orb menus, the
 * drawer, the open [OverlayDestination], the offline welcome and, until the profile is hydrated,
 * the loading splash.
 */
@Composable
fun MainScreen() {
    // Only the splash reads the hydration flag.
    val isHydrated by AppContainer.profileSyncCoordinator.isHydrated.collectAsStateWithLifecycle()
    val isDarkMode by AppContainer.themePreferences.isDarkMode.collectAsStateWithLifecycle()
    val orbConfig by AppContainer.orbMenuPreferences.config.collectAsStateWithLifecycle()
    // The profile is read here only to pick what the arena page shows.
    val profile by AppContainer.gameRepository.gameState.collectAsStateWithLifecycle()

    val destinations = NavDestination.entries
    // The pager has one page per NavDestination entry, in enum order, and starts on the index of
    // NavDestination.DEFAULT; if DEFAULT were the second entry, initialPage would be 1.
    val defaultPage = destinations.indexOf(NavDestination.DEFAULT)
    val pagerState = rememberPagerState(initialPage = defaultPage) { destinations.size }
    val scope = rememberCoroutineScope()
    val drawerState = rememberDrawerState(DrawerValue.Closed)
    val snackbarHostState = remember { SnackbarHostState() }
    // Each message is shown by a new coroutine; SnackbarHostState shows one snackbar at a time, so
    // messages sent in a burst queue and appear in turn.
    val onMessage: (String) -> Unit = { scope.launch { snackbarHostState.showSnackbar(it) } }

    // The open overlay and the splash flag are saveable, so a configuration change keeps the same
    // overlay open and does not bring the splash back; the orb menus' expanded flags are plain
    // remembered state and come back collapsed.
    var overlay by rememberSaveable { mutableStateOf<OverlayDestination?>(null) }
    var splashDone by rememberSaveable { mutableStateOf(false) }
    var leftExpanded by remember { mutableStateOf(false) }
    var rightExpanded by remember { mutableStateOf(false) }
    // Any finger down outside the orb menus collapses both.
    val bgTapNonce = remember { mutableIntStateOf(0) }
    // Keyed on the nonce, this effect reruns on every increment and collapses both menus; its
    // first run on entry finds them already collapsed.
    LaunchedEffect(bgTapNonce.intValue) {
        leftExpanded = false
        rightExpanded = false
    }

    // The pending welcome lives only in remembered state; after recreation it is refilled by the
    // coordinator's replay, and the collector is handed the claimed time together with this
    // holder.
    val offlineWelcome = remember { mutableStateOf<OfflineWelcome?>(null) }
    // Keyed on Unit, the collection runs for as long as MainScreen stays composed and is cancelled
    // when it leaves.
    LaunchedEffect(Unit) {
        AppContainer.idleSessionCoordinator.welcome
            .collect(OfflineWelcomeCollector(claimedSettlementMs, offlineWelcome))
    }

    // Setting a new destination replaces any open overlay, and both orb menus and the drawer are
    // closed so only the overlay remains in front; drawerState.close suspends, hence the launch.
    val openOverlay: (OverlayDestination) -> Unit = { destination ->
        overlay = destination
        leftExpanded = false
        rightExpanded = false
        scope.launch { drawerState.close() }
    }

    // Back first closes an open overlay; with none open it returns to the default page; on the
    // default page with no overlay both handlers are disabled and back falls through to the
    // activity. The two enabled conditions never hold together, so their order does not matter.
    BackHandler(enabled = overlay == null && pagerState.currentPage != defaultPage) {
        scope.launch { scrollToDefaultPage(pagerState, defaultPage) }
    }
    BackHandler(enabled = overlay != null) { overlay = null }

    ModalNavigationDrawer(
        drawerState = drawerState,
        drawerContent = {
            ModalDrawerSheet {
                // The drawer item matching the open overlay is marked selected; tapping it reopens
                // that same overlay and closes the drawer.
                OverlayDestination.drawerItems.forEach { destination ->
                    NavigationDrawerItem(
                        label = { Text(destination.title) },
                        icon = { Icon(destination.icon, contentDescription = null) },
                        selected = overlay == destination,
                        onClick = { openOverlay(destination) },
                    )
                }
            }
        },
    ) {
        Box(Modifier.fillMaxSize()) {
            // The background picks the dark or light drawable from the theme flag and crops it to
            // fill the screen behind everything else.
            Image(
                painter = painterResource(
                    if (isDarkMode) R.drawable.bg_astral_dark_portrait_9x16 else R.drawable.bg_astral_light_portrait_9x16,
                ),
                contentDescription = null,
                modifier = Modifier.fillMaxSize(),
                contentScale = ContentScale.Crop,
            )
            // The tap tracker sits on the column holding the pager and bottom bar; the orb menus
            // are later siblings in the Box, drawn above it and outside it. Keyed on Unit, the
            // handler is installed once and writes to the nonce state object, not a captured
            // value.
            Column(
                Modifier
                    .fillMaxSize()
                    .pointerInput(Unit) { awaitPointerEventScope { trackBackgroundTaps(bgTapNonce) } },
            ) {
                // weight(1f) gives the pager all the height the bottom bar leaves.
                HorizontalPager(state = pagerState, modifier = Modifier.weight(1f)) { page ->
                    when (destinations[page]) {
                        // viewModel with the shared factory returns the instance of that class
                        // held by the nearest ViewModelStoreOwner, so a page and an overlay asking
                        // for the same class get one view model.
                        NavDestination.INVENTORY ->
                            InventoryScreenRoot(viewModel(factory = AppContainer.viewModelFactory))
                        // Away from the arena, the arena page shows where the character is instead, unless
                        // an overlay over it shows the same surface: a second copy would tick the game twice.
                        NavDestination.ARENA -> if (profile.isActiveCharacterAwayFromArena) {
                            // Example: with the character away and the SIDE_GAMES overlay open,
                            // this page composes nothing; closing the overlay brings the surface
                            // back here.
                            if (overlay != OverlayDestination.SIDE_GAMES && overlay != OverlayDestination.EXPEDITION) SideGameSurfaceRoot(
                                viewModel(factory = AppContainer.viewModelFactory),
                                onMessage = onMessage,
                                viewModelFactory = AppContainer.viewModelFactory,
                            )
                        } else {
                            CombatScreenRoot(viewModel(factory = AppContainer.viewModelFactory))
                        }
                        // The Astral page is left empty while the ASTRAL_HUB overlay is open, so
                        // only one hub, with its effect collectors, is composed at a time.
                        NavDestination.ASTRAL -> if (overlay != OverlayDestination.ASTRAL_HUB) {
                            AstralHubPanelBody(onOpenOverlay = openOverlay, onMessage = onMessage)
                        }
                    }
                }
                // The bar gets the pager's current page to highlight it; taps become coroutines
                // because pager scrolling suspends.
                BottomBar(destinations, pagerState.currentPage, onOpenDrawer = { scope.launch { drawerState.open() } }) { index ->
                    scope.launch {
                        // Arena taps go through scrollToArena with the whole destination list;
                        // every other page is scrolled to by its index.
                        if (destinations[index] == NavDestination.ARENA) {
                            scrollToArena(pagerState, destinations)
                        } else {
                            scrollToPage(pagerState, index)
                        }
                    }
                }
            }
            // Toggling either orb menu folds the other, so at most one is expanded; both sit 96dp
            // above the bottom edge, the same offset the snackbar uses, and pick overlays through
            // openOverlay.
            OrbMenu(
                expanded = leftExpanded,
                orbs = orbConfig.leftOrbs,
                onToggle = { leftExpanded = !leftExpanded; rightExpanded = false },
                onOrbSelected = openOverlay,
                modifier = Modifier.align(Alignment.BottomStart).padding(start = 12.dp, bottom = 96.dp),
                snakeMode = orbConfig.snakeMode,
            )
            OrbMenu(
                expanded = rightExpanded,
                orbs = orbConfig.rightOrbs,
                onToggle = { rightExpanded = !rightExpanded; leftExpanded = false },
                onOrbSelected = openOverlay,
                modifier = Modifier.align(Alignment.BottomEnd).padding(end = 12.dp, bottom = 96.dp),
                snakeMode = orbConfig.snakeMode,
            )
            // Box children draw in order, so the overlay covers the pager and orb menus but stays
            // under the snackbar and splash; its close action does what the overlay back handler
            // does.
            overlay?.let { destination ->
                OverlayPanel(destination = destination, onClose = { overlay = null }) {
                    OverlayBody(destination, onMessage, openOverlay)
                }
            }
            // Placed after the overlay so messages sent from overlay bodies show above it.
            SnackbarHost(snackbarHostState, Modifier.align(Alignment.BottomCenter).padding(bottom = 96.dp))
            // The splash is the last child and covers the whole screen until its onDismiss sets
            // the saveable flag; it is handed the hydration state rather than being closed on it
            // here.
            if (!splashDone) {
                AstralLoadingSplashScreen(
                    isDarkMode = isDarkMode,
                    isHydrated = isHydrated,
                    onDismiss = { splashDone = true },
                )
            }
        }
    }

    // Claiming records the welcome's settlement time in the process-wide holder before clearing
    // it, so the same welcome replayed to a later MainScreen counts as already claimed.
    offlineWelcome.value?.let { welcome ->
        OfflineWelcomeModal(welcome) {
            claimedSettlementMs.longValue = welcome.settledAtEpochMs
            offlineWelcome.value = null
        }
    }
}

/** The body each overlay shows inside its [OverlayPanel]. */
@Composable
private fun OverlayBody(
    destination: OverlayDestination,
    onMessage: (String) -> Unit,
    openOverlay: (OverlayDestination) -> Unit,
) {
    val factory = AppContainer.viewModelFactory
    // The body collects the profile itself rather than taking it from MainScreen.
    val profile by AppContainer.gameRepository.gameState.collectAsStateWithLifecycle()
    when (destination) {
        OverlayDestination.STATS -> StatsPanelBody(profile)
        // The talents root takes the tree screen as its trailing content.
        OverlayDestination.TALENTS -> TalentsScreenRoot(viewModel(factory = factory)) {
            TalentTreeScreenRoot(viewModel(factory = factory))
        }
        // The roster's appearance action replaces this overlay with CHARACTER_BUILDER, since only
        // one overlay destination is held at a time.
        OverlayDestination.CHARACTERS -> RosterScreenRoot(
            viewModel(factory = factory),
            onOpenAppearance = { openOverlay(OverlayDestination.CHARACTER_BUILDER) },
            onMessage = onMessage,
        )
        OverlayDestination.SIDE_GAMES ->
            SideGameSurfaceRoot(viewModel(factory = factory), onMessage = onMessage, viewModelFactory = factory)
        OverlayDestination.CHARACTER_BUILDER -> CharacterScreenRoot(viewModel(factory = factory), onMessage)
        OverlayDestination.ODDITIES -> OdditiesPanelBody(profile)
        // The hub can also run inside an overlay; any overlay it opens replaces this one.
        OverlayDestination.ASTRAL_HUB -> AstralHubPanelBody(onOpenOverlay = openOverlay, onMessage = onMessage)
        OverlayDestination.GUILD_HALL -> GuildScreenRoot(viewModel(factory = factory), onShowToast = onMessage)
        OverlayDestination.MARKETPLACE -> MarketplaceScreenRoot(viewModel(factory = factory))
        OverlayDestination.SETTINGS -> SettingsPanelBody()
        OverlayDestination.ACCOUNT -> AccountPanelBody()
        OverlayDestination.CREDITS -> CreditsPanelBody()
        // The rift is a side game: the overlay enters it, and the surface shows it (or why it can't be entered).
        OverlayDestination.EXPEDITION -> {
            val sideGames: SideGamesViewModel = viewModel(factory = factory)
            // Example: opening EXPEDITION before the side-games state is ready suspends on first
            // until isReady turns true, then sends OpenActivity(ROGUELIKE) once; if the overlay
            // closes first, the effect is cancelled and nothing is sent. Keyed on the view model,
            // it reruns only for a new instance.
            LaunchedEffect(sideGames) {
                sideGames.uiState.first { it.isReady }
                sideGames.processIntent(SideGamesIntent.OpenActivity(ActivityId.ROGUELIKE))
            }
            SideGameSurfaceRoot(sideGames, onMessage = onMessage, viewModelFactory = factory)
        }
    }
}

/** The drawer button and the three pages, the arena as the larger centre action; the current page is drawn in gold. */
@Composable
private fun BottomBar(
    destinations: List<NavDestination>,
    currentPage: Int,
    onOpenDrawer: () -> Unit,
    onSelect: (Int) -> Unit,
) {
    // SpaceEvenly spreads the drawer button and each destination evenly across the bar.
    Row(
        modifier = Modifier
            .fillMaxWidth()
            .background(NavBarBackground)
            .padding(vertical = 6.dp),
        horizontalArrangement = Arrangement.SpaceEvenly,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        IconButton(onClick = onOpenDrawer) {
            Icon(Icons.Filled.Menu, contentDescription = "Open drawer", tint = textMuted)
        }
        // Highlighting follows pagerState.currentPage, so swiping moves the gold as well as
        // tapping does.
        destinations.forEachIndexed { index, destination ->
            val tint = if (index == currentPage) primaryGold else textMuted
            // selectable reports the selected state to accessibility and makes the whole padded
            // cell tappable, clipped to 12dp corners.
            Column(
                modifier = Modifier
                    .clip(RoundedCornerShape(12.dp))
                    .selectable(selected = index == currentPage, onClick = { onSelect(index) })
                    .padding(horizontal = 12.dp, vertical = 2.dp),
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                // The centre action is 56dp against 40dp for the others; the current page's ring
                // is gold whatever its kind, and otherwise centre and ordinary items use their own
                // border colours.
                Box(
                    modifier = Modifier
                        .size(if (destination.isCenterAction) 56.dp else 40.dp)
                        .clip(CircleShape)
                        .background(if (destination.isCenterAction) NavCenterInactive else NavItemInactive)
                        .border(
                            1.dp,
                            if (index == currentPage) primaryGold else if (destination.isCenterAction) NavCenterBorder else NavItemBorder,
                            CircleShape,
                        ),
                    contentAlignment = Alignment.Center,
                ) {
                    // The icon has no content description because the title text below names the
                    // page.
                    Icon(destination.icon, contentDescription = null, tint = tint)
                }
                Text(destination.title, color = tint, fontSize = 11.sp)
            }
        }
    }
}
