package com.ixralix.feature.marketplace

import com.ixralix.core.domain.mvi.MviEffect

/** One-shot messages of the marketplace. */
sealed interface MarketplaceEffect : MviEffect {
    data class ShowToast(val message: String) : MarketplaceEffect
}
