/*
 * Animates the tab pager to the page at the given index.
 */
package com.ixralix.feature.inventory.ui

import androidx.compose.foundation.pager.PagerState

internal suspend fun scrollToTab(tabPager: PagerState, index: Int) {
    tabPager.animateScrollToPage(index)
}
