package com.ixralix.app.ui

import androidx.compose.foundation.pager.PagerState

/**
 * Animate the pager to the default page.
 */
internal suspend fun scrollToDefaultPage(pagerState: PagerState, defaultPage: Int) {
    // Suspends until the animation finishes or the caller is cancelled.
    pagerState.animateScrollToPage(defaultPage)
}
