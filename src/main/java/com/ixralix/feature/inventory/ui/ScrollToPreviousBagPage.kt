/*
 * Animates the bag pager back by one page from its current page.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToPreviousBagPage(bagPagerState: PagerState) {
    val target = bagPagerState.currentPage - 1
    bagPagerState.animateScrollToPage(target)
}
