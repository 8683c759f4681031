/*
 * Animates the bag pager forward by one page from its current page.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToNextBagPage(bagPagerState: PagerState) {
    val target = bagPagerState.currentPage + 1
    bagPagerState.animateScrollToPage(target)
}
