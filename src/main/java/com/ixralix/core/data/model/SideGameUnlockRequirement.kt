package com.ixralix.core.data.model

/**
 * Why a side game is still locked: the lifetime-stage and character-count requirements
 * against the current values.
 */
data class SideGameUnlockRequirement(
    val requiredLifetimeStage: Int,
    val currentLifetimeStage: Int,
    val requiredCharacters: Int,
    val currentCharacters: Int,
) {
    /**
     * Strict comparison: meeting a requirement exactly counts as satisfied, e.g. stage 5 of 5.
     */
    val needsMoreStage: Boolean get() = currentLifetimeStage < requiredLifetimeStage
    val needsMoreCharacters: Boolean get() = currentCharacters < requiredCharacters
}
