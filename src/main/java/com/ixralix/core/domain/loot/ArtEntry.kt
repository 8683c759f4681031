/*
 * Holds a sprite name paired with the name shown for it.
 */
package com.ixralix.core.domain.loot

data class ArtEntry(val spriteName: String, val displayName: String)
