/*
 * Defines the three marketplace tabs, each with its display label.
 */
package com.ixralix.feature.marketplace

/**
 * Marketplace tab selection.
 */
enum class MarketplaceTab(val displayName: String) {
    /**
     * MarketplaceState starts on this tab.
     */
    BROWSE_GEAR("Browse Gear"),
    NPC_MERCHANT("Wandering Merchant"),
    SELL_ITEMS("Sell Gear")
}
