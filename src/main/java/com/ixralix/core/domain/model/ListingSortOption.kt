/*
 * Four ways to order marketplace listings, each paired with a label for display.
 */
package com.ixralix.core.domain.model

enum class ListingSortOption(val displayName: String) {
    PRICE_LOW_TO_HIGH("Price: Low to High"),
    PRICE_HIGH_TO_LOW("Price: High to Low"),
    LEVEL_HIGH_TO_LOW("Level: High to Low"),
    NEWEST("Newest First")
}
