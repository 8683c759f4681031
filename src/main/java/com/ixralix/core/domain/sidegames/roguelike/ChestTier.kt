/*
 * Names four chest tiers, each with a display name and an opaque 0xAARRGGBB colour.
 */
package com.ixralix.core.domain.sidegames.roguelike

enum class ChestTier(
    val displayName: String,
    val colorHex: Long
) {
    WOODEN("Wooden Cache", 0xFF94A3B8),
    GILDED("Gilded Vault Chest", 0xFFFFD700),
    ASTRAL("Astral Relic Coffer", 0xFF00E5FF),
    CURSED("Cursed Abyssal Lockbox", 0xFFDC2626)
}
