package com.ixralix.core.domain.model

/**
 * Number of equipped set pieces needed to activate a bonus tier.
 */
enum class SetThreshold(val requiredPieces: Int) {
    /**
     * Bonus tiers exist only at these counts, none at four, six or seven.
     */
    TWO_PIECE(2),
    THREE_PIECE(3),
    FIVE_PIECE(5),
    EIGHT_PIECE(8)
}
