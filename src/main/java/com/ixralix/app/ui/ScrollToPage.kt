package com.ixralix.app.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Scroll the pager to a specific page index with a smooth animation.
 */
internal suspend fun scrollToPage(pagerState: PagerState, index: Int) {
    // Suspends until the animation finishes or the caller is cancelled.
    pagerState.animateScrollToPage(index)
}
