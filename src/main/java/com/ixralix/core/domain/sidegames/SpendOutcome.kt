package com.ixralix.core.domain.sidegames

import com.ixralix.core.domain.model.Rarity

/** Result of a spend attempt against a [ResourceDepot]. */
sealed interface SpendOutcome {
    data class Paid(val depot: ResourceDepot) : SpendOutcome
    data object InsufficientStock : SpendOutcome
    /**
     * This holds the rarities the policy refused to spend.
     */
    data class BlockedByPolicy(val rarities: Set<Rarity>) : SpendOutcome
}
