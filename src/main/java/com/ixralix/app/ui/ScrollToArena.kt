package com.ixralix.app.ui

import androidx.compose.foundation.pager.PagerState

import com.ixralix.app.navigation.NavDestination

import kotlin.enums.EnumEntries

/**
 * Animate the pager to the Arena tab, found by its position in [destinations].
 */
internal suspend fun scrollToArena(pagerState: PagerState, destinations: EnumEntries<NavDestination>) {
    // `destinations` holds every entry, so this index is never -1.
    pagerState.animateScrollToPage(destinations.indexOf(NavDestination.ARENA))
}
