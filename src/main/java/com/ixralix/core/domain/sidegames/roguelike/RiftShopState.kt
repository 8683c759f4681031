package com.ixralix.core.domain.sidegames.roguelike

// ── Shop State ────────────────────────────────────────────────────────────────
data class RiftShopState(
    val items: List<ShopItem> = emptyList(),
    val rerollCost: Int = 20,
    val timesRerolled: Int = 0
)
