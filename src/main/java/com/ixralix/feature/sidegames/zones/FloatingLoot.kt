/*
 * Immutable record of a loot label: its id, text, optional icon and crit flag.
 */
package com.ixralix.feature.sidegames.zones

public data class FloatingLoot(
    val id: Long,
    val text: String,
    val iconName: String? = null,
    val isCrit: Boolean = false
)
