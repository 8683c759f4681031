package com.ixralix.core.domain.sidegames.tools

/**
 * A character shown in the assignment picker, with whether they're currently stationed at the
 * tool.
 */
data class ToolHolder(
    val characterId: String,
    val name: String,
    val isStationedAtIt: Boolean,
)
