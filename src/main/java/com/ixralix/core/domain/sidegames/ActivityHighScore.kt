package com.ixralix.core.domain.sidegames

/**
 * One per-activity high score with an optional human-readable label.
 */
data class ActivityHighScore(
    val activity: ActivityId,
    val score: Double = 0.0,
    val label: String = "",
) {
    /**
     * A challenge run. Returns the updated high score plus whether it was beaten.
     * Only beats when [newScore] is strictly greater. On a beat, replaces [score] and [label]; on
     * a miss, leaves the high score untouched.
     */
    fun challenge(newScore: Double, newLabel: String): Challenge =
        if (newScore > score)
            /**
             * A tie never beats: with score 10.0, a new 10.0 keeps the old label, while copy swaps
             * score and label together.
             */
            Challenge(copy(score = newScore, label = newLabel), beaten = true)
        else
            Challenge(this, beaten = false)

    /** Result of a [challenge]. */
    data class Challenge(val highScore: ActivityHighScore, val beaten: Boolean)
}
