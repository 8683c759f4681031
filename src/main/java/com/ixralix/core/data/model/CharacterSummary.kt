package com.ixralix.core.data.model

import com.ixralix.core.domain.sidegames.CharacterLocation

/**
 * Defaults describe a fresh character: level 1, stage 1, default location.
 */
data class CharacterSummary(
    val id: String,
    val name: String,
    val level: Int = 1,
    /**
     * Max stage ever reached, not necessarily the stage currently being played.
     */
    val lifetimeMaxStage: Int = 1,
    val createdAtEpochMs: Long = 0L,
    val location: CharacterLocation = CharacterLocation.DEFAULT,
)
