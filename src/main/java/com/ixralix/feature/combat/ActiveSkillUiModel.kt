package com.ixralix.feature.combat

/**
 * UI model for one tappable active skill.
 *
 * `cooldownTotalMs == 0` means "no cooldown configured" — `cooldownProgress`
 * is full in that case, so there is no division by zero.
 */
data class ActiveSkillUiModel(
    val id: String,
    val name: String,
    val description: String,
    val iconName: String,
    val cooldownRemainingMs: Long = 0L,
    val cooldownTotalMs: Long = 0L,
) {
    /**
     * Uses <= so a remaining time that has ticked past zero into negatives still reads as ready.
     */
    val isReady: Boolean get() = cooldownRemainingMs <= 0L

    /** 0f (just used) → 1f (ready); 1f when there's no cooldown configured to count. */
    val cooldownProgress: Float
        get() = if (cooldownTotalMs > 0L) {
            (1f - (cooldownRemainingMs.toFloat() / cooldownTotalMs)).coerceIn(0f, 1f)
        } else {
            1f
        }
}
