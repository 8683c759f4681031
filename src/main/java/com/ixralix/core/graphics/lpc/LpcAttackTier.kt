package com.ixralix.core.graphics.lpc

/**
 * The authored melee-attack keyframes for one attack animation of a weapon:
 * its frame count, loop mode, striking frames and frame sequence.
 */
data class LpcAttackTier(
    val id: String,
    val frames: Int,
    val loop: LpcLoop,
    val hitFrames: Set<Int>,
    val sequence: List<String>,
) {
    /**
     * Whether [index] is a striking frame. [hitFrames] is keyed 1-based, so the
     * 0-based [index] maps through the `+ 1`. An empty [hitFrames] matches no frame.
     */
    fun isHitFrame(index: Int): Boolean = (index + 1) in hitFrames
}
