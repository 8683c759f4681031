package com.ixralix.feature.sidegames.smithing

/**
 * Turns the account facts and the hydrated/locked flags into a projection
 * through [SmithingViewModel.project].
 */
internal class AccountToProjection(
    private val model: SmithingViewModel,
) {
    /**
     * Holds no state of its own, so one instance can serve every upstream emission.
     */
    suspend operator fun invoke(
        facts: SmithingViewModel.AccountFacts,
        hydrated: Boolean,
        locked: Boolean,
    ) = model.project(facts, hydrated, locked)
}
