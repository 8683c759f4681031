package com.ixralix.core.domain.math

/**
 * Why a reroll crusade stopped, so the loop ends *for a reason* that can be shown to the player.
 *
 * A sealed interface gives the view exactly one `when` that must stop compiling the day a new
 * ending is added.
 */
sealed interface RollStop {
    /** The line was held the moment the loop looked its way — spending a shard now would buy nothing. */
    data object AlreadySatisfied : RollStop

    /**
     * The plan can never be won on this item, so the loop refused instead of buying the first roll.
     * [reason] is a sentence ready to print.
     */
    data class Impossible(val reason: String) : RollStop

    /** Bought the line. The good ending. */
    data object Satisfied : RollStop

    /** The next roll would cost more than what is left, so it was not attempted. */
    data object BudgetSpent : RollStop

    /**
     * The reforge cost the loop read could not be trusted — not finite, or negative — so it
     * declined to spend shards on it. [reason] is ready to print.
     */
    data class Refused(val reason: String) : RollStop

    /** The loop hit its own attempt limit first. */
    data object AttemptLimit : RollStop

    /** The player pressed Stop between rolls. */
    data object StoppedByPlayer : RollStop
}
